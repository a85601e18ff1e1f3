/*
 * Runs the web app end to end. Before the tests, it writes a properties file into a temp
 * directory, starts a TWFServer from it on a free port, copies src/main/webapp there, serves it
 * under /iflow from an embedded Jetty with JSP support, and logs in as alice to keep the session
 * cookie. Each request goes through http, which adds that cookie, and read, which returns the body
 * as UTF-8. workItem builds one plan, instance and stored attachment the first time it is called
 * and caches the work item id for both tests.
 */
package com.belnonex.iflow.jsp;

import static org.junit.Assert.*;

import com.belnonex.iflow.model.wfcore.WFObjectListImpl;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.model.workflow.WorkItem;
import com.belnonex.iflow.server.impl.serverimpl.TWFServer;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collections;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The web app as it deploys (a copy of src/main/webapp in an embedded Jetty) against a server
 * started by the test: login, work item page, download through DocumentServlet, error page.
 */
public class DocumentServletTest
{
	private static TWFServer server;
	private static Server jetty;
	/**
	 * The download is compared with these bytes one for one, so any change to the bytes along the
	 * download path fails the test.
	 */
	private static final byte[] CONTENT = {'P', 'K', 0, (byte)0xff, '\n', 1};
	/**
	 * dms ends in a slash and is prefixed to document names; nc is host:port of the RMI server and
	 * serves as the naming context.
	 */
	private static String base, cookie, dms, nc;
	/**
	 * Zero means workItem has not yet created the item.
	 */
	private static long taskId;

	@BeforeClass
	public static void start() throws Exception
	{
		File dir = Files.createTempDirectory("iflow-web").toFile();
		// Forward slashes keep Windows paths valid inside the JDBC URL and DMSRoot.
		String d = dir.getAbsolutePath().replace('\\', '/');
		dms = d + "/dms/";
		int port;
		// Port 0 gets a free port from the OS; the socket is closed at once so the server can bind
		// that port itself.
		try (ServerSocket s = new ServerSocket(0))
		{
			port = s.getLocalPort();
		}
		File settings = new File(dir, "server.properties");
		try (FileWriter w = new FileWriter(settings))
		{
			// The user.alice entry gives alice the password alice, which both the login page and
			// workItem use.
			w.write("ServerName=t\nRMIPort=" + port + "\nJdbcUrl=jdbc:h2:" + d + "/db\nDMSRoot=" + dms
				+ "\nTWFServerAcceptRequired=true\nTWFServerProactiveNotification=true\nTWFServerNotificationDispatcherThreads=1\nuser.alice=alice\n");
		}
		server = TWFServer.start(settings.getAbsolutePath());
		nc = "localhost:" + port;
		Path src = Paths.get("src/main/webapp"), app = dir.toPath().resolve("webapp");
		// Files.walk lists each directory before its contents, so copying a directory creates it
		// before any files are copied into it.
		for (Path p : (Iterable<Path>)Files.walk(src)::iterator)
			Files.copy(p, app.resolve(src.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
		// Port 0 lets Jetty choose a port; the actual one is read back from the connector to build
		// base.
		jetty = new Server(0);
		WebAppContext ctx = new WebAppContext(app.toString(), "/iflow");
		ctx.setInitParameter("NamingContext", nc);
		// Registers Jasper as a container initializer and gives it an InstanceManager; the starter
		// bean runs the initializers when the context starts. All of this must happen before
		// jetty.start.
		ctx.setAttribute("org.eclipse.jetty.containerInitializers",
			Collections.singletonList(new ContainerInitializer(new JettyJasperInitializer(), null)));
		ctx.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
		ctx.addBean(new ServletContainerInitializersStarter(ctx), true);
		jetty.setHandler(ctx);
		jetty.start();
		base = "http://localhost:" + ((ServerConnector)jetty.getConnectors()[0]).getLocalPort() + "/iflow/";
		HttpURLConnection c = http("index.jsp?user=alice&password=alice");
		assertTrue(read(c).contains("Work items of alice"));
		// Only the name=value part before the first ';' is kept, to be sent back as the Cookie
		// header.
		cookie = c.getHeaderField("Set-Cookie").split(";")[0];
	}

	@AfterClass
	public static void stop() throws Exception
	{
		jetty.stop();
		server.stop();
	}

	private static HttpURLConnection http(String path) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection)new URL(base + path).openConnection();
		// cookie is still null during the login request made in start.
		if (cookie != null)
			c.setRequestProperty("Cookie", cookie);
		return c;
	}

	private static String read(HttpURLConnection c) throws Exception
	{
		// getInputStream throws on an HTTP error status, so every page passed to read must come
		// back with a success status, error pages included.
		try (InputStream in = c.getInputStream())
		{
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** A work item of alice whose process has the attachment "Report" stored as report.txt under DMSRoot. */
	private static long workItem() throws Exception
	{
		if (taskId != 0)
			return taskId;
		WFSession s = WFObjectFactory.getWFSession(null);
		s.setNamingContext(nc);
		s.logIn("alice", "alice");
		Plan p = WFObjectFactory.getPlan();
		p.setName("Review");
		// The single activity's role is alice, so the work item lands in her list.
		Node a = p.addNode(Node.ACTIVITY, "Read", 100, 10);
		a.setRole("alice");
		p.addArrow(p.addNode(Node.START, "Start", 10, 10), a, "go");
		p.addArrow(a, p.addNode(Node.EXIT, "Exit", 200, 10), "done");
		p.setWFSession(s);
		ProcessInstance pi = p.createProcessDef().createProcessInstance();
		// The attachment path is set and the document stored before start, so the running instance
		// already has both.
		pi.addAttachment("Report", dms + "report.txt");
		WFObjectFactory.getDMS(s, "alice", "alice").putDocument(dms + "report.txt", CONTENT);
		pi.start();
		WFObjectList l = WFObjectFactory.getWFObjectList(s);
		l.openBatchedList(WFObjectListImpl.WORKITEMS);
		taskId = ((WorkItem)l.getNextBatch(10)[0]).getId();
		l.closeList();
		return taskId;
	}

	@Test
	public void downloadThroughTheWorkItemPage() throws Exception
	{
		String page = read(http("jsp/WorkItem.jsp?taskId=" + workItem() + "&Forms=F1"));
		// This is the link as it appears in the HTML, with each & escaped as &amp;.
		String link = "../servlet/DocumentServlet?taskId=" + taskId + "&amp;Forms=F1&amp;documentName=Report&amp;AttachOption=View";
		assertTrue(page, page.contains("<a href=\"" + link + "\">download</a>"));
		// substring(3) drops "../", leaving a path relative to base; turning &amp; back into &
		// gives the real query.
		HttpURLConnection c = http(link.substring(3).replace("&amp;", "&"));
		assertArrayEquals(CONTENT, c.getInputStream().readAllBytes());
		// The filename comes from the stored path report.txt, not from the attachment name Report.
		assertEquals("attachment; filename=\"report.txt\"", c.getHeaderField("Content-Disposition"));
	}

	@Test
	public void failuresEndOnTheErrorPageAndCheckInRedirects() throws Exception
	{
		// With no taskId, the message shows an empty attachment name and the back link goes to
		// index.jsp.
		String page = read(http("servlet/DocumentServlet?documentName=x&AttachOption=View"));
		assertTrue(page, page.contains("The attachment '' could not be checked out <br>"));
		assertTrue(page, page.contains("<a href=\"/iflow/index.jsp\">Back to WorkList</a>"));
		// a%3Cb decodes to a<b; the page must show the number-parsing error with that input
		// HTML-escaped.
		page = read(http("servlet/DocumentServlet?taskId=a%3Cb&documentName=x&AttachOption=View"));
		assertTrue(page, page.contains("<br>For input string: &quot;a&lt;b&quot;"));
		// The document name decodes to <b>&'x, and the page must escape each special character in
		// it.
		String q = "servlet/DocumentServlet?taskId=" + workItem() + "&Forms=F2&documentName=%3Cb%3E%26%27x";
		page = read(http(q + "&AttachOption=View"));
		assertTrue(page, page.contains("The attachment '&lt;b&gt;&amp;&#39;x' could not be checked out <br>"));
		assertTrue(page, page.contains("<a href=\"../jsp/WorkItem.jsp?taskId=" + taskId + "&amp;Forms=F2\">Back to WorkList</a>"));
		HttpURLConnection c = http(q + "&AttachOption=CheckIn");
		// Redirects are not followed, so the 302 and its Location header can be checked directly.
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		assertTrue(c.getHeaderField("Location").endsWith("/iflow/jsp/CheckIn.jsp?taskId=" + taskId + "&documentName=%3Cb%3E%26%27x&Forms=F2"));
	}
}

/*
 * Drives the admin agent over RMI against a TWFServer started once from a properties file in a
 * JUnit temporary folder, with an H2 database, users admin, alice and bob, and group g. Helpers
 * build fixtures: def stores a definition through the admin agent, inst writes an instance and an
 * optional Exit history row straight to the database, and fails checks the ServerOperationFailed
 * code a call throws. Tests share the server and database, so each uses its own definition labels.
 * Tests that change static server state, the DB adapter or the proactive notification flag, set it
 * back afterwards. Got, Info and Obs are RMI observers that queue what they receive for the
 * notification test.
 */
package com.belnonex.iflow.server;

import static org.junit.Assert.*;

import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.server.archiving.ArchivedProcInstStruct;
import com.belnonex.iflow.common.server.archiving.ProcessDefinition;
import com.belnonex.iflow.common.server.archiving.ProcessInstance;
import com.belnonex.iflow.dbadapter.dataobjects.*;
import com.belnonex.iflow.dbadapter.intf.DbAdapter;
import com.belnonex.iflow.dbadapter.intf.DbConnection;
import com.belnonex.iflow.server.dataobjects.*;
import com.belnonex.iflow.server.impl.common.ServerEnvServices;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationFilterExpression;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationInfo;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationObserverInfo;
import com.belnonex.iflow.server.impl.notificationimpl.PDNotificationData;
import com.belnonex.iflow.server.impl.serverimpl.TWFElementImpl;
import com.belnonex.iflow.server.impl.serverimpl.TWFServer;
import com.belnonex.iflow.server.impl.timerfactoryimpl.TimedEvent;
import com.belnonex.iflow.server.intf.*;

import java.io.*;
import java.net.ServerSocket;
import java.rmi.NoSuchObjectException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The admin agent's jobs through RMI against a server started by its own start code on a temp H2 database. */
public class AdminServerTest
{
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	static File settings;
	static TWFServer server;
	static LoginService login;
	static AdminUserAgent admin;

	@BeforeClass
	public static void start() throws Exception
	{
		int port;
		// The socket only reserves a free port number and is closed before the server binds it.
		try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
		settings = tmp.newFile("server.properties");
		// Each user.name=password line defines a login; admins=admin makes admin's login return an
		// AdminUserAgent, which the cast below depends on.
		write("RMIPort=" + port + "\nJdbcUrl=jdbc:h2:" + tmp.getRoot() + "/db\nDMSRoot=/dms\nTWFServerAcceptRequired=true\n"
			+ "TWFServerNotificationDispatcherThreads=1\nuser.admin=pw\nuser.alice=a\nuser.bob=b\nadmins=admin\ngroup.g=alice\n");
		server = TWFServer.start(settings.getPath());
		login = (LoginService)LocateRegistry.getRegistry("localhost", port).lookup(LoginService.NAME);
		admin = (AdminUserAgent)login.login("admin", "pw");
	}

	@AfterClass
	public static void stop() throws Exception
	{
		server.stop();
	}

	static void write(String text) throws IOException
	{
		// Overwrites the whole file; the reset calls in the user and group test read it again.
		try (FileWriter w = new FileWriter(settings)) { w.write(text); }
	}

	/**
	 * Lets lambdas that throw checked exceptions be passed to fails.
	 */
	interface Call { void run() throws Exception; }

	/**
	 * Passes only when the call throws ServerOperationFailed with this code. Other exceptions
	 * propagate, and the AssertionError from fail is not caught here.
	 */
	static void fails(int code, Call call) throws Exception
	{
		try {
			call.run();
			fail("expected " + code);
		} catch (ServerOperationFailed e) {
			assertEquals(e.getMessage(), code, e.getErrorCode());
		}
	}

	/** A stored definition with two activities joined by an arrow and a data set attribute. */
	static long def(String label, int state, String owner) throws Exception
	{
		ProcessDefinitionStruct pds = new ProcessDefinitionStruct();
		pds.label = label;
		pds.state = state;
		pds.owner = owner;
		// The script holds quotes, <, >, &, a tab, CRLF and a non-ASCII letter; the archive test
		// checks that it comes back unchanged.
		pds.initScript = "if (a < b && c > \"d\") {\n\tx = 'é';\r\n}";
		pds.activityDefinitions = new ActivityDefinitionStruct[] { new ActivityDefinitionStruct(), new ActivityDefinitionStruct() };
		// These ids are local to the definition; the arrow refers to the activities through them.
		pds.activityDefinitions[0].activityDefinitionId = 1;
		pds.activityDefinitions[1].activityDefinitionId = 2;
		pds.activityDefinitions[1].privateData = new byte[] { 1, -2 };
		pds.activityDefinitions[1].posX = 100;
		pds.arrowDefinitions = new ArrowDefinitionStruct[] { new ArrowDefinitionStruct() };
		pds.arrowDefinitions[0].srcActivityDefinitionId = 1;
		pds.arrowDefinitions[0].targetActivityDefinitionId = 2;
		pds.dataset.elements = new DataSetElementStruct[] { new DataSetElementStruct() };
		pds.dataset.elements[0].name = "amount";
		// amount is set to the label, so the list test can filter and sort definitions by it.
		pds.dataset.elements[0].value = label;
		return admin.createProcessDefinition(pds, null);
	}

	/** An instance written straight to the database (running instances are the enactment's); a closed one gets an Exit. */
	static long inst(long defId, int state, long exitTime) throws Exception
	{
		// The pooled connection is released in finally, even when a write fails.
		DbConnection c = ServerEnvServices.dbAdapter.getConnection();
		try {
			ProcessInstanceStruct p = new ProcessInstanceStruct();
			p.processInstanceId = c.getNewId(DbObjectTypeEnum.ProcessInstance);
			p.processDefinitionId = defId;
			p.label = "i" + p.processInstanceId;
			p.state = state;
			// A fixed creation time keeps the archived content predictable.
			p.createdTime = 5;
			c.createProcessInstance(p);
			// Only closed instances get a handled Exit row; the date-range archive selects
			// instances by its timestamp.
			if (exitTime > 0) {
				HistoryStruct h = new HistoryStruct();
				h.processInstanceId = p.processInstanceId;
				h.eventCode = HistoryEventCodeEnum.Exit.value();
				h.timestamp = exitTime;
				h.isHandled = 1;
				c.createHistory(h);
			}
			return p.processInstanceId;
		} finally {
			ServerEnvServices.dbAdapter.releaseConnection(c);
		}
	}

	static HistoryStruct[] history(long procInstId) throws Exception
	{
		DbConnection c = ServerEnvServices.dbAdapter.getConnection();
		try { return c.getProcessHistory(procInstId); } finally { ServerEnvServices.dbAdapter.releaseConnection(c); }
	}

	static ProcessDefinitionStruct get(long id) throws Exception
	{
		return admin.getProcessDefinition(id, null);
	}

	@Test
	public void loginOptionsAndLoggingOutAgents() throws Exception
	{
		fails(10901, () -> login.login("bob", "wrong"));
		UserAgent bob = login.login("bob", "b");
		// bob is not listed in admins, so his agent is a plain UserAgent.
		assertFalse(bob instanceof AdminUserAgent);
		assertEquals("true", bob.getServerOption("TWFServerAcceptRequired"));
		assertEquals("/dms", bob.getServerOption("DMSRoot"));
		long bobId = bob.getClientId();
		UserAgentInfo[] all = admin.getAllUserAgents(null);
		assertTrue(java.util.Arrays.stream(all).anyMatch(u -> u.clientId == bobId && u.userName.equals("bob")));
		// A second forceLogout on an agent already logged out must not throw.
		admin.forceLogout(bobId, null);
		admin.forceLogout(bobId, null);
		// Once logged out, bob's remote agent object is gone, so calls on its stub throw
		// NoSuchObjectException.
		try {
			bob.getUserName();
			fail();
		} catch (NoSuchObjectException e) {
		}
		UserAgent alice = login.login("alice", "a");
		login.login("bob", "b").logout();
		admin.deleteAllUserAgents(null);
		// After deleteAllUserAgents, only the admin's own agent remains.
		assertEquals(1, admin.getAllUserAgents(null).length);
		assertEquals("admin", admin.getAllUserAgents(null)[0].userName);
		// The NoSuchObjectException is turned into code 0 so that fails can assert it; if the call
		// succeeded, fails would report the missing code.
		fails(0, () -> { try { alice.getClientId(); } catch (NoSuchObjectException e) { throw new ServerOperationFailed(0); } });
	}

	@Test
	public void mainKeepsServingWithNotificationsOff() throws Exception
	{
		// Starting another server through main may replace ServerEnvServices.dbAdapter and the
		// notification flag, so both are put back in finally.
		DbAdapter db = ServerEnvServices.dbAdapter;
		int port;
		try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
		File quiet = tmp.newFile("quiet.properties");
		try (FileWriter w = new FileWriter(quiet)) {
			w.write("RMIPort=" + port + "\nJdbcUrl=jdbc:h2:" + tmp.getRoot() + "/quiet\nTWFServerProactiveNotification=false\nuser.bob=b\n");
		}
		// main runs on a daemon thread so that, if it keeps running, it cannot keep the JVM alive.
		Thread main = new Thread(() -> {
			try { TWFServer.main(new String[] { quiet.getPath() }); } catch (Exception e) { throw new RuntimeException(e); }
		});
		main.setDaemon(true);
		main.start();
		try {
			LoginService quietLogin = null;
			// Polls the registry up to 100 times, 100 ms apart; these two exceptions are expected
			// until main has bound the login service.
			for (int i = 0; i < 100 && quietLogin == null; i++) {
				try { quietLogin = (LoginService)LocateRegistry.getRegistry("localhost", port).lookup(LoginService.NAME); }
				catch (java.rmi.NotBoundException | java.rmi.ConnectException e) { Thread.sleep(100); }
			}
			// with no notification threads, only main itself keeps exec:java from ending
			main.join(1000);
			// After waiting up to 1 s, main must still be running.
			assertTrue(main.isAlive());
			assertEquals("bob", quietLogin.login("bob", "b").getUserName());
		} finally {
			ServerEnvServices.dbAdapter = db;
			SystemEnvironment.vTWFServerProactiveNotification = true;
		}
	}

	@Test
	public void deleteDefinitionRemovesDraftsAndMarksOthersDeleted() throws Exception
	{
		// Deleting a draft removes both the definition and its closed instance, so both lookups
		// fail.
		long draft = def("Draft", 0, "alice");
		long closed = inst(draft, 8, 10);
		admin.deleteProcessDefinition(draft, null);
		fails(10002, () -> get(draft));
		fails(10002, () -> admin.unlockProcessInstance(closed, null));
		// Deleting a published definition only sets its state to 4, and deleting it a second time
		// fails.
		long pub = def("Pub", 1, "alice");
		admin.deleteProcessDefinition(pub, null);
		assertEquals(4, get(pub).state);
		fails(10418, () -> admin.deleteProcessDefinition(pub, null));
		// A definition with a running instance is neither deleted nor changed.
		long busy = def("Busy", 2, "alice");
		inst(busy, 1, 0);
		fails(10420, () -> admin.deleteProcessDefinition(busy, null));
		assertEquals(2, get(busy).state);
	}

	@Test
	public void archiveDefinitionsReadBackAndImport() throws Exception
	{
		long pd = def("Arch", 1, "alice");
		// With false, the definition stays in place, and the stored archive equals the returned
		// XML.
		String xml = admin.archiveProcDef(pd, false, null);
		assertEquals(xml, admin.getArchivedProcDef(pd, null));
		ProcessDefinitionStruct back = ProcessDefinition.convertFromXML(xml);
		// The parsed struct equals the stored one; initScript is compared on its own to check that
		// its special characters come back exactly.
		assertEquals(get(pd), back);
		assertEquals(back.initScript, get(pd).initScript);
		// The import creates a new id owned by the caller, admin; with the owner set to admin, the
		// content matches.
		long copy = admin.createProcDefFromXML(xml, null);
		assertNotEquals(pd, copy);
		assertEquals("admin", get(copy).owner);
		back.owner = "admin";
		assertTrue(get(copy).equalsContent(back));
		// Malformed XML is rejected.
		fails(10537, () -> admin.createProcDefFromXML("<x", null));

		long pub = def("ArchPub", 1, "alice"), draft = def("ArchDraft", 0, "alice");
		long[] ids = { pub, draft };
		// With true, the published definition moves to state 4 and the draft is removed, but the
		// draft's archive can still be read.
		assertArrayEquals(ids, admin.archiveMultipleProcDefs(ids, true, null));
		assertEquals(4, get(pub).state);
		fails(10002, () -> get(draft));
		assertEquals("ArchDraft", ProcessDefinition.convertFromXML(admin.getArchivedProcDef(draft, null)).label);
		long busy = def("ArchBusy", 1, "alice");
		// A definition whose instance is in state 3 cannot be archived.
		inst(busy, 3, 0);
		fails(10420, () -> admin.archiveProcDef(busy, false, null));
	}

	@Test
	public void archiveInstancesReadBackAndImport() throws Exception
	{
		long pd = def("Insts", 1, "alice");
		// running has no Exit row; a, b and c are closed with Exit times 1000, 2000 and 3000.
		long running = inst(pd, 1, 0), a = inst(pd, 8, 1000), b = inst(pd, 10, 2000), c = inst(pd, 11, 3000);
		TimedEvent te = new TimedEvent();
		te.processInstanceId = running;
		te.fireTime = System.currentTimeMillis() + 3600000;
		// The timed event ties to running, so its archive must include the event.
		server.svcs.te.addTimedEvent(te);

		// Archiving a running instance returns XML with the definition and timed events, yet
		// stores no archive that can be read back.
		String xml = admin.archiveProcInst(running, false, null);
		fails(10534, () -> admin.getArchivedProcInst(running, null));
		ArchivedProcInstStruct api = ProcessInstance.convertFromXML(xml);
		assertEquals(running, api.processInstance.processInstanceId);
		assertEquals(get(pd), api.processDefinition);
		assertEquals(te.id, api.timedEvents[0].id);
		// After removal, a new event due in 50 ms must fire; its action queues the id that
		// addTimedEvent returned, and afterwards no events are left.
		server.svcs.te.removeTimedEvent(te.id);
		LinkedBlockingQueue<Long> fired = new LinkedBlockingQueue<>();
		TimedEvent due = new TimedEvent();
		due.fireTime = System.currentTimeMillis() + 50;
		due.action = () -> fired.add(Long.valueOf(due.id));
		assertEquals(Long.valueOf(server.svcs.te.addTimedEvent(due)), fired.poll(5, TimeUnit.SECONDS));
		assertFalse(server.svcs.te.getAllTimedEvents().hasMoreElements());

		fails(10539, () -> admin.archiveClosedProcInst(running, false, null));
		xml = admin.archiveClosedProcInst(a, false, null);
		assertEquals(xml, admin.getArchivedProcInst(a, null));
		// a is still present because it was archived without removal, and the import restores its
		// id and state.
		ProcessInstanceStruct pis = admin.createProcInstFromXML(xml, null);
		assertEquals(a, pis.processInstanceId);
		assertEquals(8, pis.state);
		assertEquals(1000, ProcessInstance.convertFromXML(xml).history[0].timestamp);
		// Truncated XML is rejected.
		fails(10538, () -> admin.createProcInstFromXML("<ProcessInstance><processInstance>", null));

		assertArrayEquals(new long[] { a }, admin.archiveMultipleProcInsts(new long[] { a }, false, null));
		// b comes first and is already archived and removed when running is rejected, as the
		// following check shows.
		fails(10539, () -> admin.archiveMultipleClosedProcInsts(new long[] { b, running }, true, null));
		fails(10002, () -> admin.unlockProcessInstance(b, null));
		// Only c has its Exit time, 3000, inside 2500 to 3500. It is removed and then restored
		// from its archive with the same id.
		assertArrayEquals(new long[] { c }, admin.archiveClosedProcInstsByDateRange(2500, 3500, true, null));
		fails(10002, () -> admin.unlockProcessInstance(c, null));
		assertEquals(c, admin.createProcInstFromXML(admin.getArchivedProcInst(c, null), null).processInstanceId);
	}

	/** Runs a call that creates a version and checks that it gave its pooled connection back. */
	static long released(java.util.concurrent.Callable<Long> call) throws Exception
	{
		// Takes one connection and returns it, runs the call, then takes another; assertSame
		// relies on the pool handing out the same free connection again, which it can only do if
		// the call returned what it took.
		DbConnection c = ServerEnvServices.dbAdapter.getConnection();
		ServerEnvServices.dbAdapter.releaseConnection(c);
		long id = call.call().longValue();
		DbConnection after = ServerEnvServices.dbAdapter.getConnection();
		ServerEnvServices.dbAdapter.releaseConnection(after);
		assertSame(c, after);
		return id;
	}

	@Test
	public void statesAndVersions() throws Exception
	{
		// Publishing moves a draft from state 0 to 1, and obsoleting moves it to 3.
		long v1 = def("Ver", 0, "alice");
		admin.publishProcessDefinition(v1, null);
		assertEquals(1, get(v1).state);
		admin.obsoleteProcessDefinition(v1, null);
		assertEquals(3, get(v1).state);

		// The new version is 2.0 with parent 1.0 and state 0, and apart from state its content
		// equals v1.
		ProcessDefinitionStruct v2 = get(released(() -> admin.createProcDefVersionForName("Ver", "second", null)));
		assertEquals("2.0 1.0 second 0", v2.majorVersion + "." + v2.minorVersion + " " + v2.parentVersion + " " + v2.versionComment + " " + v2.state);
		ProcessDefinitionStruct base = get(v1);
		base.state = 0;
		assertTrue(v2.equalsContent(base));
		// The copied arrow still points at the copied activity's id.
		assertEquals(v2.activityDefinitions[1].activityDefinitionId, v2.arrowDefinitions[0].targetActivityDefinitionId);
		// The parent is kept as given, "1", and the major version goes up to 3.
		ProcessDefinitionStruct v3 = get(released(() -> admin.createProcDefVersion("Ver", "third", "1", null)));
		assertEquals("3.0 1", v3.majorVersion + "." + v3.minorVersion + " " + v3.parentVersion);
		ProcessDefinitionStruct v4 = get(released(() -> admin.createProcDefVersionFromProcDef("Ver", "fourth", get(v1), null)));
		// The concatenation gives "4.0 Ver" only if parentVersion is an empty string.
		assertEquals("4.0 Ver", v4.majorVersion + "." + v4.minorVersion + v4.parentVersion + " " + v4.label);
		// This call is not wrapped in released; it yields major 5 with parent 4.0.
		ProcessDefinitionStruct v5 = get(admin.createProcDefVersionForName("Ver", "fifth", null));
		assertEquals("5 4.0", v5.majorVersion + " " + v5.parentVersion);

		// A malformed parent, a missing parent and an unknown name are all rejected.
		fails(10422, () -> admin.createProcDefVersion("Ver", "bad", "x.y", null));
		fails(10422, () -> admin.createProcDefVersion("Ver", "none", "9.0", null));
		fails(10422, () -> admin.createProcDefVersionForName("NoSuchName", "none", null));
		// The failed calls use up no number, so the next version is 6.
		assertEquals("6", "" + get(admin.createProcDefVersionForName("Ver", "after rollback", null)).majorVersion);
	}

	/**
	 * Pages through the list two rows at a time until an empty batch, recording the first two
	 * column values of each row. Once the list is exhausted, it can no longer be read.
	 */
	static Vector read(UserAgent ua, long list) throws Exception
	{
		Vector rows = new Vector();
		for (IteratorElement[] e = ua.getNextN(list, 2); e.length > 0; e = ua.getNextN(list, 2))
			for (int i = 0; i < e.length; i++)
				rows.addElement(e[i].values[0].value + " " + e[i].values[1].value);
		fails(10904, () -> ua.getNextN(list, 2));
		return rows;
	}

	@Test
	public void listsFilterSortAndMapTheUsersListsForTheAdmin() throws Exception
	{
		long x = def("ListX", 1, "bob"), y = def("ListY", 1, "bob"), z = def("ListZ", 0, "alice");
		long xi = inst(x, 1, 0), yi = inst(y, 2, 0), zi = inst(z, 1, 0);
		UserAgent bob = login.login("bob", "b");
		// Definitions published and owned by bob, sorted descending by amount: amount equals the
		// label, so ListY comes before ListX.
		SelectElement[] published = { new SelectElement("state", "1"), new SelectElement("owner", "bob") };
		assertEquals("[" + y + " ListY, " + x + " ListX]", read(bob, bob.openListCompositeFilter(FilterEnum.AllProcessDefinitions, published, null,
			null, new UdaOrderByElement[] { new UdaOrderByElement("amount", false) }, null)).toString());
		// The UDA filter amount = ListY matches only y.
		assertEquals("[" + y + " ListY]", read(bob, bob.openListCompositeFilter(FilterEnum.AllProcessDefinitions, null,
			new UdaSelectElement[] { new UdaSelectElement("amount", "ListY") }, null, null, null)).toString());
		OrderByElement[] byIdDown = { new OrderByElement("processInstanceId", false) };
		// bob's active processes, sorted by id descending, leave out zi, whose definition alice
		// owns; the admin's list with the same filter includes it.
		assertEquals("[" + yi + " i" + yi + ", " + xi + " i" + xi + "]",
			read(bob, bob.openListCompositeFilter(FilterEnum.MyActiveProcesses, null, null, byIdDown, null, null)).toString());
		Vector all = read(admin, admin.openListCompositeFilter(FilterEnum.MyActiveProcesses, null, null, byIdDown, null, null));
		assertTrue(all.contains(zi + " i" + zi) && all.contains(xi + " i" + xi));
		bob.logout();
	}

	@Test
	public void unlockReassignAndResetUsersAndGroups() throws Exception
	{
		long pd = def("Lock", 1, "alice");
		long pi = inst(pd, 1, 0);
		TWFElementImpl d = (TWFElementImpl)server.svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessDefinitionElement, pd, null);
		TWFElementImpl i = (TWFElementImpl)server.svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, pi, null);
		// Both elements are locked with holder 1; holder 2 cannot lock them until the admin
		// unlocks.
		d.lockForEnactment(1);
		i.lockForEnactment(1);
		fails(10902, () -> d.lockForEnactment(2));
		admin.unlockProcessDefinition(pd, null);
		admin.unlockProcessInstance(pi, null);
		d.lockForEnactment(2);
		i.lockForEnactment(2);
		// An unknown id is rejected.
		fails(10002, () -> admin.unlockProcessDefinition(-5, null));

		ProcessDefinitionStruct p = get(def("Work", 1, "alice"));
		// An empty init script and activity type 2 with role alice give the started instance a
		// work item for alice.
		p.initScript = "";
		p.activityDefinitions[1].activityTypeId = 2;
		p.activityDefinitions[1].role = "alice";
		long run = admin.createProcessInstance(admin.createProcessDefinition(p, null), null).processInstanceId;
		admin.startProcessInstance(run, null);
		long ai = admin.getActivityInstances(run, null)[1].activityInstanceId;
		// Reassigning adds a Reassign history row as the last entry; reassigning to an unknown
		// user fails.
		admin.reassign(null, "alice", "bob", run, ai, false);
		assertEquals("bob", admin.getProcessInstance(run, null).workItems[0].assignee);
		HistoryStruct[] hs = history(run);
		assertEquals(HistoryEventCodeEnum.Reassign.value(), hs[hs.length - 1].eventCode);
		fails(10903, () -> admin.reassign(null, "bob", "nobody", run, ai, false));

		fails(10901, () -> login.login("carol", "c"));
		// The rewritten file drops bob, adds carol and puts carol in g. Until the reset calls run,
		// the server still reports the one old member of g.
		write("user.admin=pw\nuser.carol=c\nadmins=admin\ngroup.g=alice,carol\n");
		assertEquals(1, server.svcs.dirSession.getGroupMembers("g").length);
		admin.resetUsersList();
		admin.resetGroupsList();
		login.login("carol", "c").logout();
		fails(10901, () -> login.login("bob", "b"));
		assertEquals("carol", server.svcs.dirSession.getGroupMembers("g")[1]);
	}

	static class Got
	{
		/**
		 * RMI callback threads fill the queue while the test thread reads it.
		 */
		LinkedBlockingQueue<String> got = new LinkedBlockingQueue<>();

		/**
		 * Drops entries until one ends with label, so anything queued before that entry is lost.
		 * Returns null after 5 s with nothing arriving.
		 */
		String next(String label) throws Exception
		{
			for (String s = got.poll(5, TimeUnit.SECONDS); s != null; s = got.poll(5, TimeUnit.SECONDS))
				if (s.endsWith(label))
					return s;
			return null;
		}
	}

	static class Info extends Got implements NotificationObserver
	{
		public void push(NotificationInfo info)
		{
			got.add("info " + ((PDNotificationData)info.data).procDefLabel);
		}
	}

	static class Obs extends Got implements EventObserver
	{

		public void push(NotificationEvent e)
		{
			try {
				// Event data arrives serialized and is read back into PDNotificationData; a
				// failure is queued as text so that the assertion shows it.
				PDNotificationData d = (PDNotificationData)new ObjectInputStream(new ByteArrayInputStream(e.data)).readObject();
				got.add(e.eventClass + " " + e.eventType + " " + d.procDefLabel);
			} catch (Exception ex) {
				got.add(ex.toString());
			}
		}
	}

	@Test
	public void observersGetDeleteNotificationsFilteredAndUnreachableOnesAreDropped() throws Exception
	{
		Obs all = new Obs(), filtered = new Obs(), gone = new Obs(), both = new Obs();
		Info info = new Info();
		// all has no filter, filtered matches label N2, both has two filters, gone is unexported
		// right after registering so pushes to it fail, and info receives NotificationInfo
		// objects.
		admin.registerObserver(UnicastRemoteObject.exportObject(all, 0), null);
		admin.registerObserver(UnicastRemoteObject.exportObject(filtered, 0),
			new NotificationFilterExpression[] { new NotificationFilterExpression("procDefLabel", "N2") });
		admin.registerObserver(UnicastRemoteObject.exportObject(both, 0), new NotificationFilterExpression[] {
			new NotificationFilterExpression("procDefLabel", "N2"), new NotificationFilterExpression("procDefOwner", "bob") });
		EventObserver goneStub = (EventObserver)UnicastRemoteObject.exportObject(gone, 0);
		admin.registerObserver(goneStub, null);
		UnicastRemoteObject.unexportObject(gone, true);
		admin.registerObserver(UnicastRemoteObject.exportObject(info, 0), null);

		admin.deleteProcessDefinition(def("N1", 0, "bob"), null);
		admin.deleteProcessDefinition(def("N2", 0, "bob"), null);
		assertEquals("ProcessDefinition Delete N1", all.next("N1"));
		assertEquals("ProcessDefinition Delete N2", filtered.next("N2"));
		// every filter must pass: N1 fails the first one
		assertEquals("ProcessDefinition Delete N2", both.got.poll(5, TimeUnit.SECONDS));
		assertEquals("info N1", info.next("N1"));
		assertEquals("ProcessDefinition Delete N2", all.next("N2"));
		// The server must have dropped the unreachable observer from its list.
		for (Object o : server.svcs.nm.observers)
			assertNotEquals(goneStub, ((NotificationObserverInfo)o).eventObserver);

		// With the flag off, N3 causes no notification. next discards anything queued before N4,
		// and after N4 the queue must be empty.
		SystemEnvironment.vTWFServerProactiveNotification = false;
		admin.deleteProcessDefinition(def("N3", 0, "bob"), null);
		SystemEnvironment.vTWFServerProactiveNotification = true;
		admin.deleteProcessDefinition(def("N4", 0, "bob"), null);
		assertEquals("ProcessDefinition Delete N4", all.next("N4"));
		assertTrue(all.got.isEmpty());
	}
}

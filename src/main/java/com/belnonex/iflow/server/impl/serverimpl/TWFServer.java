package com.belnonex.iflow.server.impl.serverimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.common.exceptions.OperationFailed;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.jdbc.JdbcDbAdapter;
import com.belnonex.iflow.server.impl.common.ServerEnvServices;
import com.belnonex.iflow.server.intf.LoginService;
import com.belnonex.iflow.server.intf.UserAgent;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.Enumeration;
import java.util.Properties;

/**
 * The workflow server: reads server.properties (or the file named by the first argument), opens
 * the H2 database (creating its schema), builds the services, starts the notification engine and
 * binds the login entry (LoginService.NAME) in an RMI registry on localhost.
 */
public class TWFServer implements LoginService
{
	private static DebugLog dLog = new DebugLog("TWFServer");
	public ServerEnvServices svcs;
	private Registry registry;
	private RMIServerSocketFactory ssf = port -> new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
	/** The server main started: RMI holds an exported object only weakly, so this keeps it alive. */
	private static TWFServer running;

	public static void main(String[] args) throws Exception
	{
		try {
			running = start(args.length > 0 ? args[0] : null);
		} catch (OperationFailed e) {
			System.err.println(e.getMessage());
			System.exit(1);
		}
		System.out.println("Workflow server started");
		// exec:java ends the program once main returns and its own threads are done; RMI's are not its own
		Thread.currentThread().join();
	}

	/** The settings file at path, or the shipped server.properties when path is null (10900). */
	public static Properties loadSettings(String path) throws ServerOperationFailed
	{
		Properties p = new Properties();
		try (InputStream in = path == null ? TWFServer.class.getResourceAsStream("/server.properties") : new FileInputStream(path)) {
			p.load(in);
		} catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(10900, e);
			sof.setParam(0, path == null ? "server.properties" : path);
			throw sof;
		}
		return p;
	}

	public static TWFServer start(String settingsPath) throws Exception
	{
		TWFServer s = new TWFServer();
		Properties p = loadSettings(settingsPath);
		SystemEnvironment.load(p);
		ServerEnvServices.dbAdapter = new JdbcDbAdapter(p.getProperty("JdbcUrl").trim());
		ServerEnvServices.dbAdapter.releaseConnection(ServerEnvServices.dbAdapter.getConnection());
		s.svcs = new ServerEnvServices(p, settingsPath);
		s.svcs.ne.start();
		if (System.getProperty("java.rmi.server.hostname") == null)
			System.setProperty("java.rmi.server.hostname", "localhost");
		s.registry = LocateRegistry.createRegistry(Integer.parseInt(p.getProperty("RMIPort").trim()), null, s.ssf);
		s.registry.rebind(NAME, UnicastRemoteObject.exportObject(s, 0, null, s.ssf));
		dLog.prn(1, "started on port " + p.getProperty("RMIPort").trim());
		return s;
	}

	/** A wrong password or unknown user is refused with 10901; an admin gets an AdminUserAgent. */
	public UserAgent login(String user, String password) throws RemoteException, ServerOperationFailed
	{
		if (DebugLog.TRACE_INF) dLog.prn("login(" + user + ")");
		boolean admin = svcs.dirSession.login(user, password);
		long clientId = svcs.au.nextClientId();
		UserAgentImpl ua = admin ? new AdminUserAgentImpl(user, password, svcs, clientId) : new UserAgentImpl(user, password, svcs, clientId);
		UserAgent stub = (UserAgent)UnicastRemoteObject.exportObject(ua, 0, null, ssf);
		svcs.au.addClient(clientId, ua);
		return stub;
	}

	/** Logs every client out, unbinds the login and closes the registry. */
	public void stop() throws Exception
	{
		for (Enumeration e = svcs.au.getAllUserAgents().elements(); e.hasMoreElements(); )
			((UserAgent)e.nextElement()).logout();
		svcs.te.stop();
		UnicastRemoteObject.unexportObject(this, true);
		UnicastRemoteObject.unexportObject(registry, true);
	}
}

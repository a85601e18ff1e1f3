package com.belnonex.iflow.server.impl.common;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.intf.DbAdapter;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationEngine;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationManager;
import com.belnonex.iflow.server.impl.serverimpl.ActiveUsers;
import com.belnonex.iflow.server.impl.serverimpl.Directory;
import com.belnonex.iflow.server.impl.serverimpl.LocalCache;
import com.belnonex.iflow.server.impl.serverimpl.ObjectIDFactory;
import com.belnonex.iflow.server.impl.timerfactoryimpl.TimerService;

import java.util.Properties;

/**
 * The services every agent works with: the database adapter, the logged-in agents (au), the
 * element cache (lc), notifications (nm), timers (te), the users and groups directory and the
 * server's settings.
 */
public class ServerEnvServices
{
	public static DbAdapter dbAdapter;

	public ActiveUsers au = new ActiveUsers();
	public LocalCache lc = new LocalCache(this);
	public NotificationEngine ne;
	public NotificationManager nm;
	public TimerService te = new TimerService();
	public Directory dirSession;
	public Directory ddFramework;
	public Properties settings;
	private ObjectIDFactory idFactory = new ObjectIDFactory();

	/** settingsPath is the file the directory re-reads, or null for the shipped server.properties. */
	public ServerEnvServices(Properties settings, String settingsPath) throws ServerOperationFailed
	{
		this.settings = settings;
		dirSession = ddFramework = new Directory(settingsPath);
		ne = new NotificationEngine(this);
		nm = new NotificationManager(ne);
	}

	public ObjectIDFactory getObjectIDFactory()
	{
		return idFactory;
	}
}

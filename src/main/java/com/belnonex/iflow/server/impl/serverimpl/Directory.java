package com.belnonex.iflow.server.impl.serverimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The server's users and groups, read from its settings: user.NAME=password, admins=NAME,...
 * and group.NAME=member,... The reset calls read the settings file again.
 */
public class Directory
{
	private DebugLog dLog = new DebugLog("Directory");
	private String settingsPath;
	private Hashtable users;
	private Hashtable admins;
	private Hashtable groups;

	public Directory(String settingsPath) throws ServerOperationFailed
	{
		this.settingsPath = settingsPath;
		resetUsersList(0);
		resetGroupsList();
	}

	public synchronized void resetUsersList(long clientId) throws ServerOperationFailed
	{
		if (DebugLog.TRACE_INF) dLog.prn("resetUsersList(" + clientId + ")");
		Properties p = TWFServer.loadSettings(settingsPath);
		users = entries(p, "user.");
		admins = new Hashtable();
		for (StringTokenizer st = new StringTokenizer(p.getProperty("admins", ""), ", "); st.hasMoreTokens(); )
			admins.put(st.nextToken(), Boolean.TRUE);
	}

	public synchronized void resetGroupsList() throws ServerOperationFailed
	{
		if (DebugLog.TRACE_INF) dLog.prn("resetGroupsList()");
		groups = entries(TWFServer.loadSettings(settingsPath), "group.");
	}

	/** Checks the password (10901 if wrong or unknown user) and tells whether the user is an admin. */
	public synchronized boolean login(String user, String password) throws ServerOperationFailed
	{
		if (user == null || password == null || !password.equals(users.get(user))) {
			ServerOperationFailed sof = new ServerOperationFailed(10901);
			sof.setParam(0, user);
			throw sof;
		}
		return admins.containsKey(user);
	}

	public synchronized boolean isUser(String name)
	{
		return name != null && users.containsKey(name);
	}

	/** The names of the users, or with groups of the groups, sorted. */
	public synchronized String[] getNames(boolean groups)
	{
		Vector v = new Vector((groups ? this.groups : users).keySet());
		Collections.sort(v);
		return (String[])v.toArray(new String[v.size()]);
	}

	/** The members of a group, as its setting lists them. */
	public synchronized String[] getGroupMembers(String group)
	{
		StringTokenizer st = new StringTokenizer((String)groups.getOrDefault(group, ""), ", ");
		String[] members = new String[st.countTokens()];
		for (int i = 0; i < members.length; i++)
			members[i] = st.nextToken();
		return members;
	}

	private static Hashtable entries(Properties p, String prefix)
	{
		Hashtable h = new Hashtable();
		for (Enumeration e = p.propertyNames(); e.hasMoreElements(); ) {
			String key = (String)e.nextElement();
			if (key.startsWith(prefix))
				h.put(key.substring(prefix.length()), p.getProperty(key).trim());
		}
		return h;
	}
}

package com.belnonex.iflow.server.impl.serverimpl;

import com.belnonex.iflow.server.impl.common.SrvrUtils;
import com.belnonex.iflow.server.intf.UserAgent;

import java.util.Hashtable;

/** The agents of the logged-in clients, keyed by the client id as a decimal string. */
public class ActiveUsers
{
	private Hashtable clients = new Hashtable();
	private long lastClientId = 0;

	public synchronized long nextClientId()
	{
		return ++lastClientId;
	}

	public void addClient(long clientId, UserAgent ua)
	{
		clients.put(String.valueOf(clientId), ua);
	}

	public void removeClient(long clientId)
	{
		clients.remove(String.valueOf(clientId));
	}

	public UserAgent getClient(long clientId)
	{
		return (UserAgent)clients.get(String.valueOf(clientId));
	}

	/** A copy, so callers may log clients out while walking it. */
	public Hashtable getAllUserAgents()
	{
		return (Hashtable)clients.clone();
	}

	public UserAgent getUserAgentFromContext(String clientContext)
	{
		return getClient(Long.parseLong(SrvrUtils.getClientIDFromContext(clientContext)));
	}
}

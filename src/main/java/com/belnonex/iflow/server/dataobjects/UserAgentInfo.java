package com.belnonex.iflow.server.dataobjects;

import java.io.Serializable;

/** A logged-in client as the admin sees it. */
public class UserAgentInfo implements Serializable
{
	public long clientId;
	public String userName;
}

package com.belnonex.iflow.server.dataobjects;

import java.io.Serializable;

/**
 * A work item of one assignee at an activity instance. States: 6 needs accept, 8 accepted,
 * 12 voted (a voting activity waits for the other votes). choice is the vote given.
 */
public class WorkItemStruct implements Serializable
{
	private static final long serialVersionUID = 1L;

	public long workItemId;

	public long processInstanceId;

	public long activityInstanceId;

	public String name = "";

	public String assignee = "";

	public int state;

	/** The labels of the node's outgoing arrows. */
	public String[] choices = new String[0];

	public String choice = "";
}

package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/**
 * One history entry of a process instance: what happened (eventCode) and when, at which node
 * (0 for the whole instance), by whom, and a detail such as the node name or the choice.
 */
public class HistoryStruct implements Serializable
{
	private static final long serialVersionUID = 1L;

	public long processInstanceId;

	public int eventCode;

	public long timestamp;

	/** 1 once the event has been handled. */
	public int isHandled;

	public long activityInstanceId;

	public String userName = "";

	public String detail = "";
}

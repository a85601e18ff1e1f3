package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/**
 * One history entry of a process instance: what happened (eventCode) and when.
 */
public class HistoryStruct implements Serializable
{
	private static final long serialVersionUID = 1L;

	public long processInstanceId;

	public int eventCode;

	public long timestamp;

	/** 1 once the event has been handled. */
	public int isHandled;
}

package com.belnonex.iflow.server.dataobjects;

/** States of a process instance; the number is the stored state (8, 10 and 11 are closed). */
public enum ProcessInstanceStatesEnum
{
	NotStarted, Running, Suspended, Active, Inactive, Waiting, Locked, Aborting, Completed, Error, Aborted, Terminated;

	public int value() { return ordinal(); }

	public static ProcessInstanceStatesEnum from_int(int v) { return values()[v]; }
}

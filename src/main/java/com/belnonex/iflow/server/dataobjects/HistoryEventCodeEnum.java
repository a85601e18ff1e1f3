package com.belnonex.iflow.server.dataobjects;

/** Event codes of the history rows a process instance writes. */
public enum HistoryEventCodeEnum
{
	Start, Activate, Complete, Accept, Decline, Reassign, Timer, Exit, Deactivate;

	public int value() { return ordinal(); }

	public static HistoryEventCodeEnum from_int(int v) { return values()[v]; }
}

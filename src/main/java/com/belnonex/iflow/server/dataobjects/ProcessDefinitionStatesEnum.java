package com.belnonex.iflow.server.dataobjects;

/** States of a process definition; the number is the stored state. */
public enum ProcessDefinitionStatesEnum
{
	Draft, Published, Private, Obsoleted, Deleted;

	public int value() { return ordinal(); }

	public static ProcessDefinitionStatesEnum from_int(int v) { return values()[v]; }
}

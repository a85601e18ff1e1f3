package com.belnonex.iflow.server.dataobjects;

/**
 * The lists a client can open. The admin agent turns the user's own process lists (8, 9) into the
 * lists of all processes (19, 20).
 */
public enum FilterEnum
{
	AllProcessDefinitions(0), MyActiveProcesses(8), MyClosedProcesses(9),
	AllActiveProcesses(19), AllClosedProcesses(20), AllClosedProcessesForDateRange(21), MyWorkItems(30);

	private final int v;

	FilterEnum(int v) { this.v = v; }

	public int value() { return v; }

	public static FilterEnum from_int(int v)
	{
		for (FilterEnum f : values())
			if (f.v == v)
				return f;
		throw new IllegalArgumentException("FilterEnum " + v);
	}
}

package com.belnonex.iflow.dbadapter.dataobjects;

/**
 * A node of a running process instance. States: 0 not reached, 3 active, 4 waiting for its
 * sub-process, 8 completed, 10 deactivated.
 */
public final class ActivityInstanceStruct extends DefinitionPart
{
	private static final long serialVersionUID = 1L;

	public long activityInstanceId;

	public long processInstanceId;

	public long activityDefinitionId;

	public int state;

	/** ms, 0 = none. */
	public long dueDate;

	/** The sub- or chained-process instance the node started, 0 = none. */
	public long linkedProcessInstanceId;

	/** Arrows arrived at an AND or OR node since it last fired. */
	public int arrivals;

	/** Id of the pending TimedEvent (delay or due date), 0 = none. */
	public long timerId;
}

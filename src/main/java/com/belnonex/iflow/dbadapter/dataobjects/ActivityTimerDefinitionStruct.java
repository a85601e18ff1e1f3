package com.belnonex.iflow.dbadapter.dataobjects;

/**
 * A timer of an activity definition; timerData holds the timer's specification.
 */
public final class ActivityTimerDefinitionStruct extends DefinitionPart
{
	private static final long serialVersionUID = 1L;

	public long timerDefinitionId;

	public long activityDefinitionId;

	public String label = "";

	public String description = "";

	public String timerData = "";
}

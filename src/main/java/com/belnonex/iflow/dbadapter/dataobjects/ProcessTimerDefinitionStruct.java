package com.belnonex.iflow.dbadapter.dataobjects;

/**
 * A timer of a process definition; timerData holds the timer's specification.
 */
public final class ProcessTimerDefinitionStruct extends DefinitionPart
{
	private static final long serialVersionUID = 1L;

	public long timerDefinitionId;

	public long processDefinitionId;

	public String label = "";

	public String description = "";

	public String timerData = "";

	public ProcessTimerDefinitionStruct cloneStruct() throws Exception
	{
		return (ProcessTimerDefinitionStruct) copy();
	}
}

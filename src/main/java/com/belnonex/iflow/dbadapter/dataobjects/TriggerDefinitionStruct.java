package com.belnonex.iflow.dbadapter.dataobjects;

/**
 * An event trigger of a process or activity definition: its event type, conditions and actions.
 */
public final class TriggerDefinitionStruct extends DefinitionPart
{
	private static final long serialVersionUID = 1L;

	public long id;

	public int typeId;

	public long processDefinitionId;

	public long activityDefinitionId;

	public int state;

	public String label = "";

	public String description = "";

	public String conditions = "";

	public String actions = "";

	public String hint = "";

	public TriggerDefinitionStruct cloneStruct() throws Exception
	{
		return (TriggerDefinitionStruct) copy();
	}
}

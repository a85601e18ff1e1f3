/*
 * Holds one node of a process definition as plain public fields. DefinitionPart uses them for
 * equals, hashCode, toString and the deep copy behind cloneStruct. Strings start as "", and arrays
 * and the data set start non-null, so code reading a new struct finds empty values rather than
 * nulls.
 */
package com.belnonex.iflow.dbadapter.dataobjects;

/**
 * A node of a process definition: its type, position, scripts, java action sets, form, private
 * data, timers, triggers and data set.
 */
public final class ActivityDefinitionStruct extends DefinitionPart
{
	/**
	 * Being private, this field is invisible to getFields, so the equality, copy and XML code
	 * never touch it.
	 */
	private static final long serialVersionUID = 1L;

	public long activityDefinitionId;

	public long processDefinitionId;

	public int activityTypeId;

	public String label = "";

	public String description = "";

	public String role = "";

	public String roleScript = "";

	public String bodyScript = "";

	public String epilogueScript = "";

	public String workAssignmentScript = "";

	public String roleJavaActionSet = "";

	public String bodyJavaActionSet = "";

	public String epilogueJavaActionSet = "";

	public String workAssignmentJavaActionSet = "";

	public String subProcessDefinitionName = "";

	public String subProcessDefinitionURI = "";

	/**
	 * Byte arrays start empty; copy() clones them so a copy never shares them with the original.
	 */
	public byte[] formPath = new byte[0];

	public byte[] privateData = new byte[0];

	public int posX;

	public int posY;

	public ActivityTimerDefinitionStruct[] timerDefinitions = new ActivityTimerDefinitionStruct[0];

	public TriggerDefinitionStruct[] triggerDefinitions = new TriggerDefinitionStruct[0];

	/**
	 * A nested struct, not shared: copy() gives the clone its own DataSetDefinitionStruct.
	 */
	public DataSetDefinitionStruct dataset = new DataSetDefinitionStruct();

	public ActivityDefinitionStruct cloneStruct() throws Exception
	{
		// The cast holds because Object.clone keeps the runtime class. Nested structs, their
		// arrays and byte arrays are copied, while strings and primitives are taken over as they
		// are.
		return (ActivityDefinitionStruct) copy();
	}
}

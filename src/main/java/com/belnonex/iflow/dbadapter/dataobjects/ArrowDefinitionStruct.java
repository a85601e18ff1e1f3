package com.belnonex.iflow.dbadapter.dataobjects;

/**
 * An arrow of a process definition from a source to a target activity, with its drawn end points.
 */
public final class ArrowDefinitionStruct extends DefinitionPart
{
	private static final long serialVersionUID = 1L;

	public long arrowDefinitionId;

	public long processDefinitionId;

	public long srcActivityDefinitionId;

	public long targetActivityDefinitionId;

	public int arrowTypeId;

	public String label = "";

	public String description = "";

	public String viewerScript = "";

	public String serverScript = "";

	public String timerSpec = "";

	public String event = "";

	public int posX1;

	public int posY1;

	public int posX2;

	public int posY2;

	public ArrowDefinitionStruct cloneStruct() throws Exception
	{
		return (ArrowDefinitionStruct) copy();
	}
}

package com.belnonex.iflow.dbadapter.dataobjects;

/**
 * The user-defined attributes of a process or activity definition; definitionId is the owner's id.
 */
public final class DataSetDefinitionStruct extends DefinitionPart
{
	private static final long serialVersionUID = 1L;

	public long definitionId;

	public DataSetElementStruct[] elements = new DataSetElementStruct[0];

	public DataSetDefinitionStruct cloneStruct() throws Exception
	{
		return (DataSetDefinitionStruct) copy();
	}
}

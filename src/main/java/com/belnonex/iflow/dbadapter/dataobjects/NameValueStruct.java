package com.belnonex.iflow.dbadapter.dataobjects;

/**
 * A named value of a process definition (its custom fields).
 */
public final class NameValueStruct extends DefinitionPart
{
	private static final long serialVersionUID = 1L;

	public String name = "";

	public String value = "";

	public NameValueStruct cloneStruct() throws Exception
	{
		return (NameValueStruct) copy();
	}
}

package com.belnonex.iflow.dbadapter.dataobjects;

/**
 * One user-defined attribute of a data set: its name, type code, value and analytics settings.
 */
public final class DataSetElementStruct extends DefinitionPart
{
	private static final long serialVersionUID = 1L;

	public String name = "";

	public int type;

	public String value = "";

	public String cubeNames = "";

	public String aggregates = "";

	public boolean isDimension;

	public boolean isMeasure;
}

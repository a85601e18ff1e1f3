package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/**
 * The latest version of the definitions that share one name.
 */
public class ProcessDefinitionVersionStruct implements Serializable
{
	private static final long serialVersionUID = 1L;

	public long latestProcessDefinitionId;

	public int latestMajorVersion;

	public int latestMinorVersion;
}

package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/**
 * Stored data of a running or closed process instance.
 */
public class ProcessInstanceStruct implements Serializable
{
	private static final long serialVersionUID = 1L;

	public long processInstanceId;

	public long processDefinitionId;

	public String label = "";

	public int state;

	public long createdTime;
}

package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/**
 * An archived process instance: its id, definition, label, times and archive XML.
 */
public class ArchivedProcessInstanceStruct implements Serializable
{
	private static final long serialVersionUID = 1L;

	public long id;

	public long processDefinitionId;

	public String label = "";

	public long timeCreated;

	public long timeCompleted;

	public String xmlString = "";
}

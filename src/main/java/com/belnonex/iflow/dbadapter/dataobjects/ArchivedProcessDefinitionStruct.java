package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/**
 * An archived process definition: its id, label and archive XML.
 */
public class ArchivedProcessDefinitionStruct implements Serializable
{
	private static final long serialVersionUID = 1L;

	public long id;

	public String label = "";

	public String xmlString = "";
}

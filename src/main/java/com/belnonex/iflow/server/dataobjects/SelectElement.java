package com.belnonex.iflow.server.dataobjects;

import java.io.Serializable;

/** A list filter: the listed field must equal value. */
public class SelectElement implements Serializable
{
	public String fieldName;
	public String value;

	public SelectElement(String fieldName, String value)
	{
		this.fieldName = fieldName;
		this.value = value;
	}
}

package com.belnonex.iflow.server.dataobjects;

import java.io.Serializable;

/** A sort key of a list: a listed field, ascending or not. */
public class OrderByElement implements Serializable
{
	public String fieldName;
	public boolean ascending;

	public OrderByElement(String fieldName, boolean ascending)
	{
		this.fieldName = fieldName;
		this.ascending = ascending;
	}
}

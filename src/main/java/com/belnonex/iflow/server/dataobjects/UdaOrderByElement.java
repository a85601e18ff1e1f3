package com.belnonex.iflow.server.dataobjects;

import java.io.Serializable;

/** A sort key of a list: a process's user-defined attribute, ascending or not. */
public class UdaOrderByElement implements Serializable
{
	public String udaName;
	public boolean ascending;

	public UdaOrderByElement(String udaName, boolean ascending)
	{
		this.udaName = udaName;
		this.ascending = ascending;
	}
}

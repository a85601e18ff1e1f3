package com.belnonex.iflow.server.dataobjects;

import java.io.Serializable;

/** A list filter on a process's user-defined attribute: the attribute must equal value. */
public class UdaSelectElement implements Serializable
{
	public String udaName;
	public String value;

	public UdaSelectElement(String udaName, String value)
	{
		this.udaName = udaName;
		this.value = value;
	}
}

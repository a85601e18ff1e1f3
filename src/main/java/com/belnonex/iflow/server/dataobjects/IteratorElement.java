package com.belnonex.iflow.server.dataobjects;

import java.io.Serializable;

/** One row of an opened list: its fields by name, the element id first. */
public class IteratorElement implements Serializable
{
	public Field[] values;

	/** One named field of a row. */
	public static class Field implements Serializable
	{
		public String name;
		public String value;

		public Field(String name, String value)
		{
			this.name = name;
			this.value = value;
		}
	}
}

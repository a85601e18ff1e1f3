package com.belnonex.iflow.server.dataobjects;

/** Kinds of server elements held in the element cache. */
public enum TWFElementTypeEnum
{
	ProcessDefinitionElement, ProcessInstanceElement;

	public int value() { return ordinal(); }
}

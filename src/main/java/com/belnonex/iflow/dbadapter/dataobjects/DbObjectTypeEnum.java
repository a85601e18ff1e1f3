package com.belnonex.iflow.dbadapter.dataobjects;

/**
 * Kinds of stored objects that draw ids from the database; each has its own sequence ID_<NAME>
 * in schema.sql.
 */
public enum DbObjectTypeEnum
{
	ProcessDefinition, ActivityDefinition, ArrowDefinition, ActivityTimer, ProcessTimer, ProcessInstance, ActivityInstance
}

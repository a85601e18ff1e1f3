package com.belnonex.iflow.server.intf;

/** A running process instance as customization code reads it (through IflowGNContextImpl). */
public interface ServerEnactmentContext
{
	String[] getActivityAssignees() throws Exception;

	String getProcessAttribute(String name) throws Exception;

	int getProcessPriority() throws Exception;

	String getProcessTitle() throws Exception;

	String[] getProcessOwners() throws Exception;

	String getProcessInitiator() throws Exception;

	String[] getGroupMembers(String groupName) throws Exception;
}

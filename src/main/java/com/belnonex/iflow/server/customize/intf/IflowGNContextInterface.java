package com.belnonex.iflow.server.customize.intf;

/** What customization code can read of the process and activity it is called for. */
public interface IflowGNContextInterface
{
	String getPlanName() throws GNContextException;

	String getNodeName() throws GNContextException;

	String getServerName() throws GNContextException;

	String getCurrentAssignee() throws GNContextException;

	/** The activity's assignees joined by ", ". */
	String getActivityAssignees() throws GNContextException;

	String getProcessAttribute(String name) throws GNContextException;

	int getProcessPriority() throws GNContextException;

	String getProcessTitle() throws GNContextException;

	String getProcessOwners() throws GNContextException;

	String getProcessInitiator() throws GNContextException;

	String getGroupMembers(String groupName) throws GNContextException;

	long getProcessId() throws GNContextException;

	long getActivityId() throws GNContextException;
}

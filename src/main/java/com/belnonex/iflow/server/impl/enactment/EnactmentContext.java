/*
 * Gives the customization code a read view of one instance at the moment one of its activities is
 * assigned. Every value comes from the instance and definition structures or the directory held by
 * the services, and is looked up when it is asked for.
 */
package com.belnonex.iflow.server.impl.enactment;

import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.server.impl.common.ServerEnvServices;
import com.belnonex.iflow.server.intf.ServerEnactmentContext;

/** ServerEnactmentContext over a running instance at the moment one of its activities is assigned. */
class EnactmentContext implements ServerEnactmentContext
{
	private ServerEnvServices svcs;
	private ProcessInstanceStruct pis;
	private ProcessDefinitionStruct pds;
	private String[] assignees;

	EnactmentContext(ServerEnvServices svcs, ProcessInstanceStruct pis, ProcessDefinitionStruct pds, String[] assignees)
	{
		this.svcs = svcs;
		this.pis = pis;
		this.pds = pds;
		this.assignees = assignees;
	}

	public String[] getActivityAssignees()
	{
		// Returns the array passed in, so each context made for one assignment reports the full
		// list of assignees.
		return assignees;
	}

	/** null when the instance has no attribute of that name. */
	public String getProcessAttribute(String name)
	{
		// Looks the name up among the instance's own attributes, so an attribute set earlier in
		// the same call is seen.
		return Scripts.value(pis.udas, name);
	}

	public int getProcessPriority()
	{
		return pis.priority;
	}

	public String getProcessTitle()
	{
		return pis.title;
	}

	public String[] getProcessOwners()
	{
		// The owner of the definition, not of the instance, is the only entry.
		return new String[] { pds.owner };
	}

	public String getProcessInitiator()
	{
		return pis.initiator;
	}

	public String[] getGroupMembers(String groupName)
	{
		// Asks the directory at call time, so the result reflects the directory as it is then.
		return svcs.dirSession.getGroupMembers(groupName);
	}
}

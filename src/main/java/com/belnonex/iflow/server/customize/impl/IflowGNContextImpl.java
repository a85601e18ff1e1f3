/*
 * Gives custom code a read-only view of one running activity. The plan, node, server and assignee
 * names and the two ids are fixed when the object is built, while assignees, attributes, priority,
 * title, owners, initiator and group members are asked of the ServerEnactmentContext on each call.
 * List values come back as a single string joined by convertFromStringArray. Any exception from
 * the context is wrapped in a GNContextException whose message names the method and the cause.
 */
package com.belnonex.iflow.server.customize.impl;

import com.belnonex.iflow.server.customize.intf.GNContextException;
import com.belnonex.iflow.server.customize.intf.IflowGNContextInterface;
import com.belnonex.iflow.server.intf.ServerEnactmentContext;

public class IflowGNContextImpl implements IflowGNContextInterface{
	private ServerEnactmentContext context = null;
	private String planName = null;
	private String actDefName = null;
	private String serverName = null;
	private String currentAssignee = null;
	private String actId = null;
	private String procId = null;
	public IflowGNContextImpl(ServerEnactmentContext context,String planname,String actdefname,String servername,String currentassignee,long actid,long procid)
	{
		this.context = context;
		this.planName = planname;
		this.actDefName = actdefname;
		this.serverName = servername;
		this.currentAssignee = currentassignee;
		// The ids are kept as decimal strings, and getProcessId and getActivityId parse them back,
		// which gives the same long value for any input.
		this.actId = String.valueOf(actid);
		this.procId = String.valueOf(procid);
	}
	
	public String getPlanName() throws GNContextException {
		try{
			return this.planName;
		}catch(Exception e)
		{
			throw new GNContextException("Failed in getPlanName: "+e);
		}
	}

	public String getNodeName() throws GNContextException {
		try{
			return this.actDefName;
		}catch(Exception e)
		{
			throw new GNContextException("Failed in getActivityDefinitionName: "+e);
		}
	}

	public String getServerName() throws GNContextException {
		try{
			return this.serverName;
		}catch(Exception e)
		{
			throw new GNContextException("Failed in getServerName: "+e);
		}
	}

	public String getCurrentAssignee() throws GNContextException {
		try{
			return this.currentAssignee;
		}catch(Exception e)
		{
			throw new GNContextException("Failed in getCurrentAssignee: "+e);
		}
	}

	public String getActivityAssignees() throws GNContextException {
		try{
			// If the context returns a null array, the join throws a NullPointerException, and the
			// catch below wraps it like any other failure.
			String[] assignees= this.context.getActivityAssignees();
			return convertFromStringArray(assignees);
		}catch(Exception e)
		{
			throw new GNContextException("Failed in getActivityAssignees :"+e);
		}
	}
	
	public String getProcessAttribute(String name) throws GNContextException 
	{
		try{
			return this.context.getProcessAttribute(name);
		}catch(Exception e)
		{
			throw new GNContextException("Failed in getProcessAttribute :"+e);
		}
	}

	/**
	 * The priority is returned as the context gives it, with no range check here.
	 */
	public int getProcessPriority() throws GNContextException {
		try{
			return this.context.getProcessPriority();
		}catch(Exception e)
		{
			throw new GNContextException("Failed in getProcessPriority :"+e);
		}
	}

	public String getProcessTitle() throws GNContextException {
		try{
			return this.context.getProcessTitle();
		}catch(Exception e)
		{
			throw new GNContextException("Failed in getProcessTitle :"+e);
		}
	}

	public String getProcessOwners() throws GNContextException {
		try{
			String[] owners = this.context.getProcessOwners();
			return convertFromStringArray(owners);
		}catch(Exception e)
		{
			throw new GNContextException("Failed in getProcessOwners :"+e);
		}
	}

	public String getProcessInitiator() throws GNContextException {
		try{
			return this.context.getProcessInitiator();
		}catch(Exception e)
		{
			throw new GNContextException("Failed in getProcessInitiator :"+e);
		}
	}
	
	public String getGroupMembers(String groupName) throws GNContextException 
	{
		try{
		    String[] members = this.context.getGroupMembers(groupName);
		    return convertFromStringArray(members);
		}catch(Exception e)
		{
			throw new GNContextException("Failed in getGroupMembers :"+e);
		}
	}

	public long getProcessId() throws GNContextException 
	{
		try{
			// Parses the string made in the constructor on each call, so this cannot fail for a
			// value that constructor produced.
			return Long.parseLong(this.procId);
		}catch(Exception e)
		{
			throw new GNContextException("Failed in getProcessId :"+e);
		}
	}

	public long getActivityId() throws GNContextException {
		try{
			return Long.parseLong(this.actId);
		}catch(Exception e)
		{
			throw new GNContextException("Failed in getActivityId :"+e);
		}
	}	
	/**
	 * Joins the entries with ", ", so {"ann","bob"} gives "ann, bob", an empty array gives "", and
	 * a null entry is appended as "null".
	 */
	private String  convertFromStringArray(String[] strArray) 
    {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < strArray.length; i++) 
        {
            if(i > 0)
            {
              buffer.append(", ");
            }
            buffer.append(strArray[i]);
        }
        return buffer.toString();
    }
}

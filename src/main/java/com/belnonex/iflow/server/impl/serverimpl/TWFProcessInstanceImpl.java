package com.belnonex.iflow.server.impl.serverimpl;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.server.dataobjects.TWFElementTypeEnum;
import com.belnonex.iflow.server.impl.common.ServerEnvServices;
import com.belnonex.iflow.server.impl.common.SrvrUtils;
import com.belnonex.iflow.server.impl.enactment.ProcessEngine;
import com.belnonex.iflow.server.intf.TWFProcessDefinition;
import com.belnonex.iflow.server.intf.TWFProcessInstance;

/** A stored process instance; its details are read from the database on each call. */
public class TWFProcessInstanceImpl extends TWFElementImpl implements TWFProcessInstance
{
	protected ServerEnvServices svcs;

	/** Fails (10002) when no instance has this id. */
	public TWFProcessInstanceImpl(ServerEnvServices svcs, long id) throws ServerOperationFailed
	{
		super(id);
		this.svcs = svcs;
		getAllDetails(null);
	}

	public ProcessInstanceStruct getAllDetails(String clientContext) throws ServerOperationFailed
	{
		return SrvrUtils.withDb(c -> c.getProcessInstance(id));
	}

	public int getState() throws ServerOperationFailed
	{
		return getAllDetails(null).state;
	}

	public TWFProcessDefinition getProcessDefinition(String clientContext) throws ServerOperationFailed
	{
		return (TWFProcessDefinition)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessDefinitionElement,
			getAllDetails(clientContext).processDefinitionId, null);
	}

	/** The work of currentAssignee at the activity instance goes to newAssignee, a user of the directory (10903). */
	public void reassign(String clientContext, long activityInstanceId, String newAssignee, String currentAssignee, boolean changeOwner) throws ServerOperationFailed
	{
		new ProcessEngine(svcs, clientContext == null ? "" : clientContext.substring(clientContext.indexOf(':') + 1)).reassign(id, activityInstanceId, newAssignee, currentAssignee);
	}
}

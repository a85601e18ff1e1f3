package com.belnonex.iflow.server.intf;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;

/** A process instance held by the server's element cache. */
public interface TWFProcessInstance
{
	ProcessInstanceStruct getAllDetails(String clientContext) throws ServerOperationFailed;

	int getState() throws ServerOperationFailed;

	TWFProcessDefinition getProcessDefinition(String clientContext) throws ServerOperationFailed;

	/** Hands the activity instance's work from currentAssignee to newAssignee. */
	void reassign(String clientContext, long activityInstanceId, String newAssignee, String currentAssignee, boolean changeOwner) throws ServerOperationFailed;

	void unlockForEnactment();
}

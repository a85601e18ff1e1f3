package com.belnonex.iflow.server.intf;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;

/** A process definition held by the server's element cache. */
public interface TWFProcessDefinition
{
	/** A fresh copy of the stored definition; the caller may change it. */
	ProcessDefinitionStruct getAllDetails(String clientContext) throws ServerOperationFailed;

	ProcessDefinitionStruct getAllDetails() throws ServerOperationFailed;

	void unlockForEnactment();
}

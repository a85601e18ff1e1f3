package com.belnonex.iflow.server.impl.serverimpl;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.server.impl.common.SrvrUtils;
import com.belnonex.iflow.server.intf.TWFProcessDefinition;

/** A stored process definition; its details are read from the database on each call. */
public class TWFProcessDefinitionImpl extends TWFElementImpl implements TWFProcessDefinition
{
	/** Fails (10002) when no definition has this id. */
	public TWFProcessDefinitionImpl(long id) throws ServerOperationFailed
	{
		super(id);
		getAllDetails();
	}

	public ProcessDefinitionStruct getAllDetails(String clientContext) throws ServerOperationFailed
	{
		return getAllDetails();
	}

	public ProcessDefinitionStruct getAllDetails() throws ServerOperationFailed
	{
		return SrvrUtils.withDb(c -> c.getProcessDefinition(id));
	}
}

package com.belnonex.iflow.server.impl;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.server.impl.common.SrvrUtils;
import com.belnonex.iflow.server.impl.serverimpl.TWFProcessDefinitionImpl;
import com.belnonex.iflow.server.intf.TWFProcessDefinition;

/** Stores new server elements. */
public class TransportFactory
{
	/** Stores pds under its own id with the given state, flags and owner. */
	public static TWFProcessDefinition createProcessDefinition(ProcessDefinitionStruct pds, int state, String clientContext, int flags, String owner) throws ServerOperationFailed
	{
		pds.state = state;
		pds.flags = flags;
		pds.owner = owner;
		SrvrUtils.withDb(c -> { c.createProcessDefinition(pds); return null; });
		return new TWFProcessDefinitionImpl(pds.processDefinitionId);
	}
}

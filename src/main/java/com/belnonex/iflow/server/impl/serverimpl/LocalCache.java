package com.belnonex.iflow.server.impl.serverimpl;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.server.dataobjects.TWFElementTypeEnum;
import com.belnonex.iflow.server.impl.common.ServerEnvServices;
import com.belnonex.iflow.server.intf.UserAgent;

import java.util.Hashtable;

/** One element object per stored definition or instance, so that their enactment locks are shared. */
public class LocalCache
{
	private ServerEnvServices svcs;
	private Hashtable[] tables = { new Hashtable(), new Hashtable() };

	public LocalCache(ServerEnvServices svcs)
	{
		this.svcs = svcs;
	}

	/** The cached element, loaded on first use; ua is the agent asking, or null for the server. */
	public synchronized Object getTWFElement(TWFElementTypeEnum type, long id, UserAgent ua) throws ServerOperationFailed
	{
		Long key = Long.valueOf(id);
		Object e = tables[type.value()].get(key);
		if (e == null) {
			e = type == TWFElementTypeEnum.ProcessDefinitionElement ? new TWFProcessDefinitionImpl(id)
				: new TWFProcessInstanceImpl(svcs, id);
			tables[type.value()].put(key, e);
		}
		return e;
	}

	public synchronized void removeTWFElement(TWFElementTypeEnum type, long id)
	{
		tables[type.value()].remove(Long.valueOf(id));
	}
}

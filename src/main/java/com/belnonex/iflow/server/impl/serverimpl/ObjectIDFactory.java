package com.belnonex.iflow.server.impl.serverimpl;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.server.impl.common.SrvrUtils;

/** New object ids, each kind from its own database sequence. */
public class ObjectIDFactory
{
	public long getDBObjectID(DbObjectTypeEnum type) throws ServerOperationFailed
	{
		return SrvrUtils.withDb(c -> c.getNewId(type));
	}
}

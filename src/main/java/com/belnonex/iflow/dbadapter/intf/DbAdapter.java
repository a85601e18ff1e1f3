package com.belnonex.iflow.dbadapter.intf;

import com.belnonex.iflow.common.exceptions.DbOperationFailed;

/**
 * Hands out connections to the server's database and takes them back.
 */
public interface DbAdapter
{
	DbConnection getConnection() throws DbOperationFailed;

	/** Gives a connection back; a null connection is ignored. */
	void releaseConnection(DbConnection conn) throws DbOperationFailed;
}

package com.belnonex.iflow.server.impl.common;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.intf.DbConnection;

/** Helpers of the server core: the client context string and one database call on its own connection. */
public class SrvrUtils
{
	private static DebugLog dLog = new DebugLog("SrvrUtils");

	/** Work done on one connection. */
	public interface DbCall<T>
	{
		T run(DbConnection c) throws Exception;
	}

	/** A client context is "clientId:userName". */
	public static String makeContext(long clientId, String userName)
	{
		return clientId + ":" + userName;
	}

	public static String getClientIDFromContext(String clientContext)
	{
		int i = clientContext.indexOf(':');
		return i < 0 ? clientContext : clientContext.substring(0, i);
	}

	/** Runs call on a connection of the adapter; a failure keeps its error code. */
	public static <T> T withDb(DbCall<T> call) throws ServerOperationFailed
	{
		DbConnection c = null;
		try {
			c = ServerEnvServices.dbAdapter.getConnection();
			return call.run(c);
		} catch (ServerOperationFailed e) {
			throw e;
		} catch (Exception e) {
			throw new ServerOperationFailed(e);
		} finally {
			try {
				ServerEnvServices.dbAdapter.releaseConnection(c);
			} catch (DbOperationFailed e) {
				dLog.prn(0, "withDb: " + e);
			}
		}
	}
}

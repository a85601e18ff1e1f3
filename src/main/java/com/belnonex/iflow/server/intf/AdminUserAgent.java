/*
 * Remote interface that extends UserAgent with the operations an administrator gets: starting and
 * stopping the server, listing and forcing out clients, unlocking and deleting elements,
 * archiving, importing from XML, publishing, obsoleting and versioning definitions, and
 * reassigning work. LoginService's comment says an admin's login yields this type, so an admin
 * client reaches these calls through the agent that login returns. Most methods take the caller's
 * clientContext as the last argument. reassign takes it first, and the three reset and recover
 * calls take none. Server-side failures arrive as ServerOperationFailed, and transport failures
 * arrive as RemoteException.
 */
package com.belnonex.iflow.server.intf;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.server.dataobjects.UserAgentInfo;

import java.rmi.RemoteException;

/** The agent of an admin user: clients, archives, versions and states of definitions. */
public interface AdminUserAgent extends UserAgent
{
	void startup(String clientContext) throws RemoteException, ServerOperationFailed;
	void shutdown(String clientContext) throws RemoteException, ServerOperationFailed;
	void forceLogout(long clientId, String clientContext) throws RemoteException, ServerOperationFailed;
	UserAgentInfo[] getAllUserAgents(String clientContext) throws RemoteException, ServerOperationFailed;
	void deleteAllUserAgents(String clientContext) throws RemoteException, ServerOperationFailed;
	void unlockProcessDefinition(long procDefId, String clientContext) throws RemoteException, ServerOperationFailed;
	void unlockProcessInstance(long procInstId, String clientContext) throws RemoteException, ServerOperationFailed;
	/**
	 * This repeats UserAgent's deleteProcessDefinition signature exactly, so one implementation
	 * serves both interfaces.
	 */
	void deleteProcessDefinition(long procDefId, String clientContext) throws RemoteException, ServerOperationFailed;
	/**
	 * Each archive call takes a deleteFromDb flag next to the ids. The single-element forms return
	 * a String, while the multi-element and date-range forms return a long array.
	 */
	String archiveProcDef(long processDefinitionId, boolean deleteFromDb, String clientContext) throws RemoteException, ServerOperationFailed;
	long[] archiveMultipleProcDefs(long[] procDefIdArray, boolean deleteFromDb, String clientContext) throws RemoteException, ServerOperationFailed;
	String archiveProcInst(long processInstanceId, boolean deleteFromDb, String clientContext) throws RemoteException, ServerOperationFailed;
	String archiveClosedProcInst(long processInstanceId, boolean deleteFromDb, String clientContext) throws RemoteException, ServerOperationFailed;
	long[] archiveMultipleProcInsts(long[] procInstIdArray, boolean deleteFromDb, String clientContext) throws RemoteException, ServerOperationFailed;
	long[] archiveMultipleClosedProcInsts(long[] procInstIdArray, boolean deleteFromDb, String clientContext) throws RemoteException, ServerOperationFailed;
	long[] archiveClosedProcInstsByDateRange(long startDate, long endDate, boolean deleteFromDb, String clientContext) throws RemoteException, ServerOperationFailed;
	String getArchivedProcDef(long processDefinitionId, String clientContext) throws RemoteException, ServerOperationFailed;
	String getArchivedProcInst(long processInstanceId, String clientContext) throws RemoteException, ServerOperationFailed;
	long createProcDefFromXML(String XMLString, String clientContext) throws RemoteException, ServerOperationFailed;
	ProcessInstanceStruct createProcInstFromXML(String XMLString, String clientContext) throws RemoteException, ServerOperationFailed;
	void publishProcessDefinition(long procDefId, String clientContext) throws RemoteException, ServerOperationFailed;
	void obsoleteProcessDefinition(long processDefinitionId, String clientContext) throws RemoteException, ServerOperationFailed;
	/**
	 * There are three ways to give the parent of a new version: the definition name alone, the
	 * name plus a parentVersion label, or a complete ProcessDefinitionStruct.
	 */
	long createProcDefVersionForName(String procDefName, String versionComment, String clientContext) throws RemoteException, ServerOperationFailed;
	long createProcDefVersion(String procDefName, String versionComment, String parentVersion, String clientContext) throws RemoteException, ServerOperationFailed;
	long createProcDefVersionFromProcDef(String procDefName, String versionComment, ProcessDefinitionStruct parentProcDef, String clientContext) throws RemoteException, ServerOperationFailed;
	/**
	 * The argument order differs from TWFProcessInstance.reassign, which takes clientContext,
	 * activityInstanceId, newAssignee, currentAssignee, changeOwner. Code passing these through
	 * must reorder them, because swapped Strings still compile.
	 */
	void reassign(String clientContext, String currentAssignee, String newAssignee, long procInstId, long activityInstanceId, boolean changeOwner) throws RemoteException, ServerOperationFailed;
	/**
	 * Unlike the other calls, these three take no clientContext.
	 */
	void resetUsersList() throws RemoteException, ServerOperationFailed;
	void recoverEvents(String serverName) throws RemoteException, ServerOperationFailed;
	void resetGroupsList() throws RemoteException, ServerOperationFailed;
}

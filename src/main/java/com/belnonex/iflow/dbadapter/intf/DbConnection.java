package com.belnonex.iflow.dbadapter.intf;

import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ArchivedProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArchivedProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionVersionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;

/**
 * One connection to the server's database. Every call runs in its own transaction unless
 * beginTransaction was called; a missing row fails with code 10002, any other failure with 10001.
 */
public interface DbConnection
{
	void beginTransaction() throws DbOperationFailed;

	void commitTransaction() throws DbOperationFailed;

	void rollbackTransaction() throws DbOperationFailed;

	/** A new id from the sequence of the given kind of object. */
	long getNewId(DbObjectTypeEnum type) throws DbOperationFailed;

	/** Stores the definition under its processDefinitionId. */
	void createProcessDefinition(ProcessDefinitionStruct pds) throws DbOperationFailed;

	void updateProcessDefinition(ProcessDefinitionStruct pds) throws DbOperationFailed;

	ProcessDefinitionStruct getProcessDefinition(long procDefId) throws DbOperationFailed;

	/** The definition whose label is name with the given version. */
	ProcessDefinitionStruct getProcessDefinitionForVersion(String name, int majorVersion, int minorVersion) throws DbOperationFailed;

	void deleteProcessDefinition(long procDefId) throws DbOperationFailed;

	/** Ids of all stored definitions, in id order. */
	long[] getProcessDefinitionIds() throws DbOperationFailed;

	ProcessDefinitionVersionStruct getProcessDefinitionVersionStruct(String name) throws DbOperationFailed;

	void createProcessDefinitionVersion(ProcessDefinitionVersionStruct pdvs, String name) throws DbOperationFailed;

	void updateProcessDefinitionVersion(ProcessDefinitionVersionStruct pdvs, String name) throws DbOperationFailed;

	void createProcessInstance(ProcessInstanceStruct pis) throws DbOperationFailed;

	void updateProcessInstance(ProcessInstanceStruct pis) throws DbOperationFailed;

	ProcessInstanceStruct getProcessInstance(long procInstId) throws DbOperationFailed;

	/** Deletes the instance and its history. */
	void deleteProcessInstance(long procInstId) throws DbOperationFailed;

	/** Ids of the definition's instances in one of the states, or in any state if states is null. */
	long[] getProcessInstanceIds(long procDefId, int[] states) throws DbOperationFailed;

	void createHistory(HistoryStruct hs) throws DbOperationFailed;

	/** The instance's history in the order it was written. */
	HistoryStruct[] getProcessHistory(long procInstId) throws DbOperationFailed;

	void createArchivedProcessDefinition(ArchivedProcessDefinitionStruct apds) throws DbOperationFailed;

	ArchivedProcessDefinitionStruct getArchivedProcessDefinition(long procDefId) throws DbOperationFailed;

	/** Fails if an archive with this id exists already. */
	void createArchivedProcessInstance(ArchivedProcessInstanceStruct apis) throws DbOperationFailed;

	void updateArchivedProcessInstance(ArchivedProcessInstanceStruct apis) throws DbOperationFailed;

	ArchivedProcessInstanceStruct getArchivedProcessInstance(long procInstId) throws DbOperationFailed;
}

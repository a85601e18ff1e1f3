package com.belnonex.iflow.server.intf;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetElementStruct;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.server.dataobjects.FilterEnum;
import com.belnonex.iflow.server.dataobjects.IteratorElement;
import com.belnonex.iflow.server.dataobjects.OrderByElement;
import com.belnonex.iflow.server.dataobjects.SelectElement;
import com.belnonex.iflow.server.dataobjects.UdaOrderByElement;
import com.belnonex.iflow.server.dataobjects.UdaSelectElement;
import com.belnonex.iflow.server.dataobjects.WorkItemStruct;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationFilterExpression;

import java.rmi.Remote;
import java.rmi.RemoteException;

/** A logged-in client's agent on the server. */
public interface UserAgent extends Remote
{
	long getClientId() throws RemoteException;

	String getUserName() throws RemoteException;

	void logout() throws RemoteException, ServerOperationFailed;

	String getServerOption(String name) throws RemoteException, ServerOperationFailed;

	long createProcessDefinition(ProcessDefinitionStruct pds, String clientContext) throws RemoteException, ServerOperationFailed;

	ProcessDefinitionStruct getProcessDefinition(long procDefId, String clientContext) throws RemoteException, ServerOperationFailed;

	/** Opens a list and returns its id for getNextN. */
	long openListCompositeFilter(FilterEnum filterId, SelectElement[] listFieldFilters, UdaSelectElement[] udaFilters,
		OrderByElement[] listFieldSortOrder, UdaOrderByElement[] udaSortOrder, String clientContext) throws RemoteException, ServerOperationFailed;

	/** Up to n further rows of an opened list; an empty array at its end closes it. */
	IteratorElement[] getNextN(long listId, long n) throws RemoteException, ServerOperationFailed;

	/** Registers an EventObserver (with optional filters) or a NotificationObserver; returns its id. */
	long registerObserver(Remote observer, NotificationFilterExpression[] filters) throws RemoteException, ServerOperationFailed;

	/** A new, not started instance of the definition (draft, published or private). */
	ProcessInstanceStruct createProcessInstance(long procDefId, String clientContext) throws RemoteException, ServerOperationFailed;

	void startProcessInstance(long procInstId, String clientContext) throws RemoteException, ServerOperationFailed;

	ProcessInstanceStruct getProcessInstance(long procInstId, String clientContext) throws RemoteException, ServerOperationFailed;

	ActivityInstanceStruct[] getActivityInstances(long procInstId, String clientContext) throws RemoteException, ServerOperationFailed;

	HistoryStruct[] getProcessHistory(long procInstId, String clientContext) throws RemoteException, ServerOperationFailed;

	DataSetElementStruct[] getProcessAttributes(long procInstId, String clientContext) throws RemoteException, ServerOperationFailed;

	/** Adds the attribute, or replaces the one of the same name. */
	void setProcessAttribute(long procInstId, DataSetElementStruct uda, String clientContext) throws RemoteException, ServerOperationFailed;

	void removeProcessAttribute(long procInstId, String name, String clientContext) throws RemoteException, ServerOperationFailed;

	NameValueStruct[] getAttachments(long procInstId, String clientContext) throws RemoteException, ServerOperationFailed;

	void addAttachment(long procInstId, NameValueStruct attachment, String clientContext) throws RemoteException, ServerOperationFailed;

	WorkItemStruct getWorkItem(long workItemId, String clientContext) throws RemoteException, ServerOperationFailed;

	void acceptWorkItem(long workItemId, String clientContext) throws RemoteException, ServerOperationFailed;

	void declineWorkItem(long workItemId, String clientContext) throws RemoteException, ServerOperationFailed;

	void reassignWorkItem(long workItemId, String[] users, String clientContext) throws RemoteException, ServerOperationFailed;

	/** Completes the work item with one of its choices. */
	void completeWorkItem(long workItemId, String choice, String clientContext) throws RemoteException, ServerOperationFailed;

	/** Starts the named plan as a sub-process of the work item's process; returns the new instance's id. */
	long startSubProcess(long workItemId, String planName, String clientContext) throws RemoteException, ServerOperationFailed;

	/** A file inside one of the folders of the server option DMSRoot. */
	byte[] getDocument(String path, String clientContext) throws RemoteException, ServerOperationFailed;

	/** Writes a file inside a DMSRoot folder, creating missing folders. */
	void putDocument(String path, byte[] content, String clientContext) throws RemoteException, ServerOperationFailed;

	String[] getUsers(String clientContext) throws RemoteException, ServerOperationFailed;

	String[] getGroups(String clientContext) throws RemoteException, ServerOperationFailed;

	String[] getGroupMembers(String group, String clientContext) throws RemoteException, ServerOperationFailed;

	/** command 1 activates, 2 deactivates the node instance of the node definition. */
	void setNodeState(long procInstId, long activityDefinitionId, int command, String clientContext) throws RemoteException, ServerOperationFailed;
}

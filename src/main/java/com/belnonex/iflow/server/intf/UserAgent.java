package com.belnonex.iflow.server.intf;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.server.dataobjects.FilterEnum;
import com.belnonex.iflow.server.dataobjects.IteratorElement;
import com.belnonex.iflow.server.dataobjects.OrderByElement;
import com.belnonex.iflow.server.dataobjects.SelectElement;
import com.belnonex.iflow.server.dataobjects.UdaOrderByElement;
import com.belnonex.iflow.server.dataobjects.UdaSelectElement;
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
}

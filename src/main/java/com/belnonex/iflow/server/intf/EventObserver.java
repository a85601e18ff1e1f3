package com.belnonex.iflow.server.intf;

import com.belnonex.iflow.server.dataobjects.NotificationEvent;

import java.rmi.Remote;
import java.rmi.RemoteException;

/** A client's observer that receives notification events, optionally filtered. */
public interface EventObserver extends Remote
{
	void push(NotificationEvent event) throws RemoteException;
}

package com.belnonex.iflow.server.intf;

import com.belnonex.iflow.server.impl.notificationimpl.NotificationInfo;

import java.rmi.Remote;
import java.rmi.RemoteException;

/** An observer that receives every notification as the server made it. */
public interface NotificationObserver extends Remote
{
	void push(NotificationInfo info) throws RemoteException;
}

package com.belnonex.iflow.server.intf;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;

import java.rmi.Remote;
import java.rmi.RemoteException;

/** The server's login entry in the RMI registry; an admin gets an AdminUserAgent. */
public interface LoginService extends Remote
{
	String NAME = "TWFLoginService";

	UserAgent login(String user, String password) throws RemoteException, ServerOperationFailed;
}

package com.belnonex.iflow.server.impl.notificationimpl;

import java.util.Vector;

/** A queued notification with the observers (NotificationObserverInfo) it goes to. */
public class NotificationEventObject
{
	public NotificationInfo notificationInfo;
	public Vector observerList;

	public NotificationEventObject(NotificationInfo info, Vector observers)
	{
		notificationInfo = info;
		observerList = observers;
	}
}

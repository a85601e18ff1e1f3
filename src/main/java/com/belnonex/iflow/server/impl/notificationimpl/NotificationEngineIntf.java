package com.belnonex.iflow.server.impl.notificationimpl;

/** The notification engine as the notification manager sees it. */
public interface NotificationEngineIntf
{
	void postNotification(NotificationEventObject neo);

	void start();
}

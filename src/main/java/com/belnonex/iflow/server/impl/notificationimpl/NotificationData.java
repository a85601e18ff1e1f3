package com.belnonex.iflow.server.impl.notificationimpl;

import java.io.Serializable;

/** The common part of notification data: class and type codes of the event. */
public class NotificationData implements Serializable
{
	/** False once the engine has started with proactive notification off. */
	public static boolean proactiveNotificationOn = true;

	public int eventClass;
	public int eventType;
}

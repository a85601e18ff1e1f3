package com.belnonex.iflow.server.impl.notificationimpl;

import java.io.Serializable;

/** A notification: its data and the same data serialized for event observers. */
public class NotificationInfo implements Serializable
{
	public NotificationData data;
	public byte[] serializedData;
}

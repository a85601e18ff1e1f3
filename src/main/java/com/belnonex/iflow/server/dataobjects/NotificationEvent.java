package com.belnonex.iflow.server.dataobjects;

import java.io.Serializable;

/** A notification as an event observer receives it; data is the serialized NotificationData. */
public class NotificationEvent implements Serializable
{
	public NotificationClassEnum eventClass;
	public NotificationTypeEnum eventType;
	public byte[] data;
	public long observerId;
}

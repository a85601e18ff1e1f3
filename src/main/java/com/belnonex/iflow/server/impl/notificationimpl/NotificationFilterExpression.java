package com.belnonex.iflow.server.impl.notificationimpl;

import java.io.Serializable;

/** An observer's filter: the named public field of the notification data must equal value. */
public class NotificationFilterExpression implements Serializable
{
	public String fieldName;
	public String value;

	public NotificationFilterExpression(String fieldName, String value)
	{
		this.fieldName = fieldName;
		this.value = value;
	}

	public boolean evaluate(NotificationData data) throws Exception
	{
		return String.valueOf(data.getClass().getField(fieldName).get(data)).equals(value);
	}
}

package com.belnonex.iflow.server.dataobjects;

/** What happened to the object a notification is about. */
public enum NotificationTypeEnum
{
	Create, Update, Delete;

	public int value() { return ordinal(); }

	public static NotificationTypeEnum from_int(int v) { return values()[v]; }
}

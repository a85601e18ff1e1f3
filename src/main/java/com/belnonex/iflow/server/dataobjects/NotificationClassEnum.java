/*
 * Kinds of objects a notification concerns; each kind's number is its declaration position.
 */
package com.belnonex.iflow.server.dataobjects;

/** What a notification is about. */
public enum NotificationClassEnum
{
	ProcessDefinition, ProcessInstance, WorkItem;

	public int value() { return ordinal(); }

	public static NotificationClassEnum from_int(int v) { return values()[v]; }
}

package com.belnonex.iflow.server.impl.timerfactoryimpl;

import java.io.Serializable;

/**
 * A timer of a process instance (a delay node or a due date): when fireTime is reached the timer
 * service runs action. The action is not archived.
 */
public class TimedEvent implements Serializable
{
	public long id;
	public long processInstanceId;
	public long activityInstanceId;
	public int eventType;
	public long fireTime;
	public transient Runnable action;
}

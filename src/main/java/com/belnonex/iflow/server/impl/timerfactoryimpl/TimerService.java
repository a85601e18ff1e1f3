package com.belnonex.iflow.server.impl.timerfactoryimpl;

import com.belnonex.iflow.common.DebugLog;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

/** Holds the pending timed events and runs each one's action when its time comes. */
public class TimerService
{
	private DebugLog dLog = new DebugLog("TimerService");
	private Hashtable events = new Hashtable();
	private Timer timer = new Timer("TimerService", true);
	private long lastId = 0;

	/** Gives the event an id and schedules it; a time already past fires at once. */
	public synchronized long addTimedEvent(TimedEvent te)
	{
		te.id = ++lastId;
		final Long key = Long.valueOf(te.id);
		events.put(key, te);
		timer.schedule(new TimerTask() {
			public void run() {
				TimedEvent due = (TimedEvent)events.remove(key);
				if (due == null)
					return;
				try {
					due.action.run();
				} catch (Exception e) {
					dLog.prnEx(e, "run");
				}
			}
		}, new Date(te.fireTime));
		return te.id;
	}

	/** A removed event does not fire. */
	public void removeTimedEvent(long id)
	{
		events.remove(Long.valueOf(id));
	}

	public Enumeration getAllTimedEvents()
	{
		return events.elements();
	}

	public void stop()
	{
		timer.cancel();
	}
}

package com.belnonex.iflow.server.impl.notificationimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.server.intf.EventObserver;
import com.belnonex.iflow.server.intf.NotificationObserver;

import java.rmi.Remote;
import java.util.Vector;

/**
 * Keeps the registered observers and hands each pushed notification to the engine with them. The
 * engine's dispatchers drop an unreachable observer from this same list.
 */
public class NotificationManager
{
	private DebugLog dLog = new DebugLog("NotificationManager");
	private NotificationEngineIntf engine;
	public Vector observers = new Vector();
	private long lastId = 0;

	public NotificationManager(NotificationEngineIntf engine)
	{
		this.engine = engine;
	}

	public void push(NotificationInfo ni)
	{
		if (DebugLog.TRACE_INF) dLog.prn("push(" + ni.data.eventClass + ", " + ni.data.eventType + ")");
		engine.postNotification(new NotificationEventObject(ni, observers));
	}

	/** An EventObserver becomes type 1 with the filters; any other observer gets every notification. */
	public synchronized long addObserver(Remote obs, NotificationFilterExpression[] filters)
	{
		NotificationObserverInfo oi = new NotificationObserverInfo();
		oi.observerId = ++lastId;
		if (obs instanceof EventObserver) {
			oi.observerType = 1;
			oi.eventObserver = (EventObserver)obs;
			for (int i = 0; filters != null && i < filters.length; i++)
				oi.notificationFilterList.addElement(filters[i]);
		} else {
			oi.observerType = 2;
			oi.observer = (NotificationObserver)obs;
		}
		observers.addElement(oi);
		return oi.observerId;
	}
}

package com.belnonex.iflow.server.impl.notificationimpl;

import com.belnonex.iflow.server.intf.EventObserver;
import com.belnonex.iflow.server.intf.NotificationObserver;

import java.util.Vector;

/**
 * A registered observer. Type 1 is an EventObserver (eventObserver) that gets NotificationEvents
 * passing its filters (NotificationFilterExpression); any other type is a NotificationObserver.
 */
public class NotificationObserverInfo
{
	public int observerType;
	public long observerId;
	public NotificationObserver observer;
	public EventObserver eventObserver;
	public Vector notificationFilterList = new Vector();
}

/*
 * Buffers notification events in a queue that postNotification fills and that dispatcher threads,
 * started by start, empty. start creates one NotificationEventDispatcher per configured thread and
 * passes each its index into the NotifyStart and NotifyEnd counter arrays. When proactive
 * notification is off in SystemEnvironment, posted events are dropped, no threads start, and the
 * counter arrays stay null.
 */
package com.belnonex.iflow.server.impl.notificationimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.Queue;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.server.impl.common.ServerEnvServices;

import java.io.Serializable;

public class NotificationEngine implements NotificationEngineIntf, Serializable{

  	DebugLog dLog;
   
  	/**
  	 * Every dispatcher thread takes events from this one queue.
  	 */
  	public Queue notificationObjectQueue;
        
    	/**
    	 * Indexed by dispatcher number; a dispatcher raises its slot here when it takes an event
    	 * and its slot in NotifyEnd after it has notified the observers.
    	 */
    	public int[] NotifyStart;
       
    	public int[] NotifyEnd;
                
	/**
	 * Transient, so it is not written out when the engine is serialized.
	 */
	public transient ServerEnvServices svcs;
        
	private long memorySummaryNest = 0;
        
	public void postNotification (NotificationEventObject neo)
	{
		if (DebugLog.TRACE_INF)
		  	dLog.prn ("postNotification()");

		// events are dropped when proactive notification is turned off
                if (!SystemEnvironment.vTWFServerProactiveNotification )
        	{
			return;
	        }
		
		notificationObjectQueue.append (neo);
	}
	
  	public NotificationEngine( ServerEnvServices svcs) throws ServerOperationFailed
  	{

  		this.dLog = new DebugLog ("NotificationEngine");

  		if (DebugLog.TRACE_INF)
		    	dLog.prn ("NotificationEngine()");

		this.notificationObjectQueue = new Queue();

        	this.svcs = svcs;
  	}
  
  
  	public void start() 
  	{
		// if proactive notification is turned off, we do not start any notification dispatcher threads.
 	 	if (!SystemEnvironment.vTWFServerProactiveNotification)
		{
			// Also switches off the flag in NotificationData, so the off state reaches code that
			// reads it there.
			NotificationData.proactiveNotificationOn = false; // switch off proactive notification
			if (DebugLog.TRACE_INF)
				dLog.prn ("Proactive Notification turned off, not starting Notification Dispatcher threads");
			return;
		}   // if proactive notification is turned on, we start the configured number of dispatcher threads
		
		// Both arrays are made before any thread starts, so each dispatcher index has a slot; a
		// count of 0 gives empty arrays and no threads.
		NotifyStart = new int [SystemEnvironment.vTWFServerNotificationDispatcherThreads];
		
		NotifyEnd = new int [SystemEnvironment.vTWFServerNotificationDispatcherThreads];
		
		for (int i =0; i < SystemEnvironment.vTWFServerNotificationDispatcherThreads ; i++)
		{
			if (DebugLog.TRACE_INF)
				dLog.prn ("Creating Notification Dispatcher Thread #" + i );
	
			// The dispatcher is itself a Thread, but here it is passed as the Runnable of a new
			// Thread, so its run executes on that new thread.
			Thread dispatcherThread = new Thread (new NotificationEventDispatcher(this, i));
	
			dispatcherThread.start();
		}
  	}
  
  	
}

package com.belnonex.iflow.server.impl.notificationimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.Queue;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.server.dataobjects.NotificationClassEnum;
import com.belnonex.iflow.server.dataobjects.NotificationEvent;
import com.belnonex.iflow.server.dataobjects.NotificationTypeEnum;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.rmi.ConnectException;
import java.rmi.ConnectIOException;
import java.rmi.NoSuchObjectException;
import java.rmi.UnmarshalException;
import java.util.Vector;

/**
 * Endless consumer of the engine's shared queue; each event is pushed to every observer on its
 * list.
 */
public class NotificationEventDispatcher extends Thread{

	public NotificationEngine _nEngine;

	private DebugLog dLog;
	
	private int threadNumber = 0;
	
	/**
	 * thread must be below the configured dispatcher count, since it indexes NotifyStart and
	 * NotifyEnd.
	 */
	public NotificationEventDispatcher(NotificationEngine nEngine, int thread) 
	{		
    
	        this.dLog = new DebugLog ("NotificationEventDispatcher");
	    
	        if (DebugLog.TRACE_INF)
	          	dLog.prn ("NotificationEventDispatcher()");
		
		_nEngine = nEngine;
		
		threadNumber = thread;
	}
	
	public void run () 
	{
		if (DebugLog.TRACE_INF)
		  	dLog.prn ("run()"); 
		  	
		Queue notificationObjectQueue = this._nEngine.notificationObjectQueue;
                            
        	NotificationEventObject neo = null;
                                		
		NotificationInfo evt = null;
		// The loop never exits. The outer catch keeps one bad event from ending the thread.
		while(true)
		{
			try
			{

				neo = (NotificationEventObject) notificationObjectQueue.remove();   // take the notification event object from the queue
					
				evt = neo.notificationInfo;

                		// Each thread writes only its own slot, so the counters are not shared
                		// between threads.
                		this._nEngine.NotifyStart[threadNumber]++;
                		
                		// Working from a copy lets unreachable observers be removed from
                		// observerList without shifting the observers still to be visited.
                		NotificationObserverInfo[] obInfo = new NotificationObserverInfo[neo.observerList.size()];
                		
                		neo.observerList.copyInto(obInfo); //copy the elements of the vector into an array
				
				for (int i = 0; i < obInfo.length; i++)	// serially notify all observers in the vector for this event
				{
					try {
						NotificationObserverInfo oi = obInfo[i];		// get the observer referenced by index i
						
						try
						{
							// Null slots are skipped.
							if (oi != null)
							{          
						        // The type here refers to the type of the Notification Client
                                                if (oi.observerType == 1)
                                                {
                                                    //construct the NotificationEvent object from NotificationInfo
                                                    NotificationEvent ne = new NotificationEvent();
                                                    // For observer type 1, the class and type codes
                                                    // become enums and the payload is forwarded still
                                                    // serialized. Other types receive the
                                                    // NotificationInfo itself.
                                                    ne.eventClass = NotificationClassEnum.from_int(evt.data.eventClass);
                                                    ne.eventType = NotificationTypeEnum.from_int(evt.data.eventType);
                                                    ne.data = evt.serializedData;
                                                    ne.observerId = oi.observerId;
                                                    //check if oi has filters set
                                                    if(oi.notificationFilterList.isEmpty())
                                                    {
                                                        //no filters, pass on all notifications
                                                        oi.eventObserver.push(ne);
                                                    }
                                                    else //evaluate filters before passing the notification on
                                                    {
                                                        // A filtered observer receives the event only when
                                                        // evaluateFilter returns true.
                                                        if(evaluateFilter(ne, oi.notificationFilterList)) 
                                                        {
                                                            oi.eventObserver.push(ne);
                                                        }
                                                    }
                                                }
                                                else
                                                {
                                                    oi.observer.push (evt);
                                                }
							}
							// Observers that can no longer be reached are removed from the observer list.
						}	catch (java.rmi.NoSuchObjectException e)
							{
								// These four RMI failures mark the observer as gone. It is logged
								// under 10525 and dropped from this event's observerList. oi is
								// non-null here, because null slots never push.
								ServerOperationFailed sof = new ServerOperationFailed(10525);
								sof.setParam(0, oi.observerId);
								sof.setParam (1, "has not requested notification");
								dLog.prn (1, sof);
								neo.observerList.removeElement(oi);	// remove the observer from the vector list
							} catch (java.rmi.ConnectException e)
								{
									ServerOperationFailed sof = new ServerOperationFailed(10525, e);
									sof.setParam(0, oi.observerId);
									sof.setParam (1, "has apparently logged off");
									dLog.prn (1, sof);
									neo.observerList.removeElement(oi);	// remove the observer from the vector list
								} catch (java.rmi.ConnectIOException e)
									{
										ServerOperationFailed sof = new ServerOperationFailed(10525, e);
										sof.setParam(0, oi.observerId);
										sof.setParam (1, "has apparently logged off");
										dLog.prn (1, sof);
										neo.observerList.removeElement(oi);	// remove the observer from the vector list
									} catch (java.rmi.UnmarshalException e)
										{
											ServerOperationFailed sof = new ServerOperationFailed(10525, e);
											sof.setParam(0, oi.observerId);
											sof.setParam (1, "has apparently logged off");
											dLog.prn (1, sof);
											neo.observerList.removeElement(oi);	// remove the observer from the vector list
										}
				} catch (Exception e)
				  {
						// Any other failure with one observer is logged, and the loop moves on to
						// the next observer.
						dLog.prn (0, 11011);
						dLog.prnEx (e, "run");
				  }
				}

				// Not reached when the outer catch fires, so NotifyStart then stays ahead of
				// NotifyEnd for this thread.
				this._nEngine.NotifyEnd[threadNumber]++;
			} catch (Exception e)
			  {
					dLog.prn (0, 11011);
					dLog.prnEx (e, "run");
			  }	
			
		} // while true
	}  // run method ends here

        //Evaluates the event against the given filters; it passes only when
        //every filter in the list accepts it
        private boolean evaluateFilter(NotificationEvent ne, Vector notificationFilterList)
        {
            // On any exception, the result of the last filter that completed is returned, or false
            // if none did; a rejecting filter ends the evaluation.
            boolean accepted = false;
            NotificationData data = null;
                    
            //first of all deserialise notification data into local objects
            try
            {
                // The payload is deserialized again for every filtered observer of the event.
                ByteArrayInputStream bais = new ByteArrayInputStream(ne.data);
                ObjectInputStream ois = new ObjectInputStream(bais);
                data = (NotificationData)ois.readObject();
                
                //check if any filters exist
                if(notificationFilterList != null )
                {
                    int size = notificationFilterList.size();

                    //loop through all the filters
                    for(int i=0; i<size; i++)
                    {
                        NotificationFilterExpression nfe = (NotificationFilterExpression)notificationFilterList.elementAt(i);
                                                           
                        // The first filter that rejects the event decides the outcome.
                        accepted = nfe.evaluate(data);
                        if (!accepted)
                            break;
                        
                    }

                }
               
                            
                
            }    
            catch (Exception e)
            {
                dLog.prn (0, 10547);
		dLog.prnEx (e, "evaluateFilter"); 
            }
            
            return accepted;
        }
                 
  
}

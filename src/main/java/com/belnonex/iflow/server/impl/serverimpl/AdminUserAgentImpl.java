/*
 * Carries out administrator operations on top of UserAgentImpl: logging clients out, unlocking and
 * deleting process definitions and instances, archiving them as XML, reading archives back,
 * rebuilding definitions from XML and creating new definition versions. Database work opens a
 * DbConnection from ServerEnvServices.dbAdapter, releases it on success and, on failure, releases
 * it again and rethrows a ServerOperationFailed, keeping an existing one as is or wrapping the
 * cause with a numeric code. The three version-creating methods are synchronized and run in one
 * transaction that is rolled back on error. They and createProcDefFromXML pass the structure
 * through changeIds so that nested definitions get fresh database ids before it is stored.
 * archiveClosedProcInst and the batch archivers all go through the private four-argument
 * archiveProcInst, which stores the XML and may then delete the instance.
 */
package com.belnonex.iflow.server.impl.serverimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.server.archiving.ArchivedProcInstStruct;
import com.belnonex.iflow.common.server.archiving.ProcessDefinition;
import com.belnonex.iflow.common.server.archiving.ProcessInstance;
import com.belnonex.iflow.common.server.privatedata.PrivateDataException;
import com.belnonex.iflow.dbadapter.dataobjects.ArchivedProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArchivedProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionVersionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.intf.DbConnection;
import com.belnonex.iflow.server.dataobjects.FilterEnum;
import com.belnonex.iflow.server.dataobjects.HistoryEventCodeEnum;
import com.belnonex.iflow.server.dataobjects.IteratorElement;
import com.belnonex.iflow.server.dataobjects.NotificationClassEnum;
import com.belnonex.iflow.server.dataobjects.NotificationTypeEnum;
import com.belnonex.iflow.server.dataobjects.OrderByElement;
import com.belnonex.iflow.server.dataobjects.ProcessDefinitionStatesEnum;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceStatesEnum;
import com.belnonex.iflow.server.dataobjects.SelectElement;
import com.belnonex.iflow.server.dataobjects.TWFElementTypeEnum;
import com.belnonex.iflow.server.dataobjects.UdaOrderByElement;
import com.belnonex.iflow.server.dataobjects.UdaSelectElement;
import com.belnonex.iflow.server.dataobjects.UserAgentInfo;
import com.belnonex.iflow.server.impl.TransportFactory;
import com.belnonex.iflow.server.impl.common.ServerEnvServices;
import com.belnonex.iflow.server.impl.common.SrvrUtils;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationInfo;
import com.belnonex.iflow.server.impl.notificationimpl.PDNotificationData;
import com.belnonex.iflow.server.impl.timerfactoryimpl.TimedEvent;
import com.belnonex.iflow.server.intf.AdminUserAgent;
import com.belnonex.iflow.server.intf.TWFElementIterator;
import com.belnonex.iflow.server.intf.TWFProcessDefinition;
import com.belnonex.iflow.server.intf.TWFProcessInstance;
import com.belnonex.iflow.server.intf.UserAgent;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Concrete class for AdminUserAgent 
 */

public class AdminUserAgentImpl extends UserAgentImpl implements AdminUserAgent {

    /**
     * C'tor
     *
     * @param     : name
     *            : password
     *            : svcs
     *            : clientId : Identifies the client
     */
    public AdminUserAgentImpl(String name, String password,ServerEnvServices svcs, long clientId) {
        // Hands the credentials, services and client id to UserAgentImpl, then assigns dLog a
        // logger tagged AdminUserAgentImpl so that every message from this class carries that
        // name.
        super(name,password, svcs, clientId);
        dLog = new DebugLog("AdminUserAgentImpl");
    }

    /**
     * No-argument c'tor
     */
    public AdminUserAgentImpl() {}

    public void startup(String clientContext) throws RemoteException, ServerOperationFailed {
        // This is just a dummy implementation
    }

    public void shutdown(String clientContext) throws RemoteException, ServerOperationFailed { 
        // This is just a dummy implementation
    }

    /**
     * Looks up the client by id and calls logout on it. If the lookup returns null, the call does
     * nothing and reports no error.
     */
    public void forceLogout(long clientId, String clientContext) throws RemoteException, ServerOperationFailed {

        if (DebugLog.TRACE_INF) dLog.prn("forceLogout" + clientId);
        try {
            UserAgent ua = svcs.au.getClient(clientId);

            if( ua != null ){
    	        // Make Sure that logout from UserAgentImpl is called.
    	        ua.logout();
            }
        } catch (Exception ex) {
            ServerOperationFailed sof = new ServerOperationFailed(10408,ex);
            dLog.prn(0,"forceLogout: " + sof.getMessage());
            // The wrapper is built and logged before this check, so the log always shows the 10408
            // message even when the caller receives the original ServerOperationFailed unchanged.
            if (ex instanceof ServerOperationFailed) throw (ServerOperationFailed)ex;
            throw sof;
        }
    }

    /**
     * Builds one UserAgentInfo per key of the table returned by svcs.au.getAllUserAgents, parsing
     * each key's text as the client id and reading the user name from the agent stored under it.
     */
    public UserAgentInfo[] getAllUserAgents(String clientContext) throws RemoteException, ServerOperationFailed {

        if (DebugLog.TRACE_INF) dLog.prn("getAllUserAgents()");
        int i=0;
        Hashtable agents = svcs.au.getAllUserAgents();
        Enumeration enumeration = agents.keys();
        // The array is sized from the table before iterating and filled in enumeration order, so a
        // table with 3 keys fills entries 0 to 2.
        UserAgentInfo[] uaInfo = new UserAgentInfo[agents.size()];
        for (;enumeration.hasMoreElements();) {
            Object obj = enumeration.nextElement();
            if (!obj.equals(null)) {
                 // The key's toString must be a decimal number. Otherwise Long.parseLong throws
                 // NumberFormatException, which is not caught in this method.
                 long cid = Long.parseLong(obj.toString());
                 UserAgentInfo info = new UserAgentInfo();
                 info.clientId = cid;
                 // The agent is fetched again using the id's decimal string form, so key 42 is
                 // looked up as the string "42".
                 UserAgent ua = (UserAgent)agents.get((new Long(cid)).toString()); 
                 info.userName = ua.getUserName();
                 uaInfo[i] = info;
                 i++;
            }
        }
        if(uaInfo == null)
        {
          ServerOperationFailed sof = new ServerOperationFailed(10429,"uaInfo.userName: " + uaInfo[i-1].userName + " not found");
          dLog.prn(0,"getAllUserAgents: " + sof.getMessage());
          throw sof;
        }
        return uaInfo; 
    }

    /**
     * Logs out every client in the table except the one whose id is taken from this agent's own
     * context, so the administrator issuing the call stays connected.
     */
    public void deleteAllUserAgents(String clientContext) throws RemoteException, ServerOperationFailed {

        if (DebugLog.TRACE_INF) dLog.prn("deleteAllUserAgents()");

        Hashtable agents = svcs.au.getAllUserAgents();
        Enumeration enumeration = agents.keys();
        // The admin id comes from super._clientContext, the context this agent was created with,
        // and the string is parsed as a long.
        long adminId = Long.parseLong(SrvrUtils.getClientIDFromContext(super._clientContext));
        for (;enumeration.hasMoreElements();) {
            Object obj = enumeration.nextElement();
            if (!obj.equals(null)) {

                long cid = Long.parseLong(obj.toString());

                // The try sits inside the loop but rethrows, so the first failing logout ends the
                // whole call and clients later in the enumeration stay logged in.
                try {
                    // log out every client except the calling admin
                    if (cid != adminId) {
                        UserAgent ua = svcs.au.getClient(cid);
                        if (ua != null)
                            ua.logout();
                    }
                } catch (Exception ex) {
                    ServerOperationFailed sof = new ServerOperationFailed(10408,ex);
                    dLog.prn(0,"deleteAllUserAgents: " + sof.getMessage());
                    if (ex instanceof ServerOperationFailed) throw (ServerOperationFailed)ex;
                    throw sof;
                }
            }
        }
    }

    /**
     * Fetches the definition through svcs.lc, passing this agent, and unlocks it for enactment. A
     * lookup failure is reported with code 10002 and procDefId as parameter 0.
     */
    public void unlockProcessDefinition(long procDefId, String clientContext) throws RemoteException, ServerOperationFailed {
        if (DebugLog.TRACE_INF) dLog.prn("unlockProcessDefinition(procDefId = " + procDefId + " )");

        TWFProcessDefinition procDef = null;
        try {
            procDef = (TWFProcessDefinition)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessDefinitionElement, procDefId, this);
        } catch (Exception ex) {
            ServerOperationFailed sof = new ServerOperationFailed(10002,ex);
            sof.setParam(0, procDefId);
            dLog.prn(0,"unlockProcessDefinition: " + sof.getMessage());
            if (ex instanceof ServerOperationFailed) throw (ServerOperationFailed)ex;
            throw sof;
        }

        // This call is outside the try, so an exception from unlockForEnactment reaches the caller
        // without being wrapped or logged.
        procDef.unlockForEnactment();
    }

    /**
     * Same steps as unlockProcessDefinition but for an instance. A lookup failure uses code 10114
     * and sets no parameter.
     */
    public void unlockProcessInstance(long procInstId, String clientContext) throws RemoteException, ServerOperationFailed {
        if (DebugLog.TRACE_INF) dLog.prn("unlockProcessInstance(procInstId = " + procInstId + " )");

        TWFProcessInstance procInst = null;
        try {
            procInst = (TWFProcessInstance)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, procInstId, this);
        } catch (Exception ex) {
            ServerOperationFailed sof = new ServerOperationFailed(10114,ex);
            dLog.prn(0,"unlockProcessInstance: " + sof.getMessage());
            if (ex instanceof ServerOperationFailed) throw (ServerOperationFailed)ex;
            throw sof;
        }

        procInst.unlockForEnactment();
    }

    /**
     * Deletes a definition according to its stored state. Draft and Private definitions are
     * removed from the database along with their closed instances, but only when no active
     * instance exists. Any other state except Deleted is only switched to Deleted. Both branches
     * then drop the element from svcs.lc.
     */
    public void deleteProcessDefinition(long procDefId, String clientContext) throws RemoteException, ServerOperationFailed {
        if (DebugLog.TRACE_INF) dLog.prn("deleteProcessDefinition(procDefId = " + procDefId + " )");
        DbConnection dbConn = null;
        try{
            dbConn = ServerEnvServices.dbAdapter.getConnection();
            ProcessDefinitionStruct procDefStruct = dbConn.getProcessDefinition(procDefId);
            int curState = procDefStruct.state;

            // Deleting an id a second time fails with 10418 instead of succeeding quietly.
            if( curState == ProcessDefinitionStatesEnum.Deleted.value()){

              throw new ServerOperationFailed(10418,"ProcessDefinition "+procDefId+ ", is already in deleted state");

            }
            // Only this branch removes rows. With, for example, 2 running instances, the call
            // fails with 10420, with the label as parameter 0 and the text "2" as parameter 1, and
            // nothing is deleted.
            if ((curState == ProcessDefinitionStatesEnum.Draft.value()) || (curState == ProcessDefinitionStatesEnum.Private.value())) {
              // delete if active instances do not exist.
             int activeProcCount = getActiveProcessesCount(procDefId, dbConn);
             if(activeProcCount != 0)
             {
		        ServerOperationFailed sof = new ServerOperationFailed(10420);
		        sof.setParam(0, procDefStruct.label);
			   sof.setParam(1, Integer.toString(activeProcCount));
		        throw sof;
             }

             // delete closed instances also
	      long[] closedProcInstIds =  getClosedProcessIds( procDefId, null, dbConn );
	      // Closed instances are deleted one by one before the definition row, each with its
	      // stored ProcessInstanceStruct. The loop stops at the first failure, which the outer
	      // catch then logs and rethrows.
	      for( int i = 0;i<closedProcInstIds.length;i++){
                ProcessInstanceStruct procInstStruct = dbConn.getProcessInstance(closedProcInstIds[i]);
                deleteProcessInstance(closedProcInstIds[i], procInstStruct, _clientContext);

              }
               // delete from the database
                 dbConn.deleteProcessDefinition(procDefId);
                   // publish notification to delete
                  NotificationInfo ni = new NotificationInfo();
                  // The Delete notification is built only in the Draft/Private branch, after the
                  // row is deleted. It carries the id, label and owner both as an object and as a
                  // serialized byte array.
                  PDNotificationData nd = new PDNotificationData();
                  nd.eventType = NotificationTypeEnum.Delete.value();
                  nd.eventClass = NotificationClassEnum.ProcessDefinition.value();
                  nd.procDefId = procDefId;
                  nd.procDefLabel = procDefStruct.label;
                  nd.procDefOwner = procDefStruct.owner;
                  ni.data = nd;
                  ni.serializedData = PDNotificationData.convertToByteArray(nd);
                  svcs.nm.push(ni);
            }
            else{
                 // For all other states only change the state to deleted
                 setProcDefState(procDefId, ProcessDefinitionStatesEnum.Deleted.value());
            }
	       // remove from the local cache if exists
               svcs.lc.removeTWFElement(TWFElementTypeEnum.ProcessDefinitionElement, procDefId);

	       // dbConn is set to null right after release so that the catch below, which releases
	       // only a non-null connection, does not release it a second time.
	       ServerEnvServices.dbAdapter.releaseConnection(dbConn);
              dbConn = null;
	}
	catch (Exception e) {
	    // A failure while releasing in cleanup is only logged, so the caller sees the original
	    // failure. Causes that are not ServerOperationFailed become code 10406 with the cause's
	    // text.
	    try{
		if( dbConn !=null){
		     ServerEnvServices.dbAdapter.releaseConnection(dbConn);
		}
		dbConn = null;
	    }catch(DbOperationFailed db) {
		dLog.prn(0, "deleteProcessDefinition: "+db);
	    }
	    dLog.prn(0,"deleteProcessDefinition: "+e);
	    if (e instanceof ServerOperationFailed)
		    throw (ServerOperationFailed)e;
	    throw new ServerOperationFailed(10406,"deleteProcessDefinition: " + e);	
	    }
	    
    }

    /**
     * Serializes a definition to XML, stores it as an archived definition and, when deleteFromDb
     * is set, deletes or retires the original. It refuses while active instances exist and returns
     * the stored XML.
     */
    public String archiveProcDef(long processDefinitionId, boolean deleteFromDb,String clientContext) throws RemoteException, ServerOperationFailed {
        if (DebugLog.TRACE_INF) dLog.prn("archiveProcDef(processDefinitionId = " + processDefinitionId +
                                             " deleteFromDb = " + deleteFromDb + " )");

        DbConnection dbConn = null;
        ArchivedProcessDefinitionStruct apds = null;
	try{


            // The third lookup argument is the agent that svcs.au.getUserAgentFromContext returns
            // for _clientContext, whereas the unlock methods pass this.
            TWFProcessDefinition procDef = (TWFProcessDefinition)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessDefinitionElement, processDefinitionId, svcs.au.getUserAgentFromContext(_clientContext));

	      ProcessDefinitionStruct pds = procDef.getAllDetails(_clientContext);
	      apds = new ArchivedProcessDefinitionStruct();

	      apds.id = pds.processDefinitionId;
	      apds.label = pds.label;

	      dbConn = ServerEnvServices.dbAdapter.getConnection();

              // The active-instance check runs before anything is written, so a refused call
              // creates no archive row.
              int activeProcCount = getActiveProcessesCount(processDefinitionId, dbConn);
 	       if(activeProcCount > 0)
             {
		        ServerOperationFailed sof = new ServerOperationFailed(10420);
		        sof.setParam(0, pds.label);
			 sof.setParam(1, Integer.toString(activeProcCount));
		        throw sof;
             }

                apds.xmlString = ProcessDefinition.convertToXML(pds);

	      // The archive row is created before any deletion is attempted.
	      dbConn.createArchivedProcessDefinition(apds);

		// Draft and Private definitions go through the full deleteProcessDefinition path. Published
		// and Obsoleted ones are only marked Deleted. Any other state is archived but left untouched.
		if(deleteFromDb) {
			 //delete the ProcessDefinition from database
		  	if(pds.state == ProcessDefinitionStatesEnum.Draft.value() || pds.state == ProcessDefinitionStatesEnum.Private.value())
		  	{
		      	// deleteProcessDefinition opens its own connection, repeats the active-instance
		      	// check, deletes closed instances and removes the element from svcs.lc. The
		      	// Obsoleted/Published path below only calls setProcDefState.
		      	deleteProcessDefinition(processDefinitionId,_clientContext);
		  	}
			 //for Obsoleted and Published only change the state
		        if(pds.state == ProcessDefinitionStatesEnum.Obsoleted.value() || pds.state == ProcessDefinitionStatesEnum.Published.value())
			 {
		             setProcDefState(processDefinitionId,ProcessDefinitionStatesEnum.Deleted.value());
			 }
		 }
	 
	      ServerEnvServices.dbAdapter.releaseConnection(dbConn);
             dbConn = null;
        }
        catch (Exception e) {
            try{
			  if(dbConn!=null)
	      	     ServerEnvServices.dbAdapter.releaseConnection(dbConn);
		      dbConn = null;
               }
               catch(DbOperationFailed db) {
		      dLog.prn(0, "archiveProcDef: "+db);
               }
            dLog.prn(0, "archiveProcDef: "+e);
            if (e instanceof ServerOperationFailed) {
                throw (ServerOperationFailed)e;
            }
            throw new ServerOperationFailed(10530,"archiveProcDef: " + e);
        }          

        // Every failure above is rethrown, so apds is set when this line is reached. The returned
        // text is the same string that was stored.
        return apds.xmlString;
    }

    /**
     * Archives the ids in array order and returns the same array it received. The first failure
     * stops the loop, so earlier ids are already archived, and deleted if requested, while later
     * ones are not processed.
     */
    public long[] archiveMultipleProcDefs(long[] procDefIdArray, boolean deleteFromDb,String clientContext) throws RemoteException, ServerOperationFailed {
        if (DebugLog.TRACE_INF) dLog.prn("archiveMultipleProcDefs(deleteFromDb = " + deleteFromDb + " )");

	 for(int i = 0 ; i < procDefIdArray.length ; i++) {
             archiveProcDef(procDefIdArray[i], deleteFromDb, _clientContext);
	 }

        return procDefIdArray;
    }

    /**
     * Builds the archive XML for one instance from its details, its history rows, the timed events
     * whose processInstanceId matches and its definition, and returns it. This overload writes no
     * archive row and deletes nothing, unlike the private four-argument one.
     */
    public String archiveProcInst(long processInstanceId, boolean deleteFromDb,String clientContext) throws RemoteException, ServerOperationFailed {
        if (DebugLog.TRACE_INF) dLog.prn("archiveProcInst(processInstanceId = " + processInstanceId + " deleteFromDb = " + deleteFromDb + " )");

        TWFProcessInstance procInst;
        try {
            // Unlike unlockProcessInstance, the lookup passes null rather than this as the agent
            // argument.
            procInst = (TWFProcessInstance)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, processInstanceId, null);
        } catch (Exception ex) {
            ServerOperationFailed sof = new ServerOperationFailed(10114,ex);
            dLog.prn(0,"archiveProcInst: " + sof.getMessage());
            if (ex instanceof ServerOperationFailed) throw (ServerOperationFailed)ex;
            throw sof;
        }

	// getAllDetails is called outside any try, so its exceptions propagate exactly as thrown.
	ProcessInstanceStruct pis = procInst.getAllDetails(_clientContext);
	 
        HistoryStruct[] historySet = null;
        
       DbConnection dbConn = null;
        try {
          dbConn = ServerEnvServices.dbAdapter.getConnection();
          // The connection is held only for the history read and is released before the timed
          // events are gathered and the XML is built.
          historySet = dbConn.getProcessHistory(processInstanceId);  
          ServerEnvServices.dbAdapter.releaseConnection(dbConn);
        }
        catch(DbOperationFailed db) {
          try {
                 ServerEnvServices.dbAdapter.releaseConnection(dbConn);
          }
          catch(DbOperationFailed ex) {
		   dLog.prn(0, "archiveProcInst: "+ex);
          }
          ServerOperationFailed sof = new ServerOperationFailed(10531,db);
          dLog.prn(0,"archiveProcInst: " + sof.getMessage());
          throw sof;

          }        
        
        Vector unHandledTimerEventsVect = new Vector();
        // Scans all events from svcs.te.getAllTimedEvents and keeps those for this instance. For
        // example, events for instances 5, 7 and 5, archived for id 5, give a two-element array. A
        // null enumeration gives an empty array.
        Enumeration allTimedEvents = svcs.te.getAllTimedEvents();
        if (allTimedEvents != null) {
            while (allTimedEvents.hasMoreElements()) {
                TimedEvent tEvt = (TimedEvent)allTimedEvents.nextElement();
                if (tEvt.processInstanceId == processInstanceId)
                    unHandledTimerEventsVect.addElement(tEvt);
            }
        }
        TimedEvent[] unHandledTimerEventsArray = new TimedEvent[unHandledTimerEventsVect.size()];  
        unHandledTimerEventsVect.copyInto(unHandledTimerEventsArray);
        
            TWFProcessDefinition procDef = procInst.getProcessDefinition(_clientContext);
      	     ProcessDefinitionStruct pds = procDef.getAllDetails(_clientContext);

          // The definition details are bundled with the instance, history and timed events so that
          // the XML carries them together.
          ArchivedProcInstStruct api = new ArchivedProcInstStruct(pis, pds, historySet, unHandledTimerEventsArray);

          try {
                // XML conversion failures (PrivateDataException) are reported as 10532.
                return ProcessInstance.convertToXML(api);
          }
          catch(PrivateDataException pde) {
             ServerOperationFailed sof = new ServerOperationFailed(10532,pde);
             dLog.prn(0,"archiveProcInst: " + sof.getMessage());
             throw sof;
          } 
     }


    /**
     * Delegates with closed set to true, so the private overload checks the state and stores the
     * XML. It passes _clientContext, this agent's own context.
     */
    public String archiveClosedProcInst(long processInstanceId,boolean deleteFromDb,String clientContext) throws RemoteException, ServerOperationFailed {
           if (DebugLog.TRACE_INF) dLog.prn("archiveClosedProcInst(processInstanceId = " + processInstanceId + " deleteFromDb = " 
                                            + deleteFromDb + " )");

           return archiveProcInst(processInstanceId,deleteFromDb,true,_clientContext);
     }

	    
    /**
     * Passes closed as false, so instances in any state are archived. Ids are processed in order
     * and the first failure stops the remaining ones.
     */
    public long[] archiveMultipleProcInsts(long[] procInstIdArray, boolean deleteFromDb,String clientContext) throws RemoteException, ServerOperationFailed{
        if (DebugLog.TRACE_INF) dLog.prn("archiveMultipleProcInsts(deleteFromDb = " + deleteFromDb + " )");

	 for(int i = 0 ; i < procInstIdArray.length ; i++) {
	        archiveProcInst(procInstIdArray[i], deleteFromDb, false,_clientContext);
	 }
	    
        return procInstIdArray;
   }


   /**
    * Passes closed as true, so one instance that is not Completed, Terminated or Aborted ends the
    * batch with 10539. Ids before it have already been archived, and deleted if requested.
    */
   public long[] archiveMultipleClosedProcInsts(long[] procInstIdArray, boolean deleteFromDb,String clientContext) throws RemoteException, ServerOperationFailed {
        if (DebugLog.TRACE_INF) dLog.prn("archiveMultipleClosedProcInsts(deleteFromDb = " + deleteFromDb + " )");

	 for(int i = 0 ; i < procInstIdArray.length ; i++) {
           archiveProcInst(procInstIdArray[i], deleteFromDb, true,_clientContext);
	 }

     return procInstIdArray;
   }

   /**
    * Collects the closed instances in a date range through an iterator and archives each one as it
    * is read. It returns their ids in the order they were archived.
    */
   public long[] archiveClosedProcInstsByDateRange(long startDate, long endDate, boolean deleteFromDb,String clientContext) throws  RemoteException, ServerOperationFailed {
        if (DebugLog.TRACE_INF) dLog.prn("archiveMultipleClosedProcInsts(startDate = " + new Date(startDate).toString() + "endDate = " + 
                               new Date(endDate).toString() + "deleteFromDb = " + deleteFromDb + " )");
        TWFElementIterator iter = null;
        Vector procInstIdVect = new Vector(); 
        try {
            // startDate and endDate are millisecond timestamps wrapped in Date objects for the
            // filter. A failure to open the list is reported with code 10428.
            iter = openList(FilterEnum.AllClosedProcessesForDateRange, new Date(startDate), new Date(endDate));
        } catch (Exception ex) {
            ServerOperationFailed sof = new ServerOperationFailed(10428,ex);
            dLog.prn(0,"archiveClosedProcInstsByDateRange: " + sof.getMessage());
            if (ex instanceof ServerOperationFailed) throw (ServerOperationFailed)ex;
            throw sof;
        }

        try {

          // Batches of up to 1000 are requested until an empty batch comes back. For example, an
          // iterator yielding 1000, 1000 and 500 elements is read in three batches and ends on the
          // fourth, empty one.
          long MAXFETCH = 1000;
          IteratorElement[] elems = iter.getNextN(MAXFETCH);
          while (elems.length > 0)
          {
             for(int i=0; i<elems.length; i++) {
              // The first value of each iterator element is taken as the process instance id.
              Long procInstId = new Long(elems[i].values[0].value);
              procInstIdVect.addElement(procInstId);          
              // The filter already selects closed instances, and closed set to false skips the
              // separate state check in archiveProcInst.
              archiveProcInst(procInstId.longValue(), deleteFromDb, false,_clientContext);
             }
             elems = iter.getNextN(MAXFETCH);
          }
        } catch (Exception ex) {
            // Iteration and archiving failures that are not already ServerOperationFailed are
            // wrapped with code 10001. No id array is returned in that case.
            ServerOperationFailed sof = new ServerOperationFailed(10001,ex);
            dLog.prn(0,"archiveClosedProcInstsByDateRange: " + sof.getMessage());
            if (ex instanceof ServerOperationFailed) throw (ServerOperationFailed)ex;
            throw sof;
        }
	
	    // The Long objects collected in the Vector are copied into a primitive long array of the
	    // same length and order.
	    long[] procInstIdArray = new long[procInstIdVect.size()];
	     for(int j = 0; j < procInstIdArray.length; j++) {
	        procInstIdArray[j] = ((Long)procInstIdVect.elementAt(j)).longValue();
	    }
        return procInstIdArray;
   }


  /**
   * Reads the stored archive row for the definition id and returns its XML text. Database errors
   * become code 10533.
   */
  public String getArchivedProcDef(long processDefinitionId,String clientContext) throws RemoteException, ServerOperationFailed{
	 if (DebugLog.TRACE_INF) dLog.prn("getArchivedProcDef(processDefinitionId = " + processDefinitionId + " )");

       ArchivedProcessDefinitionStruct apds = null;
       DbConnection dbConn = null;
        try {
          dbConn = ServerEnvServices.dbAdapter.getConnection();
          apds = dbConn.getArchivedProcessDefinition(processDefinitionId);  
          ServerEnvServices.dbAdapter.releaseConnection(dbConn);
        }
        catch(DbOperationFailed db) {
          try {
             ServerEnvServices.dbAdapter.releaseConnection(dbConn);
          }
          catch(DbOperationFailed ex){
			dLog.prn(0, "getArchivedProcDef: "+ex);
          }
          ServerOperationFailed sof = new ServerOperationFailed(10533,db);
          dLog.prn(0,"getArchivedProcDef: " + sof.getMessage());
          throw sof;
        }

          return apds.xmlString;
 
    }

  /**
   * Reads the stored archive row for the instance id and returns its XML text. Database errors
   * become code 10534.
   */
  public String getArchivedProcInst(long processInstanceId,String clientContext) throws RemoteException, ServerOperationFailed{
    if (DebugLog.TRACE_INF) dLog.prn("getArchivedProcInst(processInstanceId = " + processInstanceId + " )");

  ArchivedProcessInstanceStruct apis = null;
  DbConnection dbConn = null;

		try {
          dbConn = ServerEnvServices.dbAdapter.getConnection();
          apis = dbConn.getArchivedProcessInstance(processInstanceId);  
          ServerEnvServices.dbAdapter.releaseConnection(dbConn);
        }
        catch(DbOperationFailed db) {
          try {
                     ServerEnvServices.dbAdapter.releaseConnection(dbConn);
          }
          catch(DbOperationFailed ex){
			dLog.prn(0, "getArchivedProcInst: "+ex);
          }
          ServerOperationFailed sof = new ServerOperationFailed(10534,db);
          dLog.prn(0,"getArchivedProcInst: " + sof.getMessage());
          throw sof;
        }

          return apis.xmlString;

   }


   /**
    * Parses the XML with ProcessDefinition.convertFromXML, makes the calling user the owner,
    * assigns fresh ids through changeIds and stores the result with createProcessDefinition,
    * returning that call's result.
    */
   public long createProcDefFromXML(String XMLString,String clientContext) throws RemoteException, ServerOperationFailed {
        if (DebugLog.TRACE_INF) dLog.prn("createProcDefFromXML()");

        ProcessDefinitionStruct pds = null;

        try {
           // A parse failure is reported as 10537 before any id is allocated.
           pds = ProcessDefinition.convertFromXML(XMLString);
        }
        catch(PrivateDataException e) {
           ServerOperationFailed sof = new ServerOperationFailed(10537,e);
           dLog.prn(0,"createProcDefFromXML: " + sof.getMessage());
           throw sof;
        }
        try
        {
        	// The owner recorded in the XML is overwritten with this agent's userName.
        	pds.owner = userName;
            	// changeIds must run before createProcessDefinition so that the stored definition
            	// and its children use ids from the object id factory rather than the ids in the
            	// XML.
            	pds = changeIds(pds);
                return createProcessDefinition(pds, _clientContext);
        }
        catch (Exception ex) {
            ServerOperationFailed sof = new ServerOperationFailed(10033,ex);
            dLog.prn(0,"createProcDefFromXML: " + sof.getMessage());
            if (ex instanceof ServerOperationFailed) throw (ServerOperationFailed)ex;
            throw sof;
        }

     }

	/**
	 * Only parses the XML and returns the instance struct it contains. Nothing is written to the
	 * database here, and parse failures become 10538.
	 */
	public ProcessInstanceStruct createProcInstFromXML(String XMLString,String clientContext) throws RemoteException, ServerOperationFailed {
		if (DebugLog.TRACE_INF) dLog.prn("createProcInstFromXML()");

        try {
           return ProcessInstance.convertFromXML(XMLString).getProcessInstanceStruct();
        }
        catch (PrivateDataException e) {
          ServerOperationFailed sof = new ServerOperationFailed(10538,e);
          dLog.prn(0,"createProcInstFromXML: " + sof.getMessage());
          throw sof;
        }

	}

     public void publishProcessDefinition(long procDefId, String clientContext) throws RemoteException, ServerOperationFailed {
        // Sets the state directly to Published. The current state is not checked and no trace line
        // is written here.
        setProcDefState(procDefId, ProcessDefinitionStatesEnum.Published.value());
     }

     public void obsoleteProcessDefinition(long processDefinitionId,String clientContext) throws RemoteException, ServerOperationFailed  {	
        // Sets the state directly to Obsoleted through setProcDefState, with no check of the
        // current state here.
        setProcDefState(processDefinitionId, ProcessDefinitionStatesEnum.Obsoleted.value());
     }

    /**
     * Creates a new major version of the named definition by copying its latest version. It reads
     * the version row, loads the latest definition, bumps the major number, assigns fresh ids,
     * stores the copy as Draft and records it as latest, all within one transaction. synchronized
     * serializes such calls only on this agent object.
     */
    public synchronized long createProcDefVersionForName( String procDefName, String versionComment,String clientContext)
                                                  throws RemoteException, ServerOperationFailed {
        if (DebugLog.TRACE_INF) dLog.prn("createProcDefVersionForName()");

        boolean    rollback = false;
        long       processDefinitionId = -1;
        int        majorVersion = 0;
        int        minorVersion = 0;
        long       baseProcDefId = -1;
        String     parentVersion=null;
        DbConnection dbConn = null;
        ProcessDefinitionStruct procDefStruct=null;
        ProcessDefinitionVersionStruct procDefVerStruct=null;

        try{
            dbConn = ServerEnvServices.dbAdapter.getConnection();
            dbConn.beginTransaction();
            rollback=true;

            // get details of base version
            procDefVerStruct = dbConn.getProcessDefinitionVersionStruct(procDefName);
            // The version row supplies the id of the latest definition, which is then loaded
            // through svcs.lc as the base to copy.
            baseProcDefId = procDefVerStruct.latestProcessDefinitionId;
           
          TWFProcessDefinition basePD = (TWFProcessDefinition)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessDefinitionElement, baseProcDefId, this);
	   procDefStruct = basePD.getAllDetails(_clientContext);

            // create version by incrementing major version and setting parent version as
            // major.minor of base version.
            majorVersion = procDefVerStruct.latestMajorVersion;
            minorVersion = procDefVerStruct.latestMinorVersion;
            // If the latest version is 2.3, parentVersion becomes "2.3" and the copy becomes 3.3.
            // The minor number is carried over unchanged.
            parentVersion = majorVersion + "." + minorVersion;
            majorVersion++;

            // The id is reset here and then replaced with a newly allocated one by changeIds.
            procDefStruct.processDefinitionId  = -1;
            procDefStruct.majorVersion         = majorVersion;  
            procDefStruct.minorVersion         = minorVersion;
            procDefStruct.parentVersion        = parentVersion;
            procDefStruct.versionComment       = versionComment;
            procDefStruct.creationTime         = (new Date()).getTime();

            procDefStruct = changeIds(procDefStruct);

            // The copy is created in Draft state and keeps the base definition's owner, not the
            // calling administrator.
            TWFProcessDefinition newProcDef = TransportFactory.createProcessDefinition(procDefStruct, ProcessDefinitionStatesEnum.Draft.value(),_clientContext,0,procDefStruct.owner);
	     // newPds holds the id that was actually stored. That id becomes latestProcessDefinitionId
	     // and the return value.
	     ProcessDefinitionStruct newPds = newProcDef.getAllDetails();

            // Update Information for latest version 
            procDefVerStruct.latestMajorVersion = majorVersion;
            procDefVerStruct.latestProcessDefinitionId = newPds.processDefinitionId;
            
            createOrUpdateProcessDefinitionVersion(dbConn, procDefVerStruct, procDefName);

            // The commit comes before the release and clears the rollback flag, so a later failure
            // does not roll back committed work.
            dbConn.commitTransaction();
            rollback = false;
            ServerEnvServices.dbAdapter.releaseConnection(dbConn);
            dbConn = null;

            processDefinitionId = newPds.processDefinitionId;
        }
        catch(Exception ex){
            // The rollback is attempted only while the flag is set, and the connection is released
            // in a finally block even if the rollback throws. Every failure, including a
            // ServerOperationFailed, is wrapped as a new 10422.
            try {
                   try {
                   if (rollback)
			dbConn.rollbackTransaction();
                   } finally {
				if (dbConn != null)
				ServerEnvServices.dbAdapter.releaseConnection(dbConn);
                   }
            }
            catch (DbOperationFailed db) {
			dLog.prn(0, "createProcDefVersionForName: "+db);
            }
            ServerOperationFailed sof = new ServerOperationFailed(10422,ex);
            dLog.prn(0,"createProcDefVersionForName: " + sof.getMessage());
            throw sof;
        }

        return processDefinitionId;
   }

    /**
     * Like createProcDefVersionForName, but the definition copied is the one with the given
     * parentVersion rather than the latest. The new major number is still one above the latest.
     */
    public synchronized long createProcDefVersion( String procDefName, String versionComment, String parentVersion,String clientContext)
                                                  throws RemoteException, ServerOperationFailed {
        if (DebugLog.TRACE_INF) dLog.prn("createProcDefVersion()");

        boolean    rollback = false;
        long       processDefinitionId = -1;
        int        majorVersion = 0;
        int        minorVersion = 0;
        DbConnection dbConn = null;
        ProcessDefinitionStruct procDefStruct=null;
        ProcessDefinitionVersionStruct procDefVerStruct=null;

        try{
            // parentVersion is split at the first dot. "2.5" gives major 2 and minor 5, while "4"
            // gives major 4 and minor 0. A non-numeric part throws NumberFormatException before
            // any connection is opened, and the catch wraps it as 10422.
            int parentMajorVersion = 1;
            int parentMinorVersion = 0;
            int idot = parentVersion.indexOf(".");
            if(idot<0) {
                parentMajorVersion = new Integer( parentVersion ).intValue();
            } else {
                parentMajorVersion = new Integer( parentVersion.substring(0,idot) ).intValue();
                parentMinorVersion = new Integer( parentVersion.substring(idot+1) ).intValue();
            }

            dbConn = ServerEnvServices.dbAdapter.getConnection();
            dbConn.beginTransaction();
            rollback=true;

            // get details of base version
            procDefStruct = dbConn.getProcessDefinitionForVersion(procDefName, parentMajorVersion, parentMinorVersion);
            procDefVerStruct = dbConn.getProcessDefinitionVersionStruct(procDefName);

            // create version by incrementing major version and setting parent version
            majorVersion = procDefVerStruct.latestMajorVersion+1;
            minorVersion = procDefVerStruct.latestMinorVersion;

            procDefStruct.processDefinitionId  = -1;
            procDefStruct.majorVersion         = majorVersion;
            procDefStruct.minorVersion         = minorVersion;
            procDefStruct.versionComment       = versionComment;
            procDefStruct.parentVersion        = parentVersion;
            procDefStruct.creationTime         = (new Date()).getTime();

            procDefStruct = changeIds(procDefStruct);

            TWFProcessDefinition newProcDef = TransportFactory.createProcessDefinition(procDefStruct, ProcessDefinitionStatesEnum.Draft.value(),_clientContext,0,procDefStruct.owner);
            ProcessDefinitionStruct newPds = newProcDef.getAllDetails();

            procDefVerStruct.latestMajorVersion = majorVersion;
            procDefVerStruct.latestProcessDefinitionId = newPds.processDefinitionId;

            createOrUpdateProcessDefinitionVersion(dbConn, procDefVerStruct, procDefName);
            dbConn.commitTransaction();
            rollback = false;
            ServerEnvServices.dbAdapter.releaseConnection(dbConn);
            dbConn = null;

            processDefinitionId = newPds.processDefinitionId;
        }
        catch(Exception ex){
            try {
				try {
				if (rollback)
				dbConn.rollbackTransaction();
				} finally {
					if (dbConn != null)
					ServerEnvServices.dbAdapter.releaseConnection(dbConn);
				}
            }
            catch (DbOperationFailed db) {
			dLog.prn(0, "createProcDefVersion: "+db);
            }
            ServerOperationFailed sof = new ServerOperationFailed(10422,ex);
            dLog.prn(0,"createProcDefVersion: " + sof.getMessage());
            throw sof;
        }
 
        return processDefinitionId;
    }

   /**
    * Stores a caller-supplied definition as the next major version of the named definition. The
    * passed struct is modified in place: its label becomes procDefName, and its id and version
    * fields are overwritten before changeIds assigns fresh ids.
    */
   public synchronized long createProcDefVersionFromProcDef(String procDefName, String versionComment,
                                          ProcessDefinitionStruct parentProcDef,String clientContext)
                                          throws RemoteException, ServerOperationFailed {
        if (DebugLog.TRACE_INF) dLog.prn("createProcDefVersionFromProcDef()");

        boolean    rollback = false;
        long       processDefinitionId = -1;
        int        majorVersion = 0;
        int        minorVersion = 0;
        String     parentVersion=null;
        DbConnection dbConn = null;
        ProcessDefinitionVersionStruct procDefVerStruct=null;

        try{
            dbConn = ServerEnvServices.dbAdapter.getConnection();
            dbConn.beginTransaction();
            rollback=true;

            // get details of base version
            procDefVerStruct = dbConn.getProcessDefinitionVersionStruct(procDefName);

            // create baseversion
            majorVersion = procDefVerStruct.latestMajorVersion + 1;
            minorVersion = procDefVerStruct.latestMinorVersion;
            parentVersion = "";

            parentProcDef.label = procDefName;
            parentProcDef.processDefinitionId  = -1;
            parentProcDef.majorVersion         = majorVersion;
            parentProcDef.minorVersion         = minorVersion;
            parentProcDef.parentVersion        = parentVersion;
            parentProcDef.versionComment       = versionComment;
            parentProcDef.creationTime         = (new Date()).getTime();

            parentProcDef = changeIds(parentProcDef);

            TWFProcessDefinition newProcDef = TransportFactory.createProcessDefinition(parentProcDef, ProcessDefinitionStatesEnum.Draft.value(),_clientContext,0,parentProcDef.owner);
            ProcessDefinitionStruct newPds = newProcDef.getAllDetails();

            procDefVerStruct.latestMajorVersion = majorVersion;
            procDefVerStruct.latestProcessDefinitionId = newPds.processDefinitionId;

            createOrUpdateProcessDefinitionVersion(dbConn, procDefVerStruct, procDefName);
            dbConn.commitTransaction();
            rollback = false;
            ServerEnvServices.dbAdapter.releaseConnection(dbConn);
            dbConn = null;

            processDefinitionId = newPds.processDefinitionId;
        }
        catch(Exception ex){
        try {
		try {
		if (rollback)
		    dbConn.rollbackTransaction();
		} finally {
		    if (dbConn != null)
			ServerEnvServices.dbAdapter.releaseConnection(dbConn);
		}
        }
        catch (DbOperationFailed db) {
		dLog.prn(0, "createProcDefVersionFromProcDef: "+db);
        }
        ServerOperationFailed sof = new ServerOperationFailed(10422,ex);
        dLog.prn(0,"createProcDefVersionFromProcDef: " + sof.getMessage());
        throw sof;
        }

        return processDefinitionId;
}

    /**
     * Chooses between insert and update by first reading the version row for the name. A
     * successful read leads to an update. A DbOperationFailed with code 10002 leads to an insert.
     * Any other code fails with 10424. The same connection is used, so the write belongs to the
     * caller's open transaction.
     */
    private void createOrUpdateProcessDefinitionVersion(DbConnection dbcon, ProcessDefinitionVersionStruct procDefVerStruct, String procDefName)
        throws RemoteException, ServerOperationFailed {

        boolean bCreateNew = false;

	try{
          try {
              dbcon.getProcessDefinitionVersionStruct(procDefName);
          }  
          catch (DbOperationFailed e) {
	       if( e.getErrorCode() != 10002 ){
                      ServerOperationFailed sof = new ServerOperationFailed(10424, e);
                      dLog.prn(0,"createOrUpdateProcessDefinitionVersion: " + sof.getMessage());
                      // The 10424 failure is thrown from inside the outer try, whose catch accepts
                      // only DbOperationFailed, so it reaches the caller unchanged.
                      throw sof;
	       }
		bCreateNew = true;
		if (DebugLog.TRACE_INF) {dLog.prn("No version information for ProcessDefinition with name : " + procDefName);};
          }

          if(bCreateNew)
             dbcon.createProcessDefinitionVersion(procDefVerStruct, procDefName);
          else
             dbcon.updateProcessDefinitionVersion(procDefVerStruct, procDefName);
        }
        catch (DbOperationFailed db) {
           // Failures of the insert or update themselves are reported as 10425.
           ServerOperationFailed sof = new ServerOperationFailed(10425, db);
           dLog.prn(0,"createOrUpdateProcessDefinitionVersion: " + sof.getMessage());
           throw sof;
        }
    }

    public long openListCompositeFilter(FilterEnum filterId,
                                        SelectElement[] listFieldFilters,
                                        UdaSelectElement[] udaFilters,
                                        OrderByElement[] listFieldSortOrder,
                                        UdaOrderByElement[] udaSortOrder,
                                        String clientContext) throws RemoteException,
            ServerOperationFailed {
        if (DebugLog.
                TRACE_INF) dLog.prn("openListCompositeFilter(" +
                                    filterId.value() + ", " + clientContext + ")");
        // Every branch passes super._clientContext to the superclass. The clientContext argument
        // appears only in the trace message.
        long twfIterId = -1;
        // the user's own active and closed lists are replaced by the lists of all processes
        switch (filterId) {
        case MyActiveProcesses:
            twfIterId = super.openListCompositeFilter(FilterEnum.AllActiveProcesses,
                    listFieldFilters,
                    udaFilters, listFieldSortOrder, udaSortOrder,
                    super._clientContext);
            break;
        case MyClosedProcesses:
            twfIterId = super.openListCompositeFilter(FilterEnum.AllClosedProcesses,
                    listFieldFilters,
                    udaFilters, listFieldSortOrder, udaSortOrder,
                    super._clientContext);
            break;
        default:
            twfIterId = super.openListCompositeFilter(filterId,
                                                      listFieldFilters,
                                                      udaFilters,
                                                      listFieldSortOrder,
                                                      udaSortOrder,
                                                      super._clientContext);
        }
        return twfIterId;
    }

    /**
     * Loads the instance through svcs.lc and delegates the change to it. The instance call takes
     * newAssignee before currentAssignee, the reverse of this method's parameter order. Failures
     * become 10506.
     */
    public void reassign(String clientContext, String currentAssignee, String newAssignee, long procInstId, long activityInstanceId, boolean changeOwner) throws ServerOperationFailed {
       if (DebugLog.TRACE_INF) dLog.prn("reassign");
        TWFProcessInstance procInst = null;
        try {
            procInst = (TWFProcessInstance)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, procInstId, this);
            procInst.reassign(_clientContext,activityInstanceId,newAssignee,currentAssignee,changeOwner);
        } catch (Exception e) {
            ServerOperationFailed sof = new ServerOperationFailed(10506,e);
            dLog.prn(0, "reassign: " + sof.getMessage());
            if (e instanceof ServerOperationFailed) throw (ServerOperationFailed)e;
            throw sof;
        }

    }

    public void resetUsersList() throws RemoteException, ServerOperationFailed {
        if (DebugLog.TRACE_INF) dLog.prn("resetUsersList()");
	try{
            // Passes this agent's client id. A failure is wrapped without a code and, unlike most
            // methods here, is not logged.
            svcs.ddFramework.resetUsersList(getClientId());
	 }
	 catch (Exception ex) {
            ServerOperationFailed sof = new ServerOperationFailed(ex);
			if (ex instanceof ServerOperationFailed) throw (ServerOperationFailed)ex;
			throw sof;
        }

    }

    public void recoverEvents(String serverName) throws RemoteException, ServerOperationFailed {

    }

    public void resetGroupsList() throws RemoteException, ServerOperationFailed {
        if (DebugLog.TRACE_INF) dLog.prn("resetGroupsList()");
     	try {
            // Failures are rethrown or wrapped without a code and, as in resetUsersList, nothing
            // is logged.
            svcs.dirSession.resetGroupsList();
       	}
        catch (Exception ex) {
            ServerOperationFailed sof = new ServerOperationFailed(ex);
            if (ex instanceof ServerOperationFailed) throw (ServerOperationFailed)ex;
            throw sof;
        }
    }

/**
 * Builds the archive XML for one instance, stores it, and deletes the instance only when
 * deleteFromDb is set. When closed is true, only Completed, Aborted and Terminated instances are
 * accepted; any other state fails with 10539, giving "label(id)" and the state name.
 */
private String archiveProcInst(long processInstanceId, boolean deleteFromDb, boolean closed,String clientContext) throws RemoteException, ServerOperationFailed {
        if (DebugLog.TRACE_INF) dLog.prn("archiveProcInst(processInstanceId = " + processInstanceId +" closed = " + closed +  " deleteFromDb = " + deleteFromDb + " )");
        TWFProcessInstance procInst;

        try {
            // As in the public overload, the lookup passes null as the agent argument.
            procInst = (TWFProcessInstance)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, processInstanceId, null);
        } catch (Exception ex) {
            ServerOperationFailed sof = new ServerOperationFailed(10114,ex);
            dLog.prn(0,"archiveProcInst: " + sof.getMessage());
            if (ex instanceof ServerOperationFailed) throw (ServerOperationFailed)ex;
            throw sof;
        }

	ProcessInstanceStruct pis = procInst.getAllDetails(_clientContext);

        // Copies the identifying fields of the instance into the archive row. timeCompleted is
        // filled from the history below and xmlString after conversion.
        ArchivedProcessInstanceStruct apis = new ArchivedProcessInstanceStruct();
       
        apis.id = pis.processInstanceId;
        apis.processDefinitionId = pis.processDefinitionId;
        apis.timeCreated = pis.createdTime;
        apis.label = pis.label;

        if( closed ){
            // The state is read from the live element through getState, not from pis. For label
            // Order and id 17 the failure message begins "Order(17) state : " followed by the
            // state enum's text.
            int procInstState = procInst.getState();
            if(procInstState != ProcessInstanceStatesEnum.Completed.value() &&
                            procInstState != ProcessInstanceStatesEnum.Terminated.value() &&
                            procInstState != ProcessInstanceStatesEnum.Aborted.value() ) {
                String name = pis.label+"("+pis.processInstanceId+")";
                dLog.prn(0,"archiveProcInst: " + name + " is not closed, state : " +
                                 ProcessInstanceStatesEnum.from_int(procInstState).toString() );
                throw new ServerOperationFailed(10539,
                                name + " state : " +
                                ProcessInstanceStatesEnum.from_int(procInstState).toString() );			
            }            
        }
	     
        HistoryStruct[] historySet = null;
 
      DbConnection dbConn = null;
        try {
          dbConn = ServerEnvServices.dbAdapter.getConnection();
          historySet = dbConn.getProcessHistory(processInstanceId);  
          ServerEnvServices.dbAdapter.releaseConnection(dbConn);
        }
        catch(DbOperationFailed db) {
          try {
                     ServerEnvServices.dbAdapter.releaseConnection(dbConn);
          }
          catch(DbOperationFailed ex){
			dLog.prn(0, "archiveProcInst: "+ex);
          }
          ServerOperationFailed sof = new ServerOperationFailed(10531,db);
          dLog.prn(0,"archiveProcInst: " + sof.getMessage());
          throw sof;
        }

        // Only handled history rows count, and each one overwrites timeCompleted: an Exit row sets
        // it to that row's timestamp, and any other handled row sets it to 0. If the last handled
        // row is an Exit at 5000, the result is 5000. If that Exit is followed by a handled
        // non-Exit row, the result is 0.
        for( int i=0; i<historySet.length; i++ ) {

          if( historySet[i].isHandled == 1 ) {

            if( historySet[i].eventCode == HistoryEventCodeEnum.Exit.value() ) {
                 apis.timeCompleted = historySet[i].timestamp;
            } else {
                apis.timeCompleted = 0l;
            }            
          }
         
        }        
        
        Vector unHandledTimerEventsVect = new Vector();
        // Every timed event of this instance known to the timer service is copied into the
        // archive. An absent enumeration yields an empty array.
        Enumeration allTimedEvents = svcs.te.getAllTimedEvents();
        if (allTimedEvents != null) {
            while (allTimedEvents.hasMoreElements()) {
                TimedEvent tEvt = (TimedEvent)allTimedEvents.nextElement();
                if (tEvt.processInstanceId == processInstanceId)
                    unHandledTimerEventsVect.addElement(tEvt);
            }
        }
        TimedEvent[] unHandledTimerEventsArray = new TimedEvent[unHandledTimerEventsVect.size()];  
        unHandledTimerEventsVect.copyInto(unHandledTimerEventsArray);
        
            TWFProcessDefinition procDef = procInst.getProcessDefinition(_clientContext);
              ProcessDefinitionStruct pds = procDef.getAllDetails(_clientContext);

          ArchivedProcInstStruct api = new ArchivedProcInstStruct(pis, pds, historySet, unHandledTimerEventsArray);

          try {
                // A conversion failure here is reported as 10532 before anything is written to the
                // archive table.
                apis.xmlString = ProcessInstance.convertToXML(api);
          }
          catch(PrivateDataException pde) {
             ServerOperationFailed sof = new ServerOperationFailed(10532,pde);
             dLog.prn(0,"archiveProcInst: " + sof.getMessage());
             throw sof;
          } 
	
		
	  // The insert is tried first, and any DbOperationFailed from it is taken to mean the archive
	  // already exists and is turned into an update. Archiving the same id again therefore
	  // replaces the stored XML.
	  try
          {
            boolean updateArchive = false;
            dbConn = ServerEnvServices.dbAdapter.getConnection();
                
            try {
              dbConn.createArchivedProcessInstance(apis);
            }
            catch(DbOperationFailed nf) {
              if (DebugLog.TRACE_INF)
			dLog.prn("Process Instance archive already exists for id = " + apis.id);
              updateArchive = true;
            }
            if (updateArchive) {
              dbConn.updateArchivedProcessInstance(apis);
            }
              ServerEnvServices.dbAdapter.releaseConnection(dbConn);
          }
          catch(DbOperationFailed db) {
                 try {
                       ServerEnvServices.dbAdapter.releaseConnection(dbConn);
                 }
                 catch(DbOperationFailed ex) {
    		      dLog.prn(0, "archiveProcInst: "+ex);
                 }  
               // Failures of the update or of the connection itself share code 10532 with XML
               // conversion failures.
               ServerOperationFailed sof = new ServerOperationFailed(10532,db);
               dLog.prn(0,"archiveProcInst: " + sof.getMessage());
               throw sof;
          }
		
        // The instance is deleted only after its archive has been written, using the pis read at
        // the start.
        if( deleteFromDb ){
            //delete the Process Instance from database
           deleteProcessInstance(processInstanceId,pis,_clientContext);
        }

    return apis.xmlString;
    }

 /*
   *  To check for the occurrence of ' " ' and '\' in the 
   *  string passed as parameter and insert an Extra ESC at that point
  */

    private String insertESC(String scriptString) {
        StringBuffer strBuffer = new StringBuffer(scriptString);
        int len = strBuffer.length();
        // Puts a backslash before every double quote and every backslash. After each insert both i
        // and len are advanced, so the loop steps past the added character and still reaches the
        // moved end. For example, a"b becomes a\"b and a\b becomes a\\b.
        for (int i = 0; i < len; i++) {
            if (strBuffer.charAt(i) == '"') {
                strBuffer.insert(i, '\\');
                len += 1;
                i += 1;
            }
            if (strBuffer.charAt(i) == '\\') {
                strBuffer.insert(i, '\\');
                len += 1;
                i += 1;
            }
        }
        String script = "";
        // Each line, split on newline, is then followed by a backslash and a newline. x, newline,
        // y therefore becomes x\ and y\ on separate lines. Empty lines are dropped because
        // StringTokenizer skips adjacent delimiters, and the last line also gets the continuation.
        StringTokenizer st = new StringTokenizer(strBuffer.toString(), "\n");
        if (st.countTokens() > 0) {
            while(st.hasMoreTokens()) {
                script = script + st.nextToken() + "\\\n";
            }
            return script;
        }
        // Reached only when the text contains no characters other than newlines. It is returned
        // after the quoting step, with no continuations added.
        script = strBuffer.toString();
        return script;
    }

    /**
     * Gives a definition and each element it holds new ids from the object id factory, rewires the
     * arrow endpoints to the new activity ids and returns the same struct object it was given.
     */
    private ProcessDefinitionStruct changeIds(ProcessDefinitionStruct procDefStruct) throws RemoteException, ServerOperationFailed{
        try
        {
            ObjectIDFactory dbObjectIDFactory = svcs.getObjectIDFactory();//obtaining the factory object
            procDefStruct.processDefinitionId = dbObjectIDFactory.getDBObjectID(DbObjectTypeEnum.ProcessDefinition);        
            if(procDefStruct.dataset != null)
                procDefStruct.dataset.definitionId = procDefStruct.processDefinitionId;
            // Arrow endpoints are negated first to mark them as old ids. A newly assigned positive
            // id can then never be mistaken for an old one during matching.
            for(int j = 0; j <procDefStruct.arrowDefinitions.length; j++)
            {            
                procDefStruct.arrowDefinitions[j].srcActivityDefinitionId = -procDefStruct.arrowDefinitions[j].srcActivityDefinitionId;
                procDefStruct.arrowDefinitions[j].targetActivityDefinitionId = -procDefStruct.arrowDefinitions[j].targetActivityDefinitionId;
            }
            for(int i = 0; i < procDefStruct.activityDefinitions.length; i++)
            {
                long clientAssignedId = procDefStruct.activityDefinitions[i].activityDefinitionId;
                procDefStruct.activityDefinitions[i].activityDefinitionId = dbObjectIDFactory.getDBObjectID(DbObjectTypeEnum.ActivityDefinition);
                procDefStruct.activityDefinitions[i].processDefinitionId=procDefStruct.processDefinitionId;
                if(procDefStruct.activityDefinitions[i].dataset != null)
                    procDefStruct.activityDefinitions[i].dataset.definitionId = procDefStruct.activityDefinitions[i].activityDefinitionId;
                for(int j = 0; j < procDefStruct.arrowDefinitions.length; j++ )
                {
                         // For example, an arrow from 7 to 9 first becomes -7 to -9. When activity
                         // 7 is given id 1001 the source becomes 1001, and when activity 9 is
                         // given 1002 the target becomes 1002. An endpoint with no matching
                         // activity stays negative.
                         if(procDefStruct.arrowDefinitions[j].srcActivityDefinitionId == -clientAssignedId)
                            procDefStruct.arrowDefinitions[j].srcActivityDefinitionId = procDefStruct.activityDefinitions[i].activityDefinitionId;
                         if(procDefStruct.arrowDefinitions[j].targetActivityDefinitionId == -clientAssignedId)
                             procDefStruct.arrowDefinitions[j].targetActivityDefinitionId = procDefStruct.activityDefinitions[i].activityDefinitionId;
                }// for j
	                   
                for (int k =0; k < procDefStruct.activityDefinitions[i].triggerDefinitions.length ; k++)
                {
                    // Activity-level triggers get ids of type ActivityTimer, the same type used
                    // for activity timers below.
                    procDefStruct.activityDefinitions[i].triggerDefinitions[k].id = dbObjectIDFactory.getDBObjectID(DbObjectTypeEnum.ActivityTimer);
                    procDefStruct.activityDefinitions[i].triggerDefinitions[k].processDefinitionId=procDefStruct.processDefinitionId;
                    procDefStruct.activityDefinitions[i].triggerDefinitions[k].activityDefinitionId=procDefStruct.activityDefinitions[i].activityDefinitionId;
                }// for k
            }//for i
            for (int j = 0; j < procDefStruct.activityDefinitions.length; j++)
            {
                // Activity timers are renumbered in a second pass over the activities, after every
                // activity already has its new id.
                for (int k = 0; k < procDefStruct.activityDefinitions[j].timerDefinitions.length; k++)
                {
                    procDefStruct.activityDefinitions[j].timerDefinitions[k].timerDefinitionId = dbObjectIDFactory.getDBObjectID(DbObjectTypeEnum.ActivityTimer);
                    procDefStruct.activityDefinitions[j].timerDefinitions[k].activityDefinitionId = procDefStruct.activityDefinitions[j].activityDefinitionId;
                }
            }
            for(int i = 0; i <procDefStruct.arrowDefinitions.length; i++)
            {
                // Arrow ids are replaced only after all endpoints have been rewired, so the
                // endpoint matching above is not affected.
                procDefStruct.arrowDefinitions[i].arrowDefinitionId = dbObjectIDFactory.getDBObjectID(DbObjectTypeEnum.ArrowDefinition);
                procDefStruct.arrowDefinitions[i].processDefinitionId=procDefStruct.processDefinitionId;

            }
            for(int i = 0; i < procDefStruct.timerDefinitions.length; i++)
            {// handling changeID for processdefinition timers
                 // Process-level timers and, in the next loop, process-level triggers both get ids
                 // of type ProcessTimer.
                 procDefStruct.timerDefinitions[i].timerDefinitionId = dbObjectIDFactory.getDBObjectID(DbObjectTypeEnum.ProcessTimer);
                 procDefStruct.timerDefinitions[i].processDefinitionId=procDefStruct.processDefinitionId;
            }

            for (int i =0; i <procDefStruct.triggerDefinitions.length; i++)
            {
                procDefStruct.triggerDefinitions[i].id = dbObjectIDFactory.getDBObjectID(DbObjectTypeEnum.ProcessTimer);
                procDefStruct.triggerDefinitions[i].processDefinitionId=procDefStruct.processDefinitionId;
            }
        }
        catch (Exception e)
        {
            // Any failure, including NullPointerException from a null array, becomes code 10002.
            // Parameter 0 may already be the newly allocated id if the failure came after the
            // first allocation.
            ServerOperationFailed sof = new ServerOperationFailed(10002,e);
	         sof.setParam(0, procDefStruct.processDefinitionId);
             dLog.prn(0, "changeIds: " + sof.getMessage());
	         throw sof;
        }
        return procDefStruct;
    }

}

/*
 * Builds the client model's sessions, plans, process instances, work items, document services,
 * directory services and object lists. Both session factories build a concrete session and pass it
 * through host, which points it at the applet's code base host when there is one. Every other
 * factory method casts the WFSession it is given to WFSessionImpl, so it only accepts sessions
 * made here. Plans, instances and work items are read through that session, and the services made
 * from it keep it for their later calls. A session is set up by host alone, so the caller still
 * has to log in before reading anything.
 */
package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.wfcore.DMSImpl;
import com.belnonex.iflow.model.wfcore.DirectoryServicesImpl;
import com.belnonex.iflow.model.wfcore.PlanImpl;
import com.belnonex.iflow.model.wfcore.ProcessInstanceImpl;
import com.belnonex.iflow.model.wfcore.WFAdminSessionImpl;
import com.belnonex.iflow.model.wfcore.WFObjectListImpl;
import com.belnonex.iflow.model.wfcore.WFSessionImpl;
import com.belnonex.iflow.model.wfcore.WorkItemImpl;

import java.applet.Applet;

/**
 * Creates the client model's objects. A session made for an applet looks for the server on the
 * applet's code base host; one made without an applet (admin tool, web app) on this machine.
 */
public class WFObjectFactory
{
    public static WFSession getWFSession(Applet applet)
    {
        return host(new WFSessionImpl(), applet);
    }

    public static WFAdminSession getWFAdminSession(Applet applet)
    {
        // The cast relies on host returning the very object it was given, which here is a
        // WFAdminSessionImpl.
        return (WFAdminSession)host(new WFAdminSessionImpl(), applet);
    }

    private static WFSession host(WFSessionImpl s, Applet applet)
    {
        // Both factory methods log under the name getWFSession, so an admin session shows up the
        // same way in the log.
        Log.println(2, "WFObjectFactory.getWFSession");
        // The host is set only when there is an applet whose code base has a non-empty host part.
        // In every other case, including a null applet, the session keeps its own default host.
        if (applet != null && applet.getCodeBase() != null && applet.getCodeBase().getHost().length() > 0)
            s.setDefaultHost(applet.getCodeBase().getHost());
        return s;
    }

    /** A new, empty plan. */
    public static Plan getPlan()
    {
        // The null session leaves the new plan bound to no session.
        return new PlanImpl(new ProcessDefinitionStruct(), null);
    }

    public static Plan getPlan(long planId, WFSession session) throws ModelException
    {
        // The plan structure is read through the session before the plan object wraps it, so a
        // read failure surfaces as the ModelException and no plan is built.
        return new PlanImpl(((WFSessionImpl)session).readPlan(planId), (WFSessionImpl)session);
    }

    public static ProcessInstance getProcessInstance(long id, WFSession session) throws ModelException
    {
        return ProcessInstanceImpl.load(id, (WFSessionImpl)session);
    }

    public static WorkItem getWorkItem(long id, WFSession session) throws ModelException
    {
        return WorkItemImpl.load(id, (WFSessionImpl)session);
    }

    /** The DMS of the user logged in to session; documents go through the session's agent. */
    public static DMS getDMS(WFSession session, String user, String password) throws ModelException
    {
        // Only the user name goes on to the DMS; the password argument is not passed.
        return new DMSImpl((WFSessionImpl)session, user);
    }

    public static DocRepository getDocRepository(DMS dms, String root)
    {
        return new DocRepository(dms, root);
    }

    public static DirectoryServices getDirectoryServices(WFSession session, String user, String password)
    {
        // Neither user nor password is passed; the directory services work through the session
        // alone.
        return new DirectoryServicesImpl((WFSessionImpl)session);
    }

    public static WFObjectList getWFObjectList(WFSession session)
    {
        return new WFObjectListImpl((WFSessionImpl)session);
    }
}

/*
 * Extends the user session with plan version administration, allowed only when the logged-in agent
 * is an AdminUserAgent. logIn checks this right after the base login and logs out again if it
 * fails. The admin calls check it again through admin() on each request.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.PlanVersionHistoryElement;
import com.belnonex.iflow.model.workflow.WFAdminSession;
import com.belnonex.iflow.server.intf.AdminUserAgent;

/** An admin's session: its agent is the AdminUserAgent the login returns for an admin. */
public class WFAdminSessionImpl extends WFSessionImpl implements WFAdminSession
{
    private AdminUserAgent admin() throws ModelException
    {
        // A non-admin agent throws ModelException 19667 with the user name.
        if (!(agent() instanceof AdminUserAgent))
            throw new ModelException(19667, getUserName());
        return (AdminUserAgent)agent;
    }

    public void logIn(String u, String password) throws ModelException
    {
        super.logIn(u, password);
        if (!(agent instanceof AdminUserAgent))
        {
            // Logs out before throwing so that no non-admin session stays open.
            logOut();
            throw new ModelException(19667, u);
        }
    }

    /** The versions of the named plan, read through the plan list filtered by name. */
    public PlanVersionHistoryElement[] getPlanVersionHistory(String planName) throws ModelException
    {
        Log.println(2, "WFAdminSessionImpl.getPlanVersionHistory");
        WFObjectListImpl l = new WFObjectListImpl(this);
        l.addFilter(WFObjectListImpl.NAME, "=", planName);
        l.openBatchedList(WFObjectListImpl.PLANS);
        // Integer.MAX_VALUE as batch size asks for every matching plan at once; the list is closed
        // before the results are used.
        Object[] plans = l.getNextBatch(Integer.MAX_VALUE);
        l.closeList();
        PlanVersionHistoryElement[] h = new PlanVersionHistoryElement[plans.length];
        for (int i = 0; i < h.length; i++)
        {
            // Each entry is cast to PlanImpl, and its id, owner, state, version numbers and
            // comment are copied from pds.
            ProcessDefinitionStruct p = ((PlanImpl)plans[i]).pds;
            h[i] = new PlanVersionHistoryElement(p.processDefinitionId, p.owner, p.state, p.majorVersion, p.minorVersion, p.versionComment);
        }
        return h;
    }

    public long createPlanVersion(String planName, String comment, String version) throws ModelException
    {
        Log.println(2, "WFAdminSessionImpl.createPlanVersion");
        // The lambda ignores the agent it is given and calls through admin(), so a non-admin agent
        // fails with 19667.
        return call(10422, (a, x) -> admin().createProcDefVersion(planName, comment, version, x));
    }

    public void publishPlan(long planId) throws ModelException
    {
        act(10417, (a, x) -> admin().publishProcessDefinition(planId, x));
    }

    public void obsoletePlan(long planId) throws ModelException
    {
        act(10417, (a, x) -> admin().obsoleteProcessDefinition(planId, x));
    }
}

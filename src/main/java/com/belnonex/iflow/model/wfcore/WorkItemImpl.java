/*
 * Wraps a WorkItemStruct read from the server. Getters read the cached struct, while each action
 * calls the server through the session and then reloads the struct, so the getters show the state
 * after the action. The sub-process plan name is only held locally until startSubProcess sends it.
 * Equality and hashing go by the work item id alone.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WorkItem;
import com.belnonex.iflow.server.dataobjects.WorkItemStruct;

/** A work item over the server's WorkItemStruct; each action reloads it. */
public class WorkItemImpl implements WorkItem
{
    private final WFSessionImpl session;
    private WorkItemStruct s;
    /**
     * Sent unchanged by startSubProcess, so it stays "" unless setSubProcessPlanName is called
     * first.
     */
    private String subPlan = "";

    private WorkItemImpl(WorkItemStruct s, WFSessionImpl ses)
    {
        this.s = s;
        session = ses;
    }

    public static WorkItem load(long id, WFSessionImpl s) throws ModelException
    {
        // A failed load is reported with code 10512.
        return new WorkItemImpl(s.call(10512, (a, x) -> a.getWorkItem(id, x)), s);
    }

    private void act(String what, long code, WFSessionImpl.Act c) throws ModelException
    {
        Log.println(2, "WorkItemImpl." + what);
        session.act(code, c);
        // Runs only after the action succeeds; if the reload itself fails, the action has already
        // taken effect but s still holds the old state.
        s = session.call(10512, (a, x) -> a.getWorkItem(getId(), x));
    }

    public long getId() { return s.workItemId; }
    public String getName() { return s.name; }
    public int getState() { return s.state; }
    public String getAssignee() { return s.assignee; }
    public String[] getChoices() { return s.choices; }
    public void setSubProcessPlanName(String planName) { subPlan = planName; }

    public ProcessInstance getProcessInstance() throws ModelException
    {
        return ProcessInstanceImpl.load(s.processInstanceId, session);
    }

    public NodeInstance getNodeInstance() throws ModelException
    {
        // Loads the whole process instance on every call just to find one node instance.
        return ((ProcessInstanceImpl)getProcessInstance()).getNodeInstance(s.activityInstanceId);
    }

    public void accept() throws ModelException { act("accept", 10508, (a, x) -> a.acceptWorkItem(getId(), x)); }
    public void decline() throws ModelException { act("decline", 10507, (a, x) -> a.declineWorkItem(getId(), x)); }
    public void reassignTo(String[] users) throws ModelException { act("reassignTo", 10506, (a, x) -> a.reassignWorkItem(getId(), users, x)); }
    public void makeChoice(String choice) throws ModelException { act("makeChoice", 10455, (a, x) -> a.completeWorkItem(getId(), choice, x)); }
    public void startSubProcess() throws ModelException { act("startSubProcess", 10511, (a, x) -> a.startSubProcess(getId(), subPlan, x)); }

    public boolean equals(Object o)
    {
        // Two wrappers of the same work item are equal even when their cached structs differ.
        return o instanceof WorkItemImpl && ((WorkItemImpl)o).getId() == getId();
    }

    public int hashCode()
    {
        // The long id is truncated to its low 32 bits.
        return (int)getId();
    }

    public String toString()
    {
        return s.name;
    }
}

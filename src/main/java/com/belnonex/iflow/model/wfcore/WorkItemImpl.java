package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WorkItem;

/**
 * A work item over the server's work item struct (workItemId, processInstanceId,
 * activityInstanceId, name, assignee, state, choices); each action reloads it.
 */
public class WorkItemImpl implements WorkItem
{
    private final WFSessionImpl session;
    private final long id, processId, activityInstanceId;
    private String name, assignee, subPlan = "";
    private int state;
    private String[] choices;

    private WorkItemImpl(Object s, WFSessionImpl ses) throws ModelException
    {
        session = ses;
        id = WFSessionImpl.num(s, "workItemId");
        processId = WFSessionImpl.num(s, "processInstanceId");
        activityInstanceId = WFSessionImpl.num(s, "activityInstanceId");
        read(s);
    }

    private void read(Object s) throws ModelException
    {
        name = (String)WFSessionImpl.field(s, "name");
        assignee = (String)WFSessionImpl.field(s, "assignee");
        state = (int)WFSessionImpl.num(s, "state");
        choices = (String[])WFSessionImpl.field(s, "choices");
    }

    public static WorkItem load(long id, WFSessionImpl s) throws ModelException
    {
        return new WorkItemImpl(s.call(10512, "getWorkItem", Long.valueOf(id)), s);
    }

    private void act(long code, String method, Object arg) throws ModelException
    {
        Log.println(2, "WorkItemImpl." + method);
        if (arg == null)
            session.call(code, method, Long.valueOf(id));
        else
            session.call(code, method, Long.valueOf(id), arg);
        read(session.call(10512, "getWorkItem", Long.valueOf(id)));
    }

    public long getId() { return id; }
    public String getName() { return name; }
    public int getState() { return state; }
    public String getAssignee() { return assignee; }
    public String[] getChoices() { return choices; }
    public void setSubProcessPlanName(String planName) { subPlan = planName; }

    public ProcessInstance getProcessInstance() throws ModelException
    {
        return ProcessInstanceImpl.load(processId, session);
    }

    public NodeInstance getNodeInstance() throws ModelException
    {
        return ((ProcessInstanceImpl)getProcessInstance()).getNodeInstance(activityInstanceId);
    }

    public void accept() throws ModelException { act(10508, "acceptWorkItem", null); }
    public void decline() throws ModelException { act(10507, "declineWorkItem", null); }
    public void reassignTo(String[] users) throws ModelException { act(10506, "reassignWorkItem", users); }
    public void makeChoice(String choice) throws ModelException { act(10455, "completeWorkItem", choice); }
    public void startSubProcess() throws ModelException { act(10511, "startSubProcess", subPlan); }

    public boolean equals(Object o)
    {
        return o instanceof WorkItemImpl && ((WorkItemImpl)o).id == id;
    }

    public int hashCode()
    {
        return (int)id;
    }

    public String toString()
    {
        return name;
    }
}

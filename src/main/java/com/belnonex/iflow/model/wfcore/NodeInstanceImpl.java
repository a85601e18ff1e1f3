/*
 * Represents an activity of a running process by combining the plan's node definition, whose
 * struct and plan it inherits, with the activity instance read from the server. create looks up
 * the definition in the instance's plan and picks a subclass from its type. The sub-process and
 * chained subclasses load the linked process instance when asked. State changes go to the server
 * through the process's session.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.ActivityNodeInstance;
import com.belnonex.iflow.model.workflow.ChainedProcessNodeInstance;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.SubProcessNodeInstance;
import com.belnonex.iflow.model.workflow.VotingActivityNodeInstance;

import java.util.Date;

/**
 * A node of a running process: the plan's node definition plus the server's activity instance.
 */
public class NodeInstanceImpl extends NodeImpl implements ActivityNodeInstance
{
    private final ProcessInstanceImpl process;
    private final ActivityInstanceStruct ai;

    NodeInstanceImpl(NodeImpl def, ActivityInstanceStruct ai, ProcessInstanceImpl pi)
    {
        // Inherits the definition's struct, so name, scripts and timers come from the plan node;
        // getId is overridden to give the activity instance id, and getNodeId gives the definition
        // id.
        super(def.struct, def.plan);
        process = pi;
        this.ai = ai;
    }

    static NodeInstanceImpl create(ActivityInstanceStruct ai, ProcessInstanceImpl pi) throws ModelException
    {
        // getNode throws ModelException 19661 when the plan has no node with this definition id.
        NodeImpl def = (NodeImpl)pi.getPlan().getNode(ai.activityDefinitionId);
        int t = def.getType();
        if (t == Node.VOTING)
            return new Voting(def, ai, pi);
        if (t == Node.SUBPROCESS || t == Node.SUBPROCESS_URI)
            return new Sub(def, ai, pi);
        return t == Node.CHAINED ? new Chained(def, ai, pi) : new NodeInstanceImpl(def, ai, pi);
    }

    public long getId() { return ai.activityInstanceId; }
    public long getNodeId() { return struct.activityDefinitionId; }
    public int getState() { return ai.state; }
    public ProcessInstance getProcessInstance() { return process; }
    /**
     * A dueDate of zero or less gives null; otherwise it is taken as milliseconds since the epoch,
     * as Date expects.
     */
    public Date getDueDate() { return ai.dueDate > 0 ? new Date(ai.dueDate) : null; }

    public void setState(int command) throws ModelException
    {
        // The node is named by process id and definition id, not instance id; ai is not read
        // again, so getState keeps the earlier value.
        process.session.act(18067, (a, x) -> a.setNodeState(process.getId(), getNodeId(), command, x));
    }

    ProcessInstance linkedProcess() throws ModelException
    {
        // An id of zero or less means no process is linked; otherwise the linked instance is read
        // from the server again on each call.
        if (ai.linkedProcessInstanceId <= 0)
            throw new ModelException(19020);
        return ProcessInstanceImpl.load(ai.linkedProcessInstanceId, process.session);
    }

    /** A running voting activity. */
    static class Voting extends NodeInstanceImpl implements VotingActivityNodeInstance
    {
        Voting(NodeImpl d, ActivityInstanceStruct ai, ProcessInstanceImpl pi) { super(d, ai, pi); }
    }

    /** A running sub-process node. */
    static class Sub extends NodeInstanceImpl implements SubProcessNodeInstance
    {
        Sub(NodeImpl d, ActivityInstanceStruct ai, ProcessInstanceImpl pi) { super(d, ai, pi); }
        public ProcessInstance getSubProcessInstance() throws ModelException { return linkedProcess(); }
    }

    /** A chained-process node of a running process. */
    static class Chained extends NodeInstanceImpl implements ChainedProcessNodeInstance
    {
        Chained(NodeImpl d, ActivityInstanceStruct ai, ProcessInstanceImpl pi) { super(d, ai, pi); }
        public ProcessInstance getChainedProcessInstance() throws ModelException { return linkedProcess(); }
    }
}

/*
 * Wraps one activity definition of a plan as a Node, reading and writing the fields of its
 * ActivityDefinitionStruct in place. The factory create picks a subclass from the activity type,
 * and PlanImpl calls it for every node it wraps. Timers and triggers are arrays inside the struct.
 * Adding one appends to that array with an id taken from the owning PlanImpl, and the wrappers
 * returned write through to the same structs. Moving a node makes the plan recompute all arrow
 * endpoints.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TriggerDefinitionStruct;
import com.belnonex.iflow.model.workflow.ChainedProcessNode;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.SubProcessNode;
import com.belnonex.iflow.model.workflow.TimerDef;
import com.belnonex.iflow.model.workflow.TriggerDef;

/**
 * A plan node over its ActivityDefinitionStruct. The prologue script is the struct's bodyScript;
 * sub- and chained-process nodes name their plan in subProcessDefinitionName.
 */
public class NodeImpl implements Node
{
    /**
     * The struct is the object held in the plan's activityDefinitions array, so every setter
     * writes straight into the plan's data, which isPlanChanged compares and commitEdit sends.
     */
    ActivityDefinitionStruct struct;
    final PlanImpl plan;

    NodeImpl(ActivityDefinitionStruct s, PlanImpl p)
    {
        struct = s;
        plan = p;
    }

    /**
     * SUBPROCESS and SUBPROCESS_URI give Sub, CHAINED gives Chained, and any other type gives the
     * plain node. The class is fixed by the type at wrapping time, so changing activityTypeId
     * later does not change it.
     */
    static NodeImpl create(ActivityDefinitionStruct s, PlanImpl p)
    {
        int t = s.activityTypeId;
        if (t == SUBPROCESS || t == SUBPROCESS_URI)
            return new Sub(s, p);
        return t == CHAINED ? new Chained(s, p) : new NodeImpl(s, p);
    }

    public long getId() { return struct.activityDefinitionId; }
    public int getType() { return struct.activityTypeId; }
    public Plan getPlan() { return plan; }
    public String getName() { return struct.label; }
    public void setName(String n) { struct.label = n; }
    public String getDesc() { return struct.description; }
    public void setDesc(String d) { struct.description = d; }
    public int getX() { return struct.posX; }
    public int getY() { return struct.posY; }
    public String getRole() { return struct.role; }
    public void setRole(String r) { struct.role = r; }
    public String getRoleScript() { return struct.roleScript; }
    public void setRoleScript(String s) { struct.roleScript = s; }
    public String getPrologueScript() { return struct.bodyScript; }
    public void setPrologueScript(String s) { struct.bodyScript = s; }
    public String getEpilogueScript() { return struct.epilogueScript; }
    public void setEpilogueScript(String s) { struct.epilogueScript = s; }
    public String getPrologueActionSet() { return struct.bodyJavaActionSet; }
    public void setPrologueActionSet(String s) { struct.bodyJavaActionSet = s; }
    public String getEpilogueActionSet() { return struct.epilogueJavaActionSet; }
    public void setEpilogueActionSet(String s) { struct.epilogueJavaActionSet = s; }
    /**
     * formPath holds the form as bytes; getForm and setForm both convert with UTF-8, so a string
     * survives the round trip.
     */
    public String getForm() { return new String(struct.formPath, java.nio.charset.StandardCharsets.UTF_8); }
    public void setForm(String f) { struct.formPath = f.getBytes(java.nio.charset.StandardCharsets.UTF_8); }

    public void setPosition(int x, int y)
    {
        struct.posX = x;
        struct.posY = y;
        // Every arrow of the plan is placed again from the current node coordinates, so arrows
        // attached to this node follow it.
        plan.placeArrows();
    }

    public TimerDef getDueDateDef()
    {
        // Returns a wrapper for the first timer whose description is DUE_DATE, or null when there
        // is none; the wrapper shares that timer's struct.
        for (int i = 0; i < struct.timerDefinitions.length; i++)
            if (TimerDefImpl.DUE_DATE.equals(struct.timerDefinitions[i].description))
                return new TimerDefImpl(struct.timerDefinitions[i]);
        return null;
    }

    /** Replaces the due date timer by a copy of td, or removes it when td is null. */
    public void setDueDateDef(TimerDef td)
    {
        // Keeps only timers that are not due dates, so every existing due date timer is dropped
        // before a new one is added.
        java.util.Vector v = new java.util.Vector();
        for (int i = 0; i < struct.timerDefinitions.length; i++)
            if (!TimerDefImpl.DUE_DATE.equals(struct.timerDefinitions[i].description))
                v.addElement(struct.timerDefinitions[i]);
        if (td != null)
        {
            // The new timer gets a fresh plan id and only copies td's values, so td itself is not
            // stored. The description is set first, and each setter then rewrites timerData from
            // type, time and action set.
            TimerDefImpl t = new TimerDefImpl(newTimer(td.getName()));
            t.struct.description = TimerDefImpl.DUE_DATE;
            t.setType(td.getType());
            t.setTime(td.getTime());
            t.setActionSet(td.getActionSet());
            v.addElement(t.struct);
        }
        struct.timerDefinitions = (ActivityTimerDefinitionStruct[])v.toArray(new ActivityTimerDefinitionStruct[v.size()]);
    }

    public TimerDef[] getTimerDefs()
    {
        TimerDef[] t = new TimerDef[struct.timerDefinitions.length];
        for (int i = 0; i < t.length; i++)
            t[i] = new TimerDefImpl(struct.timerDefinitions[i]);
        return t;
    }

    /**
     * Used by both addTimerDef and setDueDateDef; the id comes from the plan's shared counter, so
     * it is above every id the plan held when it was last wrapped.
     */
    private ActivityTimerDefinitionStruct newTimer(String name)
    {
        ActivityTimerDefinitionStruct s = new ActivityTimerDefinitionStruct();
        s.label = name;
        s.activityDefinitionId = struct.activityDefinitionId;
        s.timerDefinitionId = plan.nextId();
        return s;
    }

    public TimerDef addTimerDef(String name)
    {
        ActivityTimerDefinitionStruct s = newTimer(name);
        struct.timerDefinitions = (ActivityTimerDefinitionStruct[])PlanImpl.append(struct.timerDefinitions, s);
        return new TimerDefImpl(s);
    }

    public TriggerDef[] getTriggerDefs()
    {
        TriggerDef[] t = new TriggerDef[struct.triggerDefinitions.length];
        for (int i = 0; i < t.length; i++)
            t[i] = new TriggerDefImpl(struct.triggerDefinitions[i]);
        return t;
    }

    public TriggerDef addTriggerDef(String name)
    {
        // Like a timer, the trigger gets the next plan id and is appended to this node's array; it
        // also carries the node's process definition id.
        TriggerDefinitionStruct s = new TriggerDefinitionStruct();
        s.label = name;
        s.id = plan.nextId();
        s.activityDefinitionId = struct.activityDefinitionId;
        s.processDefinitionId = struct.processDefinitionId;
        struct.triggerDefinitions = (TriggerDefinitionStruct[])PlanImpl.append(struct.triggerDefinitions, s);
        return new TriggerDefImpl(s);
    }

    public String toString()
    {
        return struct.label;
    }

    /** A sub-process node. */
    static class Sub extends NodeImpl implements SubProcessNode
    {
        Sub(ActivityDefinitionStruct s, PlanImpl p) { super(s, p); }
        /**
         * Sub and Chained both keep the plan name in subProcessDefinitionName, which
         * validateProcessDef checks for either kind.
         */
        public String getSubPlanName() { return struct.subProcessDefinitionName; }
        public void setSubPlanName(String n) { struct.subProcessDefinitionName = n; }
    }

    /** A chained-process node. */
    static class Chained extends NodeImpl implements ChainedProcessNode
    {
        Chained(ActivityDefinitionStruct s, PlanImpl p) { super(s, p); }
        public String getChainedPlanName() { return struct.subProcessDefinitionName; }
        public void setChainedPlanName(String n) { struct.subProcessDefinitionName = n; }
    }
}

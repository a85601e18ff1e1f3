/*
 * Wraps an arrow definition struct and reads and writes its fields directly, so setCondition
 * changes the struct itself with no copy. Source and target are looked up in the plan by the
 * struct's activity definition ids on every call.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.model.workflow.Arrow;
import com.belnonex.iflow.model.workflow.Node;

/** A plan arrow over its ArrowDefinitionStruct. */
public class ArrowImpl implements Arrow
{
    final ArrowDefinitionStruct struct;
    final PlanImpl plan;

    ArrowImpl(ArrowDefinitionStruct s, PlanImpl p)
    {
        struct = s;
        plan = p;
    }

    public String getName() { return struct.label; }
    public Node getSource() { return plan.findNode(struct.srcActivityDefinitionId); }
    public Node getTarget() { return plan.findNode(struct.targetActivityDefinitionId); }
    public String getCondition() { return struct.serverScript; }
    public void setCondition(String c) { struct.serverScript = c; }
}

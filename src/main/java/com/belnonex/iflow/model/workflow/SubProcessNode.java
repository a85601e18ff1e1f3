package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.ModelException;

/** A node that runs an instance of another plan and waits for it. */
public interface SubProcessNode extends Node
{
    String getSubPlanName();

    void setSubPlanName(String name) throws ModelException;
}

package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.ModelException;

/** A node that starts an instance of another plan and goes on without waiting. */
public interface ChainedProcessNode extends Node
{
    String getChainedPlanName();

    void setChainedPlanName(String name) throws ModelException;
}

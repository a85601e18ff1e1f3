package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.ModelException;

/** A chained-process node of a running process. */
public interface ChainedProcessNodeInstance extends NodeInstance
{
    ProcessInstance getChainedProcessInstance() throws ModelException;
}

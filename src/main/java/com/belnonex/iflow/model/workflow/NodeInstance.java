package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.ModelException;

/** A node of a running process: the definition's members plus the instance's state. */
public interface NodeInstance extends Node
{
    /** The id of the node definition. */
    long getNodeId();

    int getState();

    ProcessInstance getProcessInstance() throws ModelException;

    /** Asks the server to activate (1) or deactivate (2) the node. */
    void setState(int command) throws ModelException;
}

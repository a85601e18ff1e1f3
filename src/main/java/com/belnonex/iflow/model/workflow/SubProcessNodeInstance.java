/*
 * Gives access to the process instance that a running sub-process node started.
 */
package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.ModelException;

/** A running sub-process node. */
public interface SubProcessNodeInstance extends NodeInstance
{
    ProcessInstance getSubProcessInstance() throws ModelException;
}

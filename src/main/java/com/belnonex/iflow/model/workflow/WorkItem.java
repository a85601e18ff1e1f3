package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.ModelException;

/** A work item of a user. States: 6 waiting for accept, 8 accepted, 12 to be reloaded. */
public interface WorkItem
{
    long getId();

    String getName();

    int getState() throws ModelException;

    String getAssignee();

    ProcessInstance getProcessInstance() throws ModelException;

    NodeInstance getNodeInstance() throws ModelException;

    void accept() throws ModelException;

    void decline() throws ModelException;

    void reassignTo(String[] users) throws ModelException;

    String[] getChoices();

    /** Completes the work item with one of its choices. */
    void makeChoice(String choice) throws ModelException;

    void setSubProcessPlanName(String planName);

    /** Starts an instance of the plan set by setSubProcessPlanName as a sub-process of this work item. */
    void startSubProcess() throws ModelException;
}

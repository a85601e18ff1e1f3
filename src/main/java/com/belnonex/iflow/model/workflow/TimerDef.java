package com.belnonex.iflow.model.workflow;

/**
 * A timer of a node (also its due date): the timer type (0 relative, 1 absolute time, 4 business
 * calendar, ...), the name of the data item that holds the time, and the action set it fires.
 */
public interface TimerDef
{
    String getName();

    int getType();

    void setType(int type);

    String getTime();

    void setTime(String udaName);

    String getActionSet();

    void setActionSet(String actionSet);
}

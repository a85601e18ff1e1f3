package com.belnonex.iflow.model.workflow;

/** An arrow of a plan from one node to another; its name is the choice that follows it. */
public interface Arrow
{
    String getName();

    Node getSource();

    Node getTarget();

    /** The JavaScript condition of an arrow leaving a conditional node; "" for the otherwise arrow. */
    String getCondition();

    void setCondition(String condition);
}

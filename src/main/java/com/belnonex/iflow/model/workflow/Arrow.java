package com.belnonex.iflow.model.workflow;

/** An arrow of a plan from one node to another; its name is the choice that follows it. */
public interface Arrow
{
    String getName();

    Node getSource();

    Node getTarget();
}

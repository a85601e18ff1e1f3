package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.ModelException;

/** An event trigger of a node or plan: its UI hint XML, its control conditions and its actions. */
public interface TriggerDef
{
    String getName();

    String getHint() throws ModelException;

    void setHint(String hint) throws ModelException;

    String[] getControlConditions() throws ModelException;

    void addControlCondition(String condition) throws ModelException;

    void deleteControlCondition(int index) throws ModelException;

    String getActions();

    void setActions(String actions);
}

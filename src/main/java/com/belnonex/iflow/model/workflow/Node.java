package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.ModelException;

/**
 * A node of a plan. Types: 0 start, 1 exit, 2 activity, 4 AND, 5 conditional, 6 OR, 7 and 11
 * sub-process, 8 delay, 9 chained process, 10 voting activity.
 */
public interface Node
{
    int START = 0, EXIT = 1, ACTIVITY = 2, AND = 4, CONDITIONAL = 5, OR = 6, SUBPROCESS = 7,
        DELAY = 8, CHAINED = 9, VOTING = 10, SUBPROCESS_URI = 11;

    long getId();

    int getType();

    Plan getPlan();

    String getName();

    void setName(String name) throws ModelException;

    String getDesc();

    void setDesc(String desc) throws ModelException;

    int getX();

    int getY();

    void setPosition(int x, int y) throws ModelException;

    String getRole() throws ModelException;

    void setRole(String role) throws ModelException;

    String getRoleScript() throws ModelException;

    void setRoleScript(String script) throws ModelException;

    String getPrologueScript() throws ModelException;

    void setPrologueScript(String script) throws ModelException;

    String getEpilogueScript() throws ModelException;

    void setEpilogueScript(String script) throws ModelException;

    /** Action sets run after the prologue / epilogue script, one "pkg.Class.method(uda, ...)" a line. */
    String getPrologueActionSet();

    void setPrologueActionSet(String set) throws ModelException;

    String getEpilogueActionSet();

    void setEpilogueActionSet(String set) throws ModelException;

    /** The activity's form, one "uda|label|editable" per line. */
    String getForm();

    void setForm(String form) throws ModelException;

    /** The due date timer, or null. */
    TimerDef getDueDateDef() throws ModelException;

    void setDueDateDef(TimerDef td) throws ModelException;

    TimerDef[] getTimerDefs();

    TimerDef addTimerDef(String name) throws ModelException;

    TriggerDef[] getTriggerDefs();

    TriggerDef addTriggerDef(String name) throws ModelException;
}

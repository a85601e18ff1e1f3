/*
 * Wraps a node timer's struct, parsing type, time and action set out of timerData once in the
 * constructor; each setter updates its field and writes all three back.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.dbadapter.dataobjects.ActivityTimerDefinitionStruct;
import com.belnonex.iflow.model.workflow.TimerDef;

/**
 * A node timer over its ActivityTimerDefinitionStruct. timerData holds "type\ntime UDA\naction set";
 * the due date is the timer whose description is "DueDate".
 */
public class TimerDefImpl implements TimerDef
{
    static final String DUE_DATE = "DueDate";

    final ActivityTimerDefinitionStruct struct;
    private int type;
    private String time = "", actionSet = "";

    TimerDefImpl(ActivityTimerDefinitionStruct s)
    {
        struct = s;
        // The limit of 3 keeps further newlines in the action set, so "1\nx\ny\nz" gives action
        // set "y\nz". With fewer than three parts the defaults 0, "" and "" stay, and a
        // non-numeric first part throws NumberFormatException.
        String[] p = s.timerData.split("\n", 3);
        if (p.length == 3)
        {
            type = Integer.parseInt(p[0]);
            time = p[1];
            actionSet = p[2];
        }
    }

    public String getName() { return struct.label; }
    public int getType() { return type; }
    public void setType(int t) { type = t; store(); }
    public String getTime() { return time; }
    public void setTime(String t) { time = t; store(); }
    public String getActionSet() { return actionSet; }
    public void setActionSet(String a) { actionSet = a; store(); }

    private void store()
    {
        // Every setter rewrites the whole string, so defaults kept from an unparsable timerData
        // replace its old content.
        struct.timerData = type + "\n" + time + "\n" + actionSet;
    }
}

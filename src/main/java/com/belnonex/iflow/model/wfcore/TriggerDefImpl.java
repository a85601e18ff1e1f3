/*
 * Wraps a trigger's struct and edits its fields in place, keeping the control conditions as one
 * newline-joined string.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.dbadapter.dataobjects.TriggerDefinitionStruct;
import com.belnonex.iflow.model.workflow.TriggerDef;

/** A trigger over its TriggerDefinitionStruct; the control conditions are kept one a line. */
public class TriggerDefImpl implements TriggerDef
{
    final TriggerDefinitionStruct struct;

    TriggerDefImpl(TriggerDefinitionStruct s)
    {
        struct = s;
    }

    public String getName() { return struct.label; }
    public String getHint() { return struct.hint; }
    public void setHint(String h) { struct.hint = h; }
    public String getActions() { return struct.actions; }
    public void setActions(String a) { struct.actions = a; }

    public String[] getControlConditions()
    {
        // An empty string is tested first because splitting it would give one empty condition;
        // split also drops trailing empty parts.
        return struct.conditions.length() == 0 ? new String[0] : struct.conditions.split("\n");
    }

    public void addControlCondition(String c)
    {
        // A condition that itself contains a newline is read back as several conditions.
        struct.conditions = struct.conditions.length() == 0 ? c : struct.conditions + "\n" + c;
    }

    public void deleteControlCondition(int index)
    {
        // Rebuilds the string without the entry at index; an index out of range keeps every
        // condition.
        String[] c = getControlConditions();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < c.length; i++)
            if (i != index)
                sb.append(sb.length() == 0 ? "" : "\n").append(c[i]);
        struct.conditions = sb.toString();
    }
}

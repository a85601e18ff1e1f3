/*
 * newStruct builds a struct from text, turning the type name into its TYPES index, and each
 * instance reads and writes its struct in place.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.dbadapter.dataobjects.DataSetElementStruct;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.DataItem;

/**
 * A user defined attribute over its DataSetElementStruct; the struct's type number indexes TYPES.
 * Of a process instance, setValue writes the value to the server.
 */
public class DataItemImpl implements DataItem
{
    /**
     * A struct's type number is a position in this array, so inserting or reordering entries
     * changes what stored types mean.
     */
    public static final String[] TYPES = {"STRING", "INTEGER", "LONG", "FLOAT", "BIGDECIMAL", "DATE", "BOOLEAN"};

    final DataSetElementStruct struct;
    private ProcessInstanceImpl process;

    DataItemImpl(DataSetElementStruct s, ProcessInstanceImpl pi)
    {
        struct = s;
        process = pi;
    }

    static DataSetElementStruct newStruct(String name, String type, String value) throws ModelException
    {
        DataSetElementStruct s = new DataSetElementStruct();
        s.name = name;
        s.value = value == null ? "" : value;
        s.type = -1;
        // The match ignores case and the loop does not stop early, so the last match wins; for
        // example, "long" gives 2.
        for (int i = 0; i < TYPES.length; i++)
            if (TYPES[i].equalsIgnoreCase(type))
                s.type = i;
        if (s.type < 0)
            throw new ModelException(19660, type);
        return s;
    }

    public String getName() { return struct.name; }
    /**
     * A type number outside 0 to 6 reads as STRING instead of failing.
     */
    public String getType() { return struct.type >= 0 && struct.type < TYPES.length ? TYPES[struct.type] : "STRING"; }
    public String getValue() { return struct.value; }

    public void setValue(String value) throws ModelException
    {
        // The struct changes before the server write, so if setAttribute throws, the local value
        // stays changed.
        struct.value = value;
        if (process != null)
            process.setAttribute(struct);
    }
}

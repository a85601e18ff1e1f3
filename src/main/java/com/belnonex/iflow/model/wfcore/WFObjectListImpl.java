/*
 * Builds a server-side list from filters and then reads it in batches, turning each row into a
 * model object. addFilter collects field-number and value pairs. openBatchedList maps them to
 * server column names for the chosen list type and opens the list, keeping its handle in listId.
 * getNextBatch reads rows until an empty batch marks the end by resetting listId to -1, and
 * closeList drains whatever is left. Filters must be added before openBatchedList, since it reads
 * them only once; the operator is never used.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.server.dataobjects.FilterEnum;
import com.belnonex.iflow.server.dataobjects.IteratorElement;
import com.belnonex.iflow.server.dataobjects.SelectElement;

import java.util.Vector;

/**
 * A server list read in batches. List types: 1 the user's work items, 3 active and 4 closed
 * processes, 8 plans. Filter fields: 1 id, 2 name, 3 state; only "=" is offered by the server.
 */
public class WFObjectListImpl implements WFObjectList
{
    public static final int WORKITEMS = 1, PROCESSES = 3, CLOSED_PROCESSES = 4, PLANS = 8;
    public static final int ID = 1, NAME = 2, STATE = 3;
    private static final String[] IDS = {"workItemId", "processInstanceId", "processDefinitionId"};

    private WFSessionImpl session;
    private Vector filters = new Vector();
    private long listId = -1;
    private int type;

    public WFObjectListImpl(WFSessionImpl s)
    {
        session = s;
    }

    public void addFilter(int field, String operator, String value)
    {
        // Strips one pair of surrounding single quotes, e.g. "'abc'" becomes "abc"; a lone "'" has
        // length 1 and is kept as is.
        if (value.length() > 1 && value.startsWith("'") && value.endsWith("'"))
            value = value.substring(1, value.length() - 1);
        // The field number is stored as text and is turned into a column name only when the list
        // is opened.
        filters.addElement(new SelectElement(String.valueOf(field), value));
    }

    public void openBatchedList(int listType) throws ModelException
    {
        Log.println(2, "WFObjectListImpl.openBatchedList");
        type = listType;
        // Any list type other than 3, 4 or 8 falls through to the user's work items.
        FilterEnum f = listType == PLANS ? FilterEnum.AllProcessDefinitions : listType == PROCESSES ? FilterEnum.MyActiveProcesses
            : listType == CLOSED_PROCESSES ? FilterEnum.MyClosedProcesses : FilterEnum.MyWorkItems;
        SelectElement[] sel = (SelectElement[])filters.toArray(new SelectElement[filters.size()]);
        for (int i = 0; i < sel.length; i++)
        {
            int field = Integer.parseInt(sel[i].fieldName);
            // An ID filter becomes the id column of the listed kind: processDefinitionId for
            // plans, workItemId for work items, and processInstanceId otherwise; any field other
            // than ID or NAME becomes "state". E.g. field 1 on list type 3 gives
            // processInstanceId.
            sel[i] = new SelectElement(field == ID ? IDS[listType == PLANS ? 2 : listType == WORKITEMS ? 0 : 1]
                : field == NAME ? "label" : "state", sel[i].value);
        }
        // The returned handle is what getNextBatch and closeList read from; a failure here is
        // reported with code 10074.
        listId = session.call(10074, (a, x) -> a.openListCompositeFilter(f, sel, null, null, null, x));
    }

    /** Up to max further elements: Plans, ProcessInstances or WorkItems. */
    public Object[] getNextBatch(int max) throws ModelException
    {
        // A list that was never opened, or was already read to its end, returns an empty batch
        // without calling the server.
        if (listId < 0)
            return new Object[0];
        IteratorElement[] rows = session.call(10074, (a, x) -> a.getNextN(listId, max));
        // An empty batch marks the end, so later calls return empty right away.
        if (rows.length == 0)
            listId = -1;
        Object[] r = new Object[rows.length];
        for (int i = 0; i < r.length; i++)
        {
            // The first value of each row is parsed as the object's id.
            long id = Long.parseLong(rows[i].values[0].value);
            r[i] = type == PLANS ? WFObjectFactory.getPlan(id, session)
                : type == WORKITEMS ? WFObjectFactory.getWorkItem(id, session)
                : WFObjectFactory.getProcessInstance(id, session);
        }
        return r;
    }

    /** Reads an unfinished list to its end, which closes it on the server. */
    public void closeList() throws ModelException
    {
        // Reads batches of Integer.MAX_VALUE rows until one comes back empty, or at once if the
        // list is not open.
        while (listId >= 0 && session.call(10074, (a, x) -> a.getNextN(listId, Integer.MAX_VALUE)).length > 0)
            ;
        listId = -1;
    }
}

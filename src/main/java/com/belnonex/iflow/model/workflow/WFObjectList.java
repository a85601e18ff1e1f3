package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.ModelException;

/**
 * A filtered list of plans, process instances or work items read in batches. The list type given
 * to openBatchedList is one of WFObjectListImpl's list types; filters are field number, operator and value.
 */
public interface WFObjectList
{
    void addFilter(int field, String operator, String value);

    void openBatchedList(int listType) throws ModelException;

    Object[] getNextBatch(int max) throws ModelException;

    void closeList() throws ModelException;
}

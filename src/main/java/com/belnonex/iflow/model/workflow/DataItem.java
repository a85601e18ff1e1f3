package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.ModelException;

/** A user defined attribute of a running process instance; setting its value writes it to the server. */
public interface DataItem extends DataItemRef
{
    void setValue(String value) throws ModelException;
}

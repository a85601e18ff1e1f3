package com.belnonex.iflow.model.workflow;

/** A user defined attribute of a plan: its name and type (e.g. STRING, INTEGER, BIGDECIMAL) and its value. */
public interface DataItemRef
{
    String getName();

    String getType();

    /** The value; a reference that holds none (as the expression scanner's) reads as "". */
    default String getValue()
    {
        return "";
    }
}

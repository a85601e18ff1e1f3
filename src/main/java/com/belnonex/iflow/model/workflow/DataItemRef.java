package com.belnonex.iflow.model.workflow;

/** A user defined attribute of a plan: its name and type (e.g. STRING, INTEGER, BIGDECIMAL) and its value. */
public interface DataItemRef
{
    String getName();

    String getType();

    String getValue();
}

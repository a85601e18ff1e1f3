package com.belnonex.iflow.model.workflow;

/** A user defined attribute of a plan: its name and type (e.g. STRING, INTEGER, BIGDECIMAL). */
public interface DataItemRef
{
    String getName();

    String getType();
}

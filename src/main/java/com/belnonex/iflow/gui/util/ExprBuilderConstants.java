package com.belnonex.iflow.gui.util;

/** Constants shared by the expression builder and the expression scanner. */
public interface ExprBuilderConstants
{
    /** What a user defined attribute's name follows in an expression. */
    String UDA_PREFIX = "uda.";
}

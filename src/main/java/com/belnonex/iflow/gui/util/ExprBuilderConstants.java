package com.belnonex.iflow.gui.util;

/** Constants shared by the expression builder and the expression scanner. */
public interface ExprBuilderConstants
{
    /** What a user defined attribute's name follows in an expression. */
    String UDA_PREFIX = "uda.";

    /** Disable-mask bit of the expression builder: no user defined attributes offered. */
    int UDA = 1;
}

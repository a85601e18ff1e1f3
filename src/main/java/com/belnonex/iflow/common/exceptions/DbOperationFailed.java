/*
 * Marks failures of database operations; it adds only constructors to OperationFailed.
 */
package com.belnonex.iflow.common.exceptions;

/** A failed database operation, with its error code, parameters and cause. */
public class DbOperationFailed extends OperationFailed
{
    public DbOperationFailed(int code)
    {
        super(code);
    }

    public DbOperationFailed(int code, Throwable cause)
    {
        super(code, cause);
    }

    public DbOperationFailed(int code, String detail)
    {
        super(code, detail);
    }

    public DbOperationFailed(Throwable cause)
    {
        // Wrapping another DbOperationFailed keeps its code; any other cause gets code 10001.
        this(cause instanceof DbOperationFailed ? ((DbOperationFailed)cause).errorCode : 10001, cause);
    }
}

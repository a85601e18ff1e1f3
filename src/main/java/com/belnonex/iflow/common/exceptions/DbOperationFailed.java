package com.belnonex.iflow.common.exceptions;

import com.belnonex.iflow.common.ErrorMessage;

/**
 * A failed database operation: an error code whose text comes from ErrorMessage, its parameters and the
 * cause.
 */
public class DbOperationFailed extends Exception
{
    protected int errorCode;
    protected String[] params = new String[4];
    protected String detail;

    public DbOperationFailed(int code)
    {
        errorCode = code;
    }

    public DbOperationFailed(int code, Throwable cause)
    {
        super(cause);
        errorCode = code;
        detail = String.valueOf(cause);
    }

    public DbOperationFailed(int code, String detail)
    {
        errorCode = code;
        this.detail = detail;
    }

    public DbOperationFailed(Throwable cause)
    {
        this(cause instanceof DbOperationFailed ? ((DbOperationFailed)cause).errorCode : 10001, cause);
    }

    public void setParam(int i, Object value)
    {
        params[i] = String.valueOf(value);
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    public String getMessage()
    {
        String msg = ErrorMessage.format(errorCode, params);
        return detail == null ? msg : msg + " (" + detail + ")";
    }
}

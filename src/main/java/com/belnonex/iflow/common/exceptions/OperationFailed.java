/*
 * Holds an error code, up to four parameters and a detail text, and builds its message from them
 * on demand.
 */
package com.belnonex.iflow.common.exceptions;

import com.belnonex.iflow.common.ErrorMessage;

/**
 * What ServerOperationFailed and DbOperationFailed share: an error code whose text comes from
 * ErrorMessage, its parameters and the cause.
 */
public abstract class OperationFailed extends Exception
{
    protected int errorCode;
    /**
     * Slots 0 to 3; setParam outside them throws ArrayIndexOutOfBoundsException, and unset slots
     * reach the formatter as null.
     */
    protected String[] params = new String[4];
    protected String detail;

    protected OperationFailed(int code)
    {
        errorCode = code;
    }

    protected OperationFailed(int code, Throwable cause)
    {
        super(cause);
        errorCode = code;
        // The cause's text becomes the detail, which getMessage appends in parentheses.
        detail = String.valueOf(cause);
    }

    protected OperationFailed(int code, String detail)
    {
        errorCode = code;
        this.detail = detail;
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

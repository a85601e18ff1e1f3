package com.belnonex.iflow.common.exceptions;

import com.belnonex.iflow.common.ErrorMessage;

/**
 * A failed server call: an error code whose text comes from ErrorMessage, its parameters and the
 * cause. Crosses RMI to the client.
 */
public class ServerOperationFailed extends Exception
{
    protected int errorCode;
    protected String[] params = new String[4];
    protected String detail;

    public ServerOperationFailed(int code)
    {
        errorCode = code;
    }

    public ServerOperationFailed(int code, Throwable cause)
    {
        super(cause);
        errorCode = code;
        detail = String.valueOf(cause);
    }

    public ServerOperationFailed(int code, String detail)
    {
        errorCode = code;
        this.detail = detail;
    }

    /** Takes over the code of a ServerOperationFailed or DbOperationFailed cause. */
    public ServerOperationFailed(Throwable cause)
    {
        this(cause instanceof ServerOperationFailed ? ((ServerOperationFailed)cause).errorCode
             : cause instanceof DbOperationFailed ? ((DbOperationFailed)cause).getErrorCode() : 10001, cause);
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

package com.belnonex.iflow.model.util;

import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;

/**
 * An error of the client model, identified by an error code whose text comes from ErrorMessage.
 */
public class ModelException extends Exception
{
    protected long errorCode;
    protected String[] params = new String[4];
    /** The server's own message when this wraps a failed server call, else the wrapped exception's text. */
    protected String serverMessage;

    public ModelException(long code)
    {
        errorCode = code;
    }

    public ModelException(long code, String param)
    {
        errorCode = code;
        setParam(0, param);
    }

    /** Wraps another exception, taking over its code (and a server's message) where it has one. */
    public ModelException(Exception ex)
    {
        super(ex);
        if (ex instanceof ModelException)
        {
            errorCode = ((ModelException)ex).errorCode;
            params = ((ModelException)ex).params;
            serverMessage = ((ModelException)ex).serverMessage;
        }
        else if (ex instanceof ServerOperationFailed)
        {
            errorCode = ((ServerOperationFailed)ex).getErrorCode();
            serverMessage = ex.getMessage();
        }
        else
            serverMessage = ex.getMessage();
    }

    public void setParam(int i, Object value)
    {
        params[i] = String.valueOf(value);
    }

    public int getErrorCode()
    {
        return (int)errorCode;
    }

    public String getMessage()
    {
        return serverMessage != null ? serverMessage : ErrorMessage.format(errorCode, params);
    }
}

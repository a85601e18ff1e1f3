package com.belnonex.iflow.common.exceptions;

/** A failed server call, with its error code, parameters and cause. Crosses RMI to the client. */
public class ServerOperationFailed extends OperationFailed
{
    public ServerOperationFailed(int code)
    {
        super(code);
    }

    public ServerOperationFailed(int code, Throwable cause)
    {
        super(code, cause);
    }

    public ServerOperationFailed(int code, String detail)
    {
        super(code, detail);
    }

    /** Takes over the code of a ServerOperationFailed or DbOperationFailed cause. */
    public ServerOperationFailed(Throwable cause)
    {
        this(cause instanceof ServerOperationFailed || cause instanceof DbOperationFailed
             ? ((OperationFailed)cause).errorCode : 10001, cause);
    }
}

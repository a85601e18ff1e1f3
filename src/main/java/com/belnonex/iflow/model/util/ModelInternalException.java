package com.belnonex.iflow.model.util;

/** An unexpected failure inside the client model. */
public class ModelInternalException extends ModelException
{
    public ModelInternalException(long code)
    {
        super(code);
    }

    public ModelInternalException(Exception ex)
    {
        super(ex);
    }
}

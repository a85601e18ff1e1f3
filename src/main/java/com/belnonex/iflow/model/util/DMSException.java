package com.belnonex.iflow.model.util;

/** A failure of the document management system. */
public class DMSException extends ModelException
{
    public DMSException(long code)
    {
        super(code);
    }

    public DMSException(Exception ex)
    {
        super(ex);
    }
}

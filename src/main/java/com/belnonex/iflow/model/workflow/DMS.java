package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.DMSException;

/** The server's document store (under its DMSRoot folders); documents travel through the user's agent. */
public interface DMS
{
    byte[] getDocument(String serverPath) throws DMSException;

    void putDocument(String serverPath, byte[] content) throws DMSException;
}

/*
 * Gets and stores documents by path through the session, wrapping any ModelException into a
 * DMSException so callers such as DocRepository deal with one exception type. getDocument uses
 * session.call, which returns the lambda's result, and putDocument uses session.act.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.util.DMSException;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.DMS;

/** The server's document store, reached through the session's agent. */
public class DMSImpl implements DMS
{
    private final WFSessionImpl session;

    public DMSImpl(WFSessionImpl s, String user) throws ModelException
    {
        // The session's user name must be set and match user, ignoring case; otherwise
        // construction fails with DMSException 18818.
        if (s.getUserName() == null || !s.getUserName().equalsIgnoreCase(user))
            throw new DMSException(18818);
        session = s;
    }

    public byte[] getDocument(String path) throws DMSException
    {
        try
        {
            return session.call(19668, (a, x) -> a.getDocument(path, x));
        }
        catch (ModelException e)
        {
            throw new DMSException(e);
        }
    }

    public void putDocument(String path, byte[] content) throws DMSException
    {
        try
        {
            session.act(19669, (a, x) -> a.putDocument(path, content, x));
        }
        catch (ModelException e)
        {
            throw new DMSException(e);
        }
    }
}

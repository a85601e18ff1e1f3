/*
 * Each method hands session.call a lambda that runs one directory request on the agent and returns
 * the names it yields. All three pass the same number, 18823.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.DirectoryServices;

/** Users and groups of the server's directory, read through the session's agent. */
public class DirectoryServicesImpl implements DirectoryServices
{
    private final WFSessionImpl session;

    public DirectoryServicesImpl(WFSessionImpl s)
    {
        session = s;
    }

    public String[] getUsers() throws ModelException
    {
        return session.call(18823, (a, x) -> a.getUsers(x));
    }

    public String[] getGroups() throws ModelException
    {
        return session.call(18823, (a, x) -> a.getGroups(x));
    }

    public String[] getGroupMembers(String group) throws ModelException
    {
        return session.call(18823, (a, x) -> a.getGroupMembers(group, x));
    }
}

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
        return (String[])session.call(18823, "getUsers");
    }

    public String[] getGroups() throws ModelException
    {
        return (String[])session.call(18823, "getGroups");
    }

    public String[] getGroupMembers(String group) throws ModelException
    {
        return (String[])session.call(18823, "getGroupMembers", group);
    }
}

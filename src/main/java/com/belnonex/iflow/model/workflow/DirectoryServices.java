package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.ModelException;

/** Users and groups of the server's directory. */
public interface DirectoryServices
{
    String[] getUsers() throws ModelException;

    String[] getGroups() throws ModelException;

    String[] getGroupMembers(String group) throws ModelException;
}

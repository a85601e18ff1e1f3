package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.ModelException;

/** A user's session with the workflow server. */
public interface WFSession
{
    /** "host:port/name" of the server's RMI login entry; parts left out (or null) mean this machine's defaults. */
    void setNamingContext(String namingContext) throws ModelException;

    void logIn(String user, String password) throws ModelException;

    void logOut() throws ModelException;

    String getUserName();

    String getServerOption(String name) throws ModelException;

    void deletePlan(long planId) throws ModelException;
}

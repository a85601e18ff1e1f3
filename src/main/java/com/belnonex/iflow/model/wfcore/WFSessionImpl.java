/*
 * Holds the connection settings, logs in through the RMI registry and keeps the returned UserAgent
 * together with a client context string of the form "clientId:user". Every other server call goes
 * through call, or through act for calls with no result: each one checks that a login happened,
 * passes the agent and context to a lambda, and turns any failure into a ModelException through
 * fail. logIn has to succeed before anything else, and logOut clears the agent so later calls fail
 * with code 19665. setDefaultHost and setNamingContext only matter when they are called before
 * logIn.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.server.intf.LoginService;
import com.belnonex.iflow.server.intf.UserAgent;

import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

/**
 * A session over the UserAgent that the server's RMI login entry returns. Every server call of the
 * model goes through call or act here, which turn server failures into ModelExceptions.
 */
public class WFSessionImpl implements WFSession
{
    /**
     * Defaults to the local host, the standard RMI registry port and the login service's own
     * registry name.
     */
    private String host = "localhost", name = LoginService.NAME;
    private int port = Registry.REGISTRY_PORT;
    UserAgent agent;
    private String user, ctx;

    public void setDefaultHost(String h)
    {
        host = h;
    }

    public void setNamingContext(String nc) throws ModelException
    {
        Log.println(2, "WFSessionImpl.setNamingContext");
        // A null or blank context leaves all settings unchanged.
        if (nc == null || nc.trim().length() == 0)
            return;
        nc = nc.trim();
        // Accepts "host:port/name" with every part optional, e.g. "srv:2000/Login" sets host srv,
        // port 2000 and name Login; a trailing slash, as in "srv/", keeps the current name.
        int slash = nc.indexOf('/');
        if (slash >= 0)
        {
            if (slash < nc.length() - 1)
                name = nc.substring(slash + 1);
            nc = nc.substring(0, slash);
        }
        int colon = nc.indexOf(':');
        try
        {
            // A port that is not a number fails with code 19664, and so does an empty one as in
            // "srv:", because parseInt rejects "".
            if (colon >= 0)
                port = Integer.parseInt(nc.substring(colon + 1));
        }
        catch (NumberFormatException e)
        {
            throw new ModelException(19664, nc);
        }
        // ":2000" has its colon at 0 and "/Login" leaves an empty string, so both keep the current
        // host.
        if (colon != 0 && nc.length() > 0)
            host = colon > 0 ? nc.substring(0, colon) : nc;
    }

    public void logIn(String u, String password) throws ModelException
    {
        Log.println(2, "WFSessionImpl.logIn");
        try
        {
            // Any failure during lookup, login or reading the user name becomes fail(11005, e).
            LoginService ls = (LoginService)LocateRegistry.getRegistry(host, port).lookup(name);
            agent = ls.login(u, password);
            user = agent.getUserName();
            // This context string is what every call later passes to the agent as its second
            // argument.
            ctx = agent.getClientId() + ":" + user;
        }
        catch (Exception e)
        {
            throw fail(11005, e);
        }
    }

    public void logOut() throws ModelException
    {
        Log.println(2, "WFSessionImpl.logOut");
        // If the server logout fails, the exception leaves before agent is cleared, so the session
        // stays logged in.
        act(18820, (a, x) -> a.logout());
        agent = null;
    }

    public String getUserName() { return user; }

    UserAgent agent() throws ModelException
    {
        // Covers both never having logged in and having logged out.
        if (agent == null)
            throw new ModelException(19665);
        return agent;
    }

    String ctx() { return ctx; }

    /** A ModelException carrying the server's code, or code when the failure is not the server's. */
    private static ModelException fail(long code, Exception e)
    {
        // ModelExceptions pass through unchanged, so the 19665 raised by agent() inside call keeps
        // its own code.
        if (e instanceof ModelException)
            return (ModelException)e;
        Log.println(0, "WFSessionImpl: " + e);
        // Server failures keep their own code; only other exceptions take the caller's code.
        if (e instanceof ServerOperationFailed)
            return new ModelException(e);
        // A null exception message becomes the text "null".
        ModelException me = new ModelException(code, String.valueOf(e.getMessage()));
        me.initCause(e);
        return me;
    }

    /** A call on the agent, given the agent and the session's client context. */
    interface Call<T>
    {
        T run(UserAgent a, String ctx) throws Exception;
    }

    interface Act
    {
        void run(UserAgent a, String ctx) throws Exception;
    }

    /** Runs c on the agent; a failure becomes fail(code, e). */
    <T> T call(long code, Call<T> c) throws ModelException
    {
        try
        {
            // agent() is checked on every call, so a logged-out session gets a ModelException
            // instead of a NullPointerException.
            return c.run(agent(), ctx);
        }
        catch (Exception e)
        {
            throw fail(code, e);
        }
    }

    void act(long code, Act c) throws ModelException
    {
        // Wraps the Act as a Call that returns null, so both share the same error handling.
        call(code, (a, x) -> { c.run(a, x); return null; });
    }

    public String getServerOption(String option) throws ModelException
    {
        return call(11005, (a, x) -> a.getServerOption(option));
    }

    public void deletePlan(long planId) throws ModelException
    {
        Log.println(2, "WFSessionImpl.deletePlan");
        act(19010, (a, x) -> a.deleteProcessDefinition(planId, x));
    }

    public ProcessDefinitionStruct readPlan(long id) throws ModelException
    {
        return call(10078, (a, x) -> a.getProcessDefinition(id, x));
    }

    long createPlan(ProcessDefinitionStruct pds) throws ModelException
    {
        return call(10400, (a, x) -> a.createProcessDefinition(pds, x));
    }

    void updatePlan(ProcessDefinitionStruct pds) throws ModelException
    {
        act(10400, (a, x) -> a.updateProcessDefinition(pds, x));
    }

    ProcessInstance createProcessInstance(long planId) throws ModelException
    {
        // The value the server returns is handed to ProcessInstanceImpl together with this
        // session.
        return new ProcessInstanceImpl(call(10463, (a, x) -> a.createProcessInstance(planId, x)), this);
    }
}

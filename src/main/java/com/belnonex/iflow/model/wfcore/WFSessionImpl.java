package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.server.intf.LoginService;
import com.belnonex.iflow.server.intf.UserAgent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

/**
 * A session over the UserAgent that the server's RMI login entry returns. Every server call of the
 * model goes through this class, which turns server failures into ModelExceptions.
 */
public class WFSessionImpl implements WFSession
{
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
        if (nc == null || nc.trim().length() == 0)
            return;
        nc = nc.trim();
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
            if (colon >= 0)
                port = Integer.parseInt(nc.substring(colon + 1));
        }
        catch (NumberFormatException e)
        {
            throw new ModelException(19664, nc);
        }
        if (colon != 0 && nc.length() > 0)
            host = colon > 0 ? nc.substring(0, colon) : nc;
    }

    public void logIn(String u, String password) throws ModelException
    {
        Log.println(2, "WFSessionImpl.logIn");
        try
        {
            LoginService ls = (LoginService)LocateRegistry.getRegistry(host, port).lookup(name);
            agent = ls.login(u, password);
            user = agent.getUserName();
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
        try
        {
            agent().logout();
            agent = null;
        }
        catch (Exception e)
        {
            throw fail(18820, e);
        }
    }

    public String getUserName() { return user; }

    UserAgent agent() throws ModelException
    {
        if (agent == null)
            throw new ModelException(19665);
        return agent;
    }

    String ctx() { return ctx; }

    /** A ModelException carrying the server's code, or code when the failure is not the server's. */
    static ModelException fail(long code, Exception e)
    {
        if (e instanceof ModelException)
            return (ModelException)e;
        Log.println(0, "WFSessionImpl: " + e);
        if (e instanceof ServerOperationFailed)
        {
            ModelException me = new ModelException(((ServerOperationFailed)e).getErrorCode(), e.getMessage());
            me.initCause(e);
            return me;
        }
        ModelException me = new ModelException(code, String.valueOf(e.getMessage()));
        me.initCause(e);
        return me;
    }

    /**
     * Calls a server method that api-needs.md asks of UserAgent and that the server interface does
     * not declare yet, by name (the client context is appended). Replace by direct calls once it does.
     */
    Object call(long code, String method, Object... args) throws ModelException
    {
        Object[] a = new Object[args.length + 1];
        System.arraycopy(args, 0, a, 0, args.length);
        a[args.length] = ctx;
        try
        {
            Method[] ms = agent().getClass().getMethods();
            for (int i = 0; i < ms.length; i++)
                if (ms[i].getName().equals(method) && ms[i].getParameterCount() == a.length)
                    return ms[i].invoke(agent, a);
            throw new ModelException(19666, method);
        }
        catch (InvocationTargetException e)
        {
            throw fail(code, (Exception)e.getTargetException());
        }
        catch (Exception e)
        {
            throw fail(code, e);
        }
    }

    /** A public field of a struct whose class the server side adds later (see api-needs.md). */
    static Object field(Object struct, String name) throws ModelException
    {
        try
        {
            return struct.getClass().getField(name).get(struct);
        }
        catch (Exception e)
        {
            throw fail(10001, e);
        }
    }

    static long num(Object struct, String name) throws ModelException
    {
        return ((Number)field(struct, name)).longValue();
    }

    public String getServerOption(String option) throws ModelException
    {
        try
        {
            return agent().getServerOption(option);
        }
        catch (Exception e)
        {
            throw fail(11005, e);
        }
    }

    public void deletePlan(long planId) throws ModelException
    {
        Log.println(2, "WFSessionImpl.deletePlan");
        call(19010, "deleteProcessDefinition", Long.valueOf(planId));
    }

    public ProcessDefinitionStruct readPlan(long id) throws ModelException
    {
        try
        {
            return agent().getProcessDefinition(id, ctx);
        }
        catch (Exception e)
        {
            throw fail(10078, e);
        }
    }

    long createPlan(ProcessDefinitionStruct pds) throws ModelException
    {
        try
        {
            return agent().createProcessDefinition(pds, ctx);
        }
        catch (Exception e)
        {
            throw fail(10400, e);
        }
    }

    void updatePlan(ProcessDefinitionStruct pds) throws ModelException
    {
        call(10400, "updateProcessDefinition", pds);
    }

    ProcessInstance createProcessInstance(long planId) throws ModelException
    {
        return new ProcessInstanceImpl((ProcessInstanceStruct)call(10463, "createProcessInstance", Long.valueOf(planId)), this);
    }
}

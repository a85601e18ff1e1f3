/*
 * Stands for one process instance on the server, holding only its ProcessInstanceStruct and the
 * session. Node instances, attachments, data items and history are fetched through the session
 * each time they are asked for and wrapped fresh, while the plan is read once and cached. start
 * and the data item setters send requests through the session's act. start then reads the struct
 * back so getState shows the new state.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetElementStruct;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.AttachmentRef;
import com.belnonex.iflow.model.workflow.DataItem;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;

/** A process instance over its ProcessInstanceStruct; the rest is read from the server on each call. */
public class ProcessInstanceImpl implements ProcessInstance
{
    private ProcessInstanceStruct pis;
    /**
     * Package-visible so that NodeInstanceImpl can send node state changes and load linked
     * instances through the same session.
     */
    final WFSessionImpl session;
    private PlanImpl plan;

    ProcessInstanceImpl(ProcessInstanceStruct s, WFSessionImpl ses)
    {
        pis = s;
        session = ses;
    }

    public static ProcessInstance load(long id, WFSessionImpl s) throws ModelException
    {
        return new ProcessInstanceImpl(s.call(10114, (a, x) -> a.getProcessInstance(id, x)), s);
    }

    public long getId() { return pis.processInstanceId; }
    public String getName() { return pis.label; }
    public int getState() { return pis.state; }
    public long getTemplateId() { return pis.processDefinitionId; }

    public Plan getPlan() throws ModelException
    {
        // Read on first use and kept, so later changes to the stored definition are not seen here.
        if (plan == null)
            plan = new PlanImpl(session.readPlan(pis.processDefinitionId), session);
        return plan;
    }

    public void start() throws ModelException
    {
        Log.println(2, "ProcessInstanceImpl.start");
        session.act(10463, (a, x) -> a.startProcessInstance(getId(), x));
        // Read again after starting so that name and state reflect the server.
        pis = session.call(10114, (a, x) -> a.getProcessInstance(getId(), x));
    }

    public NodeInstance[] getNodeInstances() throws ModelException
    {
        ActivityInstanceStruct[] a = session.call(18812, (u, x) -> u.getActivityInstances(getId(), x));
        NodeInstance[] n = new NodeInstance[a.length];
        for (int i = 0; i < a.length; i++)
            n[i] = NodeInstanceImpl.create(a[i], this);
        return n;
    }

    /** The node instance with the given id. */
    NodeInstance getNodeInstance(long id) throws ModelException
    {
        // Fetches every node instance again and scans linearly; a missing id throws ModelException
        // carrying the id.
        NodeInstance[] n = getNodeInstances();
        for (int i = 0; i < n.length; i++)
            if (n[i].getId() == id)
                return n[i];
        throw new ModelException(18812, String.valueOf(id));
    }

    public AttachmentRef[] getAttachments() throws ModelException
    {
        NameValueStruct[] a = session.call(10114, (u, x) -> u.getAttachments(getId(), x));
        AttachmentRef[] r = new AttachmentRef[a.length];
        for (int i = 0; i < a.length; i++)
            r[i] = attachment(a[i]);
        return r;
    }

    private static AttachmentRef attachment(final NameValueStruct s)
    {
        return new AttachmentRef()
        {
            public String getName() { return s.name; }
            public String getPath() { return s.value; }
        };
    }

    public AttachmentRef addAttachment(String name, String path) throws ModelException
    {
        NameValueStruct s = new NameValueStruct();
        s.name = name;
        s.value = path;
        session.act(10114, (a, x) -> a.addAttachment(getId(), s, x));
        // The returned ref wraps the struct that was sent, not one read back.
        return attachment(s);
    }

    public DataItem[] getDataItems() throws ModelException
    {
        DataSetElementStruct[] e = session.call(10114, (a, x) -> a.getProcessAttributes(getId(), x));
        DataItem[] d = new DataItem[e.length];
        for (int i = 0; i < e.length; i++)
            d[i] = new DataItemImpl(e[i], this);
        return d;
    }

    public DataItem getDataItem(String name) throws ModelException
    {
        // Fetches every data item to find one by exact name, and returns null when none matches.
        DataItem[] d = getDataItems();
        for (int i = 0; i < d.length; i++)
            if (d[i].getName().equals(name))
                return d[i];
        return null;
    }

    public DataItem addDataItem(String name, String type, String value) throws ModelException
    {
        DataSetElementStruct s = DataItemImpl.newStruct(name, type, value);
        // Written to the server before the wrapper is returned, so a failed write returns nothing.
        setAttribute(s);
        return new DataItemImpl(s, this);
    }

    void setAttribute(DataSetElementStruct s) throws ModelException
    {
        session.act(10433, (a, x) -> a.setProcessAttribute(getId(), s, x));
    }

    public void removeDataItem(String name) throws ModelException
    {
        session.act(10433, (a, x) -> a.removeProcessAttribute(getId(), name, x));
    }

    public HistoryStruct[] getHistory() throws ModelException
    {
        return session.call(19609, (a, x) -> a.getProcessHistory(getId(), x));
    }

    public boolean equals(Object o)
    {
        // Two objects are equal when their instance ids match, whatever state each has loaded.
        return o instanceof ProcessInstanceImpl && ((ProcessInstanceImpl)o).getId() == getId();
    }

    public int hashCode()
    {
        // The cast keeps the low 32 bits, so equal ids give equal hashes; id 4294967301 (2^32 + 5)
        // hashes to 5.
        return (int)getId();
    }

    public String toString()
    {
        return pis.label;
    }
}

/*
 * Holds a process definition as a ProcessDefinitionStruct plus a vector of NodeImpl wrappers, one
 * per activity definition, which wrap() rebuilds whenever pds is replaced. Adding or removing
 * nodes, arrows and data items swaps the arrays in pds for grown or shrunk copies and keeps the
 * vector in step. An edit starts with startEdit, which snapshots pds into orig. It ends with
 * commitEdit, which writes to the server and reads back, or with cancelEdit, which restores the
 * snapshot. saveAs stores a renumbered copy.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetElementStruct;
import com.belnonex.iflow.dbadapter.dataobjects.MappingIdAllocator;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Arrow;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.SubProcessNode;
import com.belnonex.iflow.model.workflow.ChainedProcessNode;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.server.dataobjects.ProcessDefinitionStatesEnum;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.util.Vector;

/**
 * A plan over the ProcessDefinitionStruct the server stores. Parts added on the client get ids
 * counted up within the plan; the server gives stored parts their own ids.
 */
public class PlanImpl implements Plan
{
    ProcessDefinitionStruct pds;
    /**
     * The snapshot taken by startEdit; it is null outside an edit and after convertFromXPDL.
     */
    private ProcessDefinitionStruct orig;
    private boolean editing;
    WFSessionImpl session;
    private Vector nodes = new Vector();
    /**
     * One counter covers node, timer, trigger and arrow ids, so ids are unique across all four
     * kinds.
     */
    private long lastId;

    public PlanImpl(ProcessDefinitionStruct s, WFSessionImpl ses)
    {
        pds = s;
        session = ses;
        wrap();
    }

    /** Rebuilds the node wrappers from the struct. */
    private void wrap()
    {
        nodes.removeAllElements();
        // lastId is reset and recomputed as the maximum over all four kinds of id, so nextId stays
        // above every id in the current pds; ids 4, 7 and 12 make the next id 13.
        lastId = 0;
        for (int i = 0; i < pds.activityDefinitions.length; i++)
        {
            ActivityDefinitionStruct a = pds.activityDefinitions[i];
            // The wrappers are new on each wrap, so NodeImpl objects held from before are no
            // longer in the vector.
            nodes.addElement(NodeImpl.create(a, this));
            lastId = Math.max(lastId, a.activityDefinitionId);
            for (int j = 0; j < a.timerDefinitions.length; j++)
                lastId = Math.max(lastId, a.timerDefinitions[j].timerDefinitionId);
            for (int j = 0; j < a.triggerDefinitions.length; j++)
                lastId = Math.max(lastId, a.triggerDefinitions[j].id);
        }
        for (int i = 0; i < pds.arrowDefinitions.length; i++)
            lastId = Math.max(lastId, pds.arrowDefinitions[i].arrowDefinitionId);
    }

    long nextId()
    {
        return ++lastId;
    }

    static Object[] append(Object[] a, Object o)
    {
        // The new array keeps the component type of a, so casts such as
        // (ActivityDefinitionStruct[]) succeed where a plain Object[] would fail; a is left
        // unchanged.
        Object[] b = (Object[])Array.newInstance(a.getClass().getComponentType(), a.length + 1);
        System.arraycopy(a, 0, b, 0, a.length);
        b[a.length] = o;
        return b;
    }

    /**
     * Compares by identity, so every slot holding that exact object is dropped and equal copies
     * stay; the result keeps a's component type, as in append.
     */
    static Object[] remove(Object[] a, Object o)
    {
        Vector v = new Vector();
        for (int i = 0; i < a.length; i++)
            if (a[i] != o)
                v.addElement(a[i]);
        return v.toArray((Object[])Array.newInstance(a.getClass().getComponentType(), v.size()));
    }

    public long getId() { return pds.processDefinitionId; }
    public String getName() { return pds.label; }
    public void setName(String n) { pds.label = n; }
    public String getDesc() { return pds.description; }
    public void setDesc(String d) { pds.description = d; }
    /**
     * Major 2 and minor 5 give "2.5".
     */
    public String getVersion() { return pds.majorVersion + "." + pds.minorVersion; }
    public int getState() { return pds.state; }
    public String getOwner() { return pds.owner; }
    public void setWFSession(WFSession s) { session = (WFSessionImpl)s; }
    public boolean isInEditMode() { return editing; }
    public Node[] getNodes() { return (Node[])nodes.toArray(new Node[nodes.size()]); }

    NodeImpl findNode(long id)
    {
        for (int i = 0; i < nodes.size(); i++)
            if (((NodeImpl)nodes.elementAt(i)).getId() == id)
                return (NodeImpl)nodes.elementAt(i);
        return null;
    }

    public Node getNode(long id) throws ModelException
    {
        NodeImpl n = findNode(id);
        if (n == null)
            throw new ModelException(19661, String.valueOf(id));
        return n;
    }

    public Node addNode(int type, String name, int x, int y)
    {
        ActivityDefinitionStruct a = new ActivityDefinitionStruct();
        // The struct is appended to pds and the same object is wrapped, so the node and the plan
        // share it.
        a.activityDefinitionId = nextId();
        a.processDefinitionId = pds.processDefinitionId;
        a.activityTypeId = type;
        a.label = name;
        a.posX = x;
        a.posY = y;
        pds.activityDefinitions = (ActivityDefinitionStruct[])append(pds.activityDefinitions, a);
        NodeImpl n = NodeImpl.create(a, this);
        nodes.addElement(n);
        return n;
    }

    public void removeNode(Node node)
    {
        NodeImpl n = (NodeImpl)node;
        // Arrows whose getSource or getTarget is this node are removed first; then the struct
        // leaves pds and the wrapper leaves the vector.
        Arrow[] arrows = getArrows();
        for (int i = 0; i < arrows.length; i++)
            if (arrows[i].getSource() == n || arrows[i].getTarget() == n)
                removeArrow(arrows[i]);
        pds.activityDefinitions = (ActivityDefinitionStruct[])remove(pds.activityDefinitions, n.struct);
        nodes.removeElement(n);
    }

    public Arrow[] getArrows()
    {
        Arrow[] a = new Arrow[pds.arrowDefinitions.length];
        for (int i = 0; i < a.length; i++)
            a[i] = new ArrowImpl(pds.arrowDefinitions[i], this);
        return a;
    }

    public Arrow addArrow(Node from, Node to, String name)
    {
        ArrowDefinitionStruct s = new ArrowDefinitionStruct();
        s.arrowDefinitionId = nextId();
        s.processDefinitionId = pds.processDefinitionId;
        s.srcActivityDefinitionId = from.getId();
        s.targetActivityDefinitionId = to.getId();
        s.label = name;
        pds.arrowDefinitions = (ArrowDefinitionStruct[])append(pds.arrowDefinitions, s);
        placeArrows();
        return new ArrowImpl(s, this);
    }

    public void removeArrow(Arrow arrow)
    {
        // Matches by identity, so the ArrowImpl must wrap a struct from pds.arrowDefinitions.
        pds.arrowDefinitions = (ArrowDefinitionStruct[])remove(pds.arrowDefinitions, ((ArrowImpl)arrow).struct);
    }

    /**
     * An arrow starts a quarter of the way from its source to its target and ends at the target,
     * so arrows leaving one node start at different points (equalsContent pairs arrows by start).
     */
    void placeArrows()
    {
        for (int i = 0; i < pds.arrowDefinitions.length; i++)
        {
            ArrowDefinitionStruct s = pds.arrowDefinitions[i];
            NodeImpl a = findNode(s.srcActivityDefinitionId), b = findNode(s.targetActivityDefinitionId);
            // An arrow whose source or target node is not found keeps its old coordinates.
            if (a == null || b == null)
                continue;
            // Integer division truncates toward zero: from x 100 to x 300 gives 100 + 200/4 = 150,
            // and from 300 to 100 gives 300 + (-200)/4 = 250.
            s.posX1 = a.getX() + (b.getX() - a.getX()) / 4;
            s.posY1 = a.getY() + (b.getY() - a.getY()) / 4;
            s.posX2 = b.getX();
            s.posY2 = b.getY();
        }
    }

    public DataItemRef[] getDataItemRefs()
    {
        DataSetElementStruct[] e = pds.dataset.elements;
        DataItemRef[] d = new DataItemRef[e.length];
        for (int i = 0; i < e.length; i++)
            d[i] = new DataItemImpl(e[i], null);
        return d;
    }

    public DataItemRef getDataItemRef(String name)
    {
        DataSetElementStruct[] e = pds.dataset.elements;
        for (int i = 0; i < e.length; i++)
            if (e[i].name.equals(name))
                return new DataItemImpl(e[i], null);
        return null;
    }

    public DataItemRef addDataItemRef(String name, String type, String value) throws ModelException
    {
        // Names are compared with equals, so case matters; an exact duplicate throws 19662.
        if (getDataItemRef(name) != null)
            throw new ModelException(19662, name);
        DataSetElementStruct s = DataItemImpl.newStruct(name, type, value);
        pds.dataset.elements = (DataSetElementStruct[])append(pds.dataset.elements, s);
        return new DataItemImpl(s, null);
    }

    public void removeDataItemRef(String name)
    {
        DataItemImpl d = (DataItemImpl)getDataItemRef(name);
        if (d != null)
            pds.dataset.elements = (DataSetElementStruct[])remove(pds.dataset.elements, d.struct);
    }

    public void startEdit() throws ModelException
    {
        Log.println(2, "PlanImpl.startEdit");
        try
        {
            // If cloning fails, the exception is wrapped in ModelException and the plan does not
            // enter edit mode.
            orig = pds.cloneStruct();
        }
        catch (Exception e)
        {
            throw new ModelException(e);
        }
        editing = true;
    }

    /** A stored plan is written to the server and read back with the ids the server gave. */
    public void commitEdit() throws ModelException
    {
        Log.println(2, "PlanImpl.commitEdit");
        // Only a plan whose id is positive both now and in the snapshot, with a session, is
        // written. Otherwise the edit just ends. Reading back and wrapping replaces pds and all
        // node wrappers with the server's ids.
        if (pds.processDefinitionId > 0 && session != null && orig != null && orig.processDefinitionId > 0)
        {
            session.updatePlan(pds);
            pds = session.readPlan(pds.processDefinitionId);
            wrap();
        }
        editing = false;
        orig = null;
    }

    public void cancelEdit()
    {
        Log.println(2, "PlanImpl.cancelEdit");
        // pds now points to other structs, so wrap must rebuild the nodes over them; without a
        // snapshot it just rewraps the current pds.
        if (orig != null)
            pds = orig;
        orig = null;
        editing = false;
        wrap();
    }

    public boolean isPlanChanged()
    {
        // Outside an edit there is no snapshot, so the plan never counts as changed.
        return orig != null && !pds.equalsContent(orig);
    }

    public String validateProcessDef()
    {
        // Each problem adds one message line, and an empty result means none. In- and outgoing
        // arrows are counted per node by definition id, so a start node needs no incoming arrow
        // and an exit node no outgoing one.
        StringBuffer sb = new StringBuffer();
        if (pds.label == null || pds.label.trim().length() == 0)
            line(sb, 19650, "");
        int starts = 0, exits = 0;
        for (int i = 0; i < nodes.size(); i++)
        {
            NodeImpl n = (NodeImpl)nodes.elementAt(i);
            int t = n.getType(), in = 0, out = 0;
            for (int j = 0; j < pds.arrowDefinitions.length; j++)
            {
                if (pds.arrowDefinitions[j].targetActivityDefinitionId == n.getId())
                    in++;
                if (pds.arrowDefinitions[j].srcActivityDefinitionId == n.getId())
                    out++;
            }
            starts += t == Node.START ? 1 : 0;
            exits += t == Node.EXIT ? 1 : 0;
            if (t != Node.START && in == 0)
                line(sb, 19653, n.getName());
            if (t != Node.EXIT && out == 0)
                line(sb, 19654, n.getName());
            if ((t == Node.ACTIVITY || t == Node.VOTING) && n.getRole().trim().length() == 0
                && n.getRoleScript().trim().length() == 0)
                line(sb, 19655, n.getName());
            if ((n instanceof SubProcessNode || n instanceof ChainedProcessNode)
                && n.struct.subProcessDefinitionName.trim().length() == 0)
                line(sb, 19656, n.getName());
        }
        // Exactly one start node is required, while any number of exits above zero passes.
        if (starts != 1)
            line(sb, 19651, "");
        if (exits == 0)
            line(sb, 19652, "");
        return sb.toString();
    }

    private static void line(StringBuffer sb, long code, String param)
    {
        // Lines are joined by newlines with none before the first. Quotes are doubled because
        // MessageFormat treats a single quote as the start of quoted text, and param fills the {0}
        // placeholder.
        sb.append(sb.length() == 0 ? "" : "\n")
          .append(java.text.MessageFormat.format(ErrorMessage.getErrorString(code).replace("'", "''"), param));
    }

    /** Stores a renumbered copy under the new name as a new draft. */
    public Plan saveAs(String name) throws ModelException
    {
        Log.println(2, "PlanImpl.saveAs");
        try
        {
            ProcessDefinitionStruct copy = pds.cloneStruct();
            // The function returns 1, 2, 3 and so on in request order, so the copy's ids restart
            // at 1.
            final long[] counter = {0};
            copy.changeDefinitionIds(new MappingIdAllocator(old -> ++counter[0]));
            copy.label = name;
            copy.state = ProcessDefinitionStatesEnum.Draft.value();
            // The copy is created on the server and read back as a new plan; this plan and its pds
            // are left unchanged.
            return new PlanImpl(copy, session).createProcessDef();
        }
        catch (ModelException e)
        {
            // Rethrown as is, so it is not wrapped a second time by the catch below.
            throw e;
        }
        catch (Exception e)
        {
            throw new ModelException(e);
        }
    }

    public Plan createProcessDef() throws ModelException
    {
        Log.println(2, "PlanImpl.createProcessDef");
        long id = session.createPlan(pds);
        // The returned plan is read from the server under the new id; this object keeps its own
        // pds.
        return new PlanImpl(session.readPlan(id), session);
    }

    public ProcessInstance createProcessInstance() throws ModelException
    {
        return session.createProcessInstance(pds.processDefinitionId);
    }

    public void convertToXPDL(OutputStream out) throws ModelException
    {
        XPDL.write(pds, out);
    }

    public void convertFromXPDL(InputStream in) throws ModelException
    {
        // Dropping the snapshot makes isPlanChanged false, and cancelEdit can no longer restore
        // the plan from before the import; the editing flag is left as it was.
        pds = XPDL.read(in);
        orig = null;
        wrap();
    }

    public String toString()
    {
        return pds.label;
    }
}

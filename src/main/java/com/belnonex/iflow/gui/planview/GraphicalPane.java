package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.gui.api.SelectionEvent;
import com.belnonex.iflow.gui.api.SelectionListener;
import com.belnonex.iflow.gui.api.SelectionSource;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Arrow;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * A pane that draws a plan: each node a box (an oval for start and exit) with its name, each
 * arrow a line with a head and its name. With a process instance open its nodes are the node
 * instances, coloured by state. A click selects a node (selection event 5), a double click
 * outside editing opens it (2 for a template node, 3 for an instance node); the events go to
 * the listeners with the owner applet as source.
 */
public class GraphicalPane extends JPanel {
    public static Color SELECTION_COLOR = Color.blue;
    public double zoomRatio = 1.0;

    protected Plan plan;
    protected ProcessInstance process;
    protected Vector views = new Vector();
    /** Scales the drawing to fit the pane (the thumbnail). */
    boolean fit;
    WFApp app;
    private SelectionSource owner;
    private Vector listeners = new Vector();

    private static final String[] TAGS = { "", "", "", "", "AND", "IF", "OR", "SUB", "WAIT",
            "CHAIN", "VOTE", "SUB" };

    public GraphicalPane(SelectionSource owner) {
        super(null);
        this.owner = owner;
        setBackground(Color.white);
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                select(viewAt(modelPoint(e)), 5);
            }

            public void mouseClicked(MouseEvent e) {
                UIObject v = viewAt(modelPoint(e));
                if (e.getClickCount() == 2 && v != null && !plan.isInEditMode())
                    select(v, process != null ? 3 : 2);
            }
        });
    }

    public WFApp getParentApplet() {
        return app;
    }

    void addSelectionListener(SelectionListener l) {
        listeners.addElement(l);
    }

    void removeSelectionListener(SelectionListener l) {
        listeners.removeElement(l);
    }

    void setPlan(Plan p) throws ModelException {
        plan = p;
        process = null;
        rebuild();
    }

    void openProcessInstance(ProcessInstance pi) throws ModelException {
        process = pi;
        plan = pi.getPlan();
        rebuild();
    }

    void closeProcessInstance() throws ModelException {
        process = null;
        rebuild();
    }

    /** Makes the node views anew from the model; selected nodes stay selected. */
    void rebuild() throws ModelException {
        Vector sel = new Vector();
        Object[] old = getSelection();
        for (int i = 0; i < old.length; i++)
            sel.addElement(Long.valueOf(defId(old[i])));
        Hashtable inst = new Hashtable();
        NodeInstance[] ni = process == null ? new NodeInstance[0] : process.getNodeInstances();
        for (int i = 0; i < ni.length; i++)
            inst.put(Long.valueOf(ni[i].getNodeId()), ni[i]);
        views.removeAllElements();
        Node[] nodes = plan == null ? new Node[0] : plan.getNodes();
        for (int i = 0; i < nodes.length; i++) {
            Long id = Long.valueOf(nodes[i].getId());
            NodeView v = new NodeView(inst.containsKey(id) ? (Node) inst.get(id) : nodes[i], this);
            v.selected = sel.contains(id);
            views.addElement(v);
        }
        revalidate();
        repaint();
    }

    /** The id of the node definition, for a node or a node instance. */
    static long defId(Object o) {
        return o instanceof NodeInstance ? ((NodeInstance) o).getNodeId() : ((Node) o).getId();
    }

    Object[] getSelection() {
        Vector v = new Vector();
        for (int i = 0; i < views.size(); i++)
            if (((UIObject) views.elementAt(i)).selected)
                v.addElement(((UIObject) views.elementAt(i)).modelObject);
        return v.toArray();
    }

    /** Selects the nodes given without telling the listeners. */
    void setSelection(Object[] o) {
        Vector ids = new Vector();
        for (int i = 0; o != null && i < o.length; i++)
            if (o[i] instanceof Node)
                ids.addElement(Long.valueOf(defId(o[i])));
        for (int i = 0; i < views.size(); i++) {
            UIObject v = (UIObject) views.elementAt(i);
            v.selected = ids.contains(Long.valueOf(defId(v.modelObject)));
        }
        repaint();
    }

    /** Selects v alone (nothing when null) and tells the listeners; false when one refuses. */
    boolean select(UIObject v, int type) {
        Object[] old = getSelection();
        if (type == 5 && old.length == (v == null ? 0 : 1) && (v == null || v.selected))
            return true;
        SelectionEvent ev = new SelectionEvent(owner, type, 0);
        Object[] ls = listeners.toArray();
        for (int i = 0; i < ls.length; i++)
            if (!((SelectionListener) ls[i]).selectionChanging(ev))
                return false;
        for (int i = 0; i < views.size(); i++)
            ((UIObject) views.elementAt(i)).selected = views.elementAt(i) == v;
        repaint();
        for (int i = 0; i < ls.length; i++)
            ((SelectionListener) ls[i]).selectionChanged(ev);
        return true;
    }

    Point modelPoint(MouseEvent e) {
        return new Point((int) (e.getX() / zoomRatio), (int) (e.getY() / zoomRatio));
    }

    UIObject viewAt(Point p) {
        for (int i = views.size() - 1; i >= 0; i--)
            if (((UIObject) views.elementAt(i)).hit(p))
                return (UIObject) views.elementAt(i);
        return null;
    }

    UIObject view(Node n) {
        for (int i = 0; n != null && i < views.size(); i++)
            if (defId(((UIObject) views.elementAt(i)).modelObject) == n.getId())
                return (UIObject) views.elementAt(i);
        return null;
    }

    /** The size of the drawing at zoom 1. */
    private Dimension extent() {
        Dimension d = new Dimension(1, 1);
        for (int i = 0; i < views.size(); i++) {
            Rectangle r = ((UIObject) views.elementAt(i)).area;
            d.width = Math.max(d.width, r.x + r.width + 20);
            d.height = Math.max(d.height, r.y + r.height + 20);
        }
        return d;
    }

    public Dimension getPreferredSize() {
        Dimension d = extent();
        return new Dimension((int) (d.width * zoomRatio), (int) (d.height * zoomRatio));
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (fit) {
            Dimension d = extent();
            zoomRatio = Math.min(1.0, Math.min((double) getWidth() / d.width, (double) getHeight() / d.height));
        }
        Graphics2D g2 = (Graphics2D) g.create();
        g2.scale(zoomRatio, zoomRatio);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Arrow[] arrows = plan == null ? new Arrow[0] : plan.getArrows();
        for (int i = 0; i < arrows.length; i++)
            drawArrow(g2, view(arrows[i].getSource()), view(arrows[i].getTarget()), arrows[i].getName());
        for (int i = 0; i < views.size(); i++)
            ((UIObject) views.elementAt(i)).paintComponent(g2);
        paintOver(g2);
        g2.dispose();
    }

    /** Draws what a subclass shows above the plan; g2 is scaled by the zoom. */
    protected void paintOver(Graphics2D g2) {
        g2.setPaint(Color.darkGray);
        if (process != null)
            g2.drawString(process.getName(), 4, 12);
    }

    /** A line between the borders of the two nodes' areas with a head at b and the name beside it. */
    static void drawArrow(Graphics2D g2, UIObject a, UIObject b, String name) {
        if (a == null || b == null || a == b)
            return;
        double dx = b.area.getCenterX() - a.area.getCenterX(), dy = b.area.getCenterY() - a.area.getCenterY();
        if (dx == 0 && dy == 0)
            return;
        Point p1 = border(a.area, dx, dy), p2 = border(b.area, -dx, -dy);
        g2.setPaint(Color.black);
        g2.drawLine(p1.x, p1.y, p2.x, p2.y);
        double ang = Math.atan2(p2.y - p1.y, p2.x - p1.x);
        for (int s = -1; s <= 1; s += 2)
            g2.drawLine(p2.x, p2.y, (int) (p2.x - 10 * Math.cos(ang + s * 0.45)), (int) (p2.y - 10 * Math.sin(ang + s * 0.45)));
        if (name != null && name.length() > 0)
            g2.drawString(name, (p1.x + p2.x) / 2 + 3, (p1.y + p2.y) / 2 - 3);
    }

    /** Where the ray from the centre of r in direction (dx, dy) leaves r. */
    private static Point border(Rectangle r, double dx, double dy) {
        double s = Math.min(dx == 0 ? Double.MAX_VALUE : r.width / 2.0 / Math.abs(dx),
                dy == 0 ? Double.MAX_VALUE : r.height / 2.0 / Math.abs(dy));
        return new Point((int) (r.getCenterX() + dx * s), (int) (r.getCenterY() + dy * s));
    }

    /** A plan node (or node instance): its figure, type tag and name, coloured by its state. */
    static class NodeView extends UIObject {
        NodeView(Node n, GraphicalPane g) {
            super(new Point(n.getX(), n.getY()), g);
            shape = new GraphicalShape(pos);
            shape.oval = n.getType() == Node.START || n.getType() == Node.EXIT;
            area = new Rectangle(pos.x, pos.y, GraphicalShape.WIDTH, GraphicalShape.HEIGHT);
            objectName = n.getName();
            setModelObject(n);
            if (n instanceof NodeInstance) {
                int s = ((NodeInstance) n).getState();
                color = s == 3 ? new Color(0, 150, 0) : s == 4 ? Color.orange : s == 8 ? Color.gray
                        : s == 10 ? Color.lightGray : Color.black;
            }
        }

        public void paintComponent(Graphics g) {
            super.paintComponent(g);
            Node n = (Node) modelObject;
            String s = n.getName() == null ? "" : n.getName();
            FontMetrics fm = g.getFontMetrics();
            g.setColor(color);
            g.drawString(s, pos.x + (area.width - fm.stringWidth(s)) / 2, pos.y + (area.height + fm.getAscent()) / 2 - 2);
            int t = n.getType();
            java.awt.Font f = g.getFont();
            g.setFont(f.deriveFont(9f));
            if (t >= 0 && t < TAGS.length)
                g.drawString(TAGS[t], pos.x + 5, pos.y + g.getFontMetrics().getAscent() + 1);
            g.setFont(f);
        }

        /** The editing menu of the node: Delete. */
        public void maybeShowPopup(MouseEvent e) {
            JPopupMenu m = new JPopupMenu();
            JMenuItem del = new JMenuItem(msgCat.getMsg("Delete"));
            del.setActionCommand("Delete");
            del.addActionListener(this);
            m.add(del);
            m.show(e.getComponent(), e.getX(), e.getY());
            ((GVPane) gPane).savePopupVisible(m);
        }

        public void actionPerformed(ActionEvent e) {
            ((GVPane) gPane).removeNode(this);
        }
    }
}

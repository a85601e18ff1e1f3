package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.gui.api.SelectionSource;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Node;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * The plan pane of the graphical view. While its plan is edited a node is dragged to a new
 * place, a click places the node type chosen in the palette, in arrow mode a drag from node to
 * node adds an arrow (from an activity it asks for the choice that names it), and a node's popup
 * menu deletes it.
 */
public class GVPane extends GraphicalPane {
    /** Node names by type code, the palette's entries. */
    static final String[] TYPE_NAMES = { "Start", "Exit", "Activity", null, "AND", "Conditional",
            "OR", "Sub-process", "Delay", "Chained process", "Voting activity" };

    /** The node type the next click places, or -1. */
    int addType = -1;
    boolean arrowMode;
    private UIObject dragged, arrowFrom;
    private Point start, current;
    private JPopupMenu popup;

    public GVPane(SelectionSource owner) {
        super(owner);
        MouseAdapter m = new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                pressed(e);
            }

            public void mouseDragged(MouseEvent e) {
                current = modelPoint(e);
                repaint();
            }

            public void mouseReleased(MouseEvent e) {
                released(modelPoint(e));
            }
        };
        addMouseListener(m);
        addMouseMotionListener(m);
    }

    public boolean isPopupEnabled() {
        return isEditing();
    }

    /** Keeps the popup shown so that the next press hides it. */
    public void savePopupVisible(JPopupMenu m) {
        popup = m;
    }

    /** Only a template edit adds, moves and deletes: a process shares its template's plan. */
    boolean isEditing() {
        return plan != null && plan.isInEditMode() && process == null;
    }

    private void pressed(MouseEvent e) {
        requestFocusInWindow(); // a label being edited on the pane loses the focus and keeps its text
        if (popup != null)
            popup.setVisible(false);
        popup = null;
        if (!isEditing())
            return;
        Point p = modelPoint(e);
        UIObject v = viewAt(p);
        if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e)) {
            if (v != null)
                v.maybeShowPopup(e);
            return;
        }
        start = current = p;
        if (arrowMode)
            arrowFrom = v;
        else if (v != null)
            dragged = v;
        else if (addType >= 0)
            try {
                Node n = plan.addNode(addType, msgCat(TYPE_NAMES[addType]) + " " + (views.size() + 1), p.x, p.y);
                addType = -1;
                rebuild();
                select(view(n), 5);
            } catch (ModelException ex) {
                Log.println(0, "GVPane.pressed: " + ex);
                WindowUtil.errDlg(19021, ex);
            }
    }

    private void released(Point p) {
        try {
            if (arrowFrom != null) {
                UIObject to = viewAt(p);
                Node from = (Node) arrowFrom.modelObject;
                String name = "";
                if (to != null && to != arrowFrom && (from.getType() == Node.ACTIVITY || from.getType() == Node.VOTING))
                    name = JOptionPane.showInputDialog(this, msgCat("Choice"), "");
                if (to != null && to != arrowFrom && name != null)
                    plan.addArrow(from, (Node) to.modelObject, name.trim());
            } else if (dragged != null && !p.equals(start)) {
                Node n = (Node) dragged.modelObject;
                n.setPosition(Math.max(0, n.getX() + p.x - start.x), Math.max(0, n.getY() + p.y - start.y));
                dragged.moveTo(n.getX(), n.getY());
            }
        } catch (ModelException ex) {
            Log.println(0, "GVPane.released: " + ex);
            WindowUtil.errDlg(19700, ex);
        }
        dragged = arrowFrom = null;
        revalidate();
        repaint();
    }

    void removeNode(UIObject v) {
        try {
            plan.removeNode((Node) v.modelObject);
            rebuild();
            select(null, 5);
        } catch (ModelException ex) {
            Log.println(0, "GVPane.removeNode: " + ex);
            WindowUtil.errDlg(19700, ex);
        }
    }

    private static String msgCat(String key) {
        return UIObject.msgCat.getMsg(key);
    }

    /** The arrow or node being dragged. */
    protected void paintOver(Graphics2D g2) {
        super.paintOver(g2);
        g2.setPaint(Color.gray);
        if (arrowFrom != null)
            g2.drawLine((int) arrowFrom.area.getCenterX(), (int) arrowFrom.area.getCenterY(), current.x, current.y);
        else if (dragged != null)
            dragged.shape.dragging(g2, new Point(dragged.pos.x + current.x - start.x, dragged.pos.y + current.y - start.y));
    }
}

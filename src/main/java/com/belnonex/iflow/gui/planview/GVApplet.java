/*
 * An applet that implements GraphicalView around a GVPane in a scroll pane. A palette of node-type
 * buttons and an arrow toggle above the pane set the pane's addType and arrowMode. Most
 * GraphicalView calls go straight to the pane. The applet registers as "GPUI" in AppletList on
 * init and tells TWFAGP when it starts and is destroyed. startEdit puts the plan in edit mode.
 * commitEdit commits a template edit, or, while a process is open, cancels the plan edit and
 * applies the node states queued by setSelectedNodeState. cancelEdit drops those states. After
 * each change, checkToolbar enables the palette only while the pane is editing.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.gui.api.GraphicalView;
import com.belnonex.iflow.gui.api.SelectionListener;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFSession;

import java.awt.BorderLayout;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * The graphical view applet ("GPUI"): a GVPane in a scroll pane under a palette of node types
 * and an arrow tool that work while the plan is edited. It shows a plan or an open process
 * instance and tells its SelectionListeners (AppLogic) about the nodes selected.
 */
public class GVApplet extends JApplet implements GraphicalView {
    /** setToolbar type of the node palette. */
    public static final int PALETTE = 0;

    /**
     * Package-visible so other classes of this package can reach the pane directly.
     */
    GVPane pane = new GVPane(this);
    private JToolBar palette = new JToolBar();
    private JToggleButton arrowTool;
    /**
     * Set by setWFSession and pushed into the plan before each startEdit and commitEdit.
     */
    private WFSession session;
    /** The node state changes of a process edit: commitEdit sends them, cancelEdit drops them. */
    private Vector held = new Vector();

    public void init() {
        Log.println(2, "GVApplet.init");
        // TYPE_NAMES is indexed by node type, and null entries get no button, so a button's
        // position can differ from its type. Each lambda therefore captures the type itself.
        for (int t = 0; t < GVPane.TYPE_NAMES.length; t++) {
            if (GVPane.TYPE_NAMES[t] == null)
                continue;
            final int type = t;
            JButton b = new JButton(UIObject.msgCat.getMsg(GVPane.TYPE_NAMES[t]));
            b.addActionListener(e -> {
                // Choosing a node type clears arrow mode and unselects the arrow toggle, so only
                // the new node type is active.
                pane.addType = type;
                arrowTool.setSelected(pane.arrowMode = false);
            });
            palette.add(b);
        }
        arrowTool = new JToggleButton(UIObject.msgCat.getMsg("Arrow"));
        // The toggle sets only arrowMode; addType keeps its value.
        arrowTool.addActionListener(e -> pane.arrowMode = arrowTool.isSelected());
        palette.add(arrowTool);
        getContentPane().add(palette, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(pane), BorderLayout.CENTER);
        // The palette starts disabled unless the pane is already editing.
        checkToolbar();
        // Registered under "GPUI" so it can be looked up by that name; destroy removes the entry.
        AppletList.addApplet("GPUI", this);
    }

    public void start() {
        TWFAGP.available(this, true);
    }

    public void destroy() {
        AppletList.removeApplet("GPUI");
        TWFAGP.available(this, false);
    }

    /** Redraws the plan from the model. */
    public void updateView() {
        Log.println(2, "GVApplet.updateView");
        try {
            // A failed rebuild is logged and shown; the toolbar check below still runs.
            pane.rebuild();
        } catch (ModelException e) {
            Log.println(0, "GVApplet.updateView: " + e);
            WindowUtil.errDlg(18811, e);
        }
        checkToolbar();
    }

    /** The palette works only while the plan is edited. */
    public void checkToolbar() {
        // Every palette component, the arrow toggle included, follows the pane's editing state.
        boolean ed = pane.isEditing();
        for (int i = 0; i < palette.getComponentCount(); i++)
            palette.getComponent(i).setEnabled(ed);
        // Leaving edit mode clears the chosen node type (-1) and arrow mode so no tool stays
        // armed. The null check covers calls made before init has created the toggle.
        if (!ed && arrowTool != null) {
            pane.addType = -1;
            arrowTool.setSelected(pane.arrowMode = false);
        }
    }

    public void ZoomIn() {
        // Each step multiplies by 1.25, for example 1 to 1.25 to 1.5625, capped at 4. ZoomOut
        // divides by 1.25 with a floor of 0.25.
        zoom(Math.min(4, pane.zoomRatio * 1.25));
    }

    public void ZoomOut() {
        zoom(Math.max(0.25, pane.zoomRatio / 1.25));
    }

    public void Identity() {
        zoom(1);
    }

    private void zoom(double z) {
        pane.zoomRatio = z;
        // revalidate lets the scroll pane lay the pane out again for the new ratio; repaint
        // redraws it.
        pane.revalidate();
        pane.repaint();
    }

    /** Prints the plan on one page. */
    public void pagesToPrint() {
        Log.println(2, "GVApplet.pagesToPrint");
        PrinterJob job = PrinterJob.getPrinterJob();
        // Only page 0 exists. The graphics are moved to the printable area's corner, and no
        // scaling is applied.
        job.setPrintable((g, pf, page) -> {
            if (page > 0)
                return Printable.NO_SUCH_PAGE;
            ((Graphics2D) g).translate(pf.getImageableX(), pf.getImageableY());
            pane.printAll(g);
            return Printable.PAGE_EXISTS;
        });
        try {
            // Prints only when the user confirms the print dialog; a printing failure is logged
            // and shown.
            if (job.printDialog())
                job.print();
        } catch (Exception e) {
            Log.println(0, "GVApplet.pagesToPrint: " + e);
            WindowUtil.errDlg(19702, e);
        }
    }

    public void setToolbar(int type, boolean visible) {
        // Only PALETTE is recognised; any other type just revalidates the applet.
        if (type == PALETTE)
            palette.setVisible(visible);
        validate();
    }

    public Object[] getSelection() {
        return pane.getSelection();
    }

    public void addSelectionListener(SelectionListener l) {
        pane.addSelectionListener(l);
    }

    public void removeSelectionListener(SelectionListener l) {
        pane.removeSelectionListener(l);
    }

    public void open(WFApp app) {
        // Stores only the app; the plan comes separately through setPlan.
        pane.app = app;
    }

    public void close() {
        // Clears the app, plan and process, then rebuilds the view with nothing set.
        pane.app = null;
        pane.plan = null;
        pane.process = null;
        updateView();
    }

    public void setWFSession(WFSession s) {
        session = s;
    }

    public void setPlan(Plan p) throws ModelException {
        Log.println(2, "GVApplet.setPlan");
        pane.setPlan(p);
        checkToolbar();
    }

    public void openProcessInstance(ProcessInstance p) throws ModelException {
        Log.println(2, "GVApplet.openProcessInstance");
        pane.openProcessInstance(p);
        pane.select(null, 5); // the template's or another process's node is no node of this one
        checkToolbar();
    }

    public void closeProcessInstance(ProcessInstance p) throws ModelException {
        // The argument is not used; the pane closes whichever process it has open.
        pane.closeProcessInstance();
    }

    public void setSelection(Object[] o) {
        pane.setSelection(o);
    }

    /** Activates (1) or deactivates (2) the selected node of the open process when the process edit is saved. */
    public void setSelectedNodeState(int state) throws ModelException {
        Log.println(2, "GVApplet.setSelectedNodeState");
        // Only the first selected object counts, and it must be a NodeInstance. The state is
        // queued as a [node, Integer] pair until commitEdit and is not checked here.
        Object[] sel = getSelection();
        if (sel.length == 0 || !(sel[0] instanceof NodeInstance))
            throw new ModelException(19701);
        held.addElement(new Object[] { sel[0], Integer.valueOf(state) });
    }

    public void startEdit() throws ModelException {
        Log.println(2, "GVApplet.startEdit");
        // The session is set on the plan before startEdit so the edit runs under it.
        if (session != null)
            pane.plan.setWFSession(session);
        pane.plan.startEdit();
        checkToolbar();
    }

    public void commitEdit() throws ModelException {
        Log.println(2, "GVApplet.commitEdit");
        if (session != null)
            pane.plan.setWFSession(session);
        // With no process open, this is a template edit, and it is committed.
        if (pane.process == null)
            pane.plan.commitEdit();
        else
            pane.plan.cancelEdit(); // only a template edit changes the template
        // Queued states are applied in the order they were set. If setState throws, the remaining
        // pairs stay queued and the view is not rebuilt.
        while (!held.isEmpty()) {
            Object[] h = (Object[]) held.remove(0);
            ((NodeInstance) h[0]).setState(((Integer) h[1]).intValue());
        }
        // The view is rebuilt after the states change so the nodes show them.
        updateView();
        pane.select(null, 5); // the rebuilt nodes are new objects: the listeners drop the old one
    }

    public void cancelEdit() throws ModelException {
        Log.println(2, "GVApplet.cancelEdit");
        // Queued states are dropped first so a later commitEdit cannot apply them.
        held.removeAllElements();
        // The plan may be null after close, or not in edit mode; cancelEdit is called only when it
        // is editing.
        if (pane.plan != null && pane.plan.isInEditMode())
            pane.plan.cancelEdit();
        updateView();
        pane.select(null, 5);
    }
}

/*
 * Shows plans in `GVApplet` inside a frame and drives it with synthetic mouse events on its pane.
 * A listener records selection events and can veto changes. The first test covers selection, the
 * event types sent, quiet `setSelection`, and the conditional node dialog, which writes only
 * during an edit and is undone by cancel. The second test places, moves, links and deletes nodes
 * and sets a delay timer. The third runs against a test server and checks that a process-instance
 * edit sends node states only on commit and drops the selection after cancel or commit.
 */
package com.belnonex.iflow.gui.planview;

import static org.junit.Assert.*;

import com.belnonex.iflow.TestServer;
import com.belnonex.iflow.gui.api.SelectionEvent;
import com.belnonex.iflow.gui.api.SelectionListener;
import com.belnonex.iflow.model.PlanRulesTest;
import com.belnonex.iflow.model.workflow.Arrow;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFSession;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/** The graphical view on a plan and the node dialogs; run under Xvfb. */
public class PlanViewTest
{
    /**
     * Created by `show` and disposed after each test.
     */
    private JFrame frame;
    private Vector events = new Vector();
    /**
     * While true, the recorder vetoes every selection change.
     */
    private boolean refuse;

    private SelectionListener recorder = new SelectionListener() {
        public boolean selectionChanging(SelectionEvent e) { return !refuse; }
        public void selectionChanged(SelectionEvent e) { events.addElement(e); }
    };

    /**
     * Sends the OK command directly, then disposes the dialog, so it is never shown.
     */
    private static void ok(NodeDlg d)
    {
        d.actionPerformed(new ActionEvent(d, 0, "OK"));
        d.dispose();
    }

    /** Start -> Check (conditional) -> Review | Exit. */
    private static Plan plan() throws Exception
    {
        // Check sits at (150, 10), so a press at (160, 20) hits it. Arrows are stored in order: 0
        // Start to Check, 1 Check to Review, 2 Check to Exit.
        Plan p = WFObjectFactory.getPlan();
        Node s = p.addNode(Node.START, "Start", 10, 10), c = p.addNode(Node.CONDITIONAL, "Check", 150, 10);
        Node r = p.addNode(Node.ACTIVITY, "Review", 150, 120), e = p.addNode(Node.EXIT, "Exit", 300, 10);
        p.addDataItemRef("waitSecs", "INTEGER", "5");
        p.addArrow(s, c, "");
        p.addArrow(c, r, "");
        p.addArrow(c, e, "");
        return p;
    }

    private GVApplet show(Plan p) throws Exception
    {
        GVApplet gv = new GVApplet();
        // Initialized and shown on the event thread, and `invokeAndWait` ensures the pane exists
        // before the listener and plan are set.
        SwingUtilities.invokeAndWait(() -> {
            gv.init();
            frame = new JFrame();
            frame.add(gv);
            frame.setSize(600, 400);
            frame.setVisible(true);
        });
        gv.addSelectionListener(recorder);
        gv.setPlan(p);
        return gv;
    }

    private static void mouse(GVApplet gv, int id, int x, int y, int clicks)
    {
        // The event is built with time and modifiers 0 and the left button.
        gv.pane.dispatchEvent(new MouseEvent(gv.pane, id, 0, 0, x, y, clicks, false, MouseEvent.BUTTON1));
    }

    private static void press(GVApplet gv, int x, int y)
    {
        mouse(gv, MouseEvent.MOUSE_PRESSED, x, y, 1);
    }

    /**
     * A press at one point followed by a release at another; equal points act as a plain click.
     */
    private static void drag(GVApplet gv, int x, int y, int x2, int y2)
    {
        press(gv, x, y);
        mouse(gv, MouseEvent.MOUSE_RELEASED, x2, y2, 1);
    }

    private SelectionEvent last()
    {
        return (SelectionEvent) events.lastElement();
    }

    @After
    public void close()
    {
        frame.dispose();
    }

    @Test
    public void selectNodeThenCondNodeDlgWritesModel() throws Exception
    {
        Plan p = plan();
        GVApplet gv = show(p);
        Node check = p.getNodes()[1];
        press(gv, 160, 20);
        assertSame(check, gv.getSelection()[0]);
        assertSame(gv, last().getSource());
        // Selecting a node by mouse sends an event of type 5.
        assertEquals(5, last().getType());
        // double click on a template node: type 2
        mouse(gv, MouseEvent.MOUSE_CLICKED, 160, 20, 2);
        assertEquals(2, last().getType());
        // a refusing listener keeps the selection
        refuse = true;
        press(gv, 20, 20);
        assertSame(check, gv.getSelection()[0]);
        refuse = false;
        // empty ground clears; setSelection is quiet
        press(gv, 500, 300);
        assertEquals(0, gv.getSelection().length);
        int n = events.size();
        gv.setSelection(new Object[] {check});
        assertSame(check, gv.getSelection()[0]);
        // No event was added, so `setSelection` does not notify listeners.
        assertEquals(n, events.size());

        // read-only outside an edit
        CondNodeDlg ro = new CondNodeDlg(null, check, null);
        ro.nameField.setText("X");
        ok(ro);
        assertEquals("Check", check.getName());

        gv.startEdit();
        CondNodeDlg dlg = new CondNodeDlg(null, check, null);
        // One row per outgoing arrow of Check.
        assertEquals(2, dlg.table.getRowCount());
        // The surrounding spaces are trimmed, giving "Sum".
        dlg.nameField.setText(" Sum ");
        // Row 0, column 1 is the condition of the arrow to Review, which is arrow 1.
        dlg.table.setValueAt("amount > 100", 0, 1);
        ok(dlg);
        assertEquals("Sum", check.getName());
        assertEquals("amount > 100", p.getArrows()[1].getCondition());
        assertEquals("", p.getArrows()[2].getCondition());
        assertTrue(p.isPlanChanged());
        // cancel restores
        gv.cancelEdit();
        assertEquals("Check", p.getNodes()[1].getName());
        assertEquals("", p.getArrows()[1].getCondition());
    }

    @Test
    public void editPlacesMovesLinksNodesAndDelayDlgSetsTimer() throws Exception
    {
        Plan p = plan();
        GVApplet gv = show(p);
        gv.startEdit();
        // palette: a click places the node
        gv.pane.addType = Node.DELAY;
        // A click with a palette type places a new node at (400, 200); it becomes node 4 and is
        // selected.
        drag(gv, 400, 200, 400, 200);
        Node wait = p.getNodes()[4];
        assertSame(wait, gv.getSelection()[0]);
        // Dragging from inside the node moves it by the drag distance, (30, 20): 400 + 30 = 430
        // and 200 + 20 = 220.
        drag(gv, 410, 210, 440, 230);
        assertEquals(430, wait.getX());
        assertEquals(220, wait.getY());
        // arrow mode: a drag adds an arrow
        gv.pane.arrowMode = true;
        // In arrow mode a drag from Start to the new node adds arrow 3 between them.
        drag(gv, 20, 20, 440, 230);
        Arrow a = p.getArrows()[3];
        assertSame(p.getNodes()[0], a.getSource());
        assertSame(wait, a.getTarget());

        DelayNodePropertiesDlg dlg = new DelayNodePropertiesDlg(null, wait, null);
        dlg.udaBox.setSelectedItem("waitSecs");
        ok(dlg);
        // Choosing a data item makes the timer refer to it by name, with type 0.
        assertEquals("waitSecs", wait.getTimerDefs()[0].getTime());
        assertEquals(0, wait.getTimerDefs()[0].getType());
        dlg = new DelayNodePropertiesDlg(null, wait, null);
        dlg.typeBox.setSelectedIndex(1);
        ok(dlg);
        assertEquals(1, wait.getTimerDefs()[0].getType());
        // Changing the type replaces the timer rather than adding a second one.
        assertEquals(1, wait.getTimerDefs().length);

        // Delete (node popup)
        gv.pane.removeNode(gv.pane.view(wait));
        assertEquals(4, p.getNodes().length);
        assertEquals(3, p.getArrows().length);
    }

    @Test
    public void processEditHoldsNodeStatesUntilSavedAndLeavesThePlan() throws Exception
    {
        TestServer ts = new TestServer("");
        WFSession s = WFObjectFactory.getWFSession(null);
        s.setNamingContext(ts.namingContext);
        s.logIn("alice", "alice");
        Plan p = PlanRulesTest.samplePlan("Edited");
        p.setWFSession(s);
        // The instance is created from a stored definition of the plan and started, so its nodes
        // have server-side states.
        ProcessInstance pi = p.createProcessDef().createProcessInstance();
        pi.start();
        GVApplet gv = show(p);
        gv.setWFSession(s);
        // the template's Review stays no selection of the process opened over it
        press(gv, 110, 20);
        events.removeAllElements();
        gv.openProcessInstance(pi);
        assertEquals(0, gv.getSelection().length);
        // Opening the process clears the selection and sends one event.
        assertEquals(1, events.size());
        gv.startEdit();
        gv.pane.addType = Node.DELAY;
        drag(gv, 400, 200, 400, 200);
        drag(gv, 110, 20, 150, 90);
        // The asserts show that during a process edit neither the placement nor the drag changes
        // the instance's plan.
        assertEquals(3, pi.getPlan().getNodes().length);
        assertEquals(100, pi.getPlan().getNodes()[1].getX());
        // Deactivate the running Review: cancel drops it, save sends it
        gv.setSelectedNodeState(2);
        events.removeAllElements();
        gv.cancelEdit();
        // the rebuilt nodes are new objects, so the selection is dropped and the listeners told
        assertEquals(0, gv.getSelection().length);
        assertEquals(1, events.size());
        // Reloading from the server shows that cancel sent nothing: Review's state is still 3.
        assertEquals(3, WFObjectFactory.getProcessInstance(pi.getId(), s).getNodeInstances()[1].getState());
        gv.startEdit();
        press(gv, 110, 20);
        gv.setSelectedNodeState(2);
        events.removeAllElements();
        gv.commitEdit();
        assertEquals(0, gv.getSelection().length);
        assertEquals(1, events.size());
        // After commit the reloaded instance shows state 10 for Review.
        assertEquals(10, WFObjectFactory.getProcessInstance(pi.getId(), s).getNodeInstances()[1].getState());
        s.logOut();
        ts.server.stop();
    }
}

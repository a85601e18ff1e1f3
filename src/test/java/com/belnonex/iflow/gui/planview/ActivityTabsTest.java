/*
 * Edits the review activity of a sample plan through the activity properties dialog and its panels
 * without ever showing them. Components are found by type and depth-first position, and buttons
 * are clicked by action command. The first test fills in role, role script, prologue script,
 * reminder timer and due date. It checks that an invalid role script stops OK from writing
 * anything until corrected. The second test stores an absolute due date, reads it back, clears it,
 * and checks that an action set is rewritten into a normalized form. A Swing timer disposes error
 * dialogs so that they do not block the test.
 */
package com.belnonex.iflow.gui.planview;

import static org.junit.Assert.*;

import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.dmsview.TWFRoleManager;
import com.belnonex.iflow.gui.dmsview.TWFRoleScriptSelectionPanel;
import com.belnonex.iflow.gui.timerview.DueDatePanel;
import com.belnonex.iflow.gui.timerview.TimerPanel;
import com.belnonex.iflow.gui.timerview.TimerTypePanel;
import com.belnonex.iflow.model.PlanRulesTest;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.DirectoryServices;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.TimerDef;
import com.belnonex.iflow.model.workflow.WFSession;

import java.awt.*;
import java.util.Vector;
import javax.swing.*;
import javax.swing.text.JTextComponent;

import org.junit.Test;

/** The activity properties dialog edits a plan's activity through its tabs (run under Xvfb). */
public class ActivityTabsTest
{
    /**
     * The role manager offers users "bob" and "ann" and the group "designers"; session and
     * document repository are null.
     */
    private final WFApp app = new WFApp() {
        TWFRoleManager rm = new TWFRoleManager(new DirectoryServices() {
            public String[] getUsers() { return new String[] {"bob", "ann"}; }
            public String[] getGroups() { return new String[] {"designers"}; }
            public String[] getGroupMembers(String g) { return new String[0]; }
        });
        public WFSession getWFSession() { return null; }
        public TWFRoleManager getRoleManager() { return rm; }
        public DocRepository getDocRepository() { return null; }
    };

    /** Closes the error messages the tabs show, as a user would. */
    private final javax.swing.Timer closer = new javax.swing.Timer(100, e -> {
        for (Window w : Window.getWindows())
            if (w instanceof JDialog && w.isVisible() && find((JDialog)w, JOptionPane.class, 0) != null)
                w.dispose();
    });

    /**
     * Returns the component of the given type at the given index in depth-first order, or null
     * when fewer exist.
     */
    static <T> T find(Container c, Class<T> type, int index)
    {
        Vector<Component> all = new Vector<>();
        collect(c, type, all);
        return index < all.size() ? type.cast(all.get(index)) : null;
    }

    /**
     * Visits children in container order and recurses into each one before moving on, which fixes
     * the indexes used by `find`.
     */
    private static void collect(Container c, Class<?> type, Vector<Component> all)
    {
        for (Component k : c.getComponents())
        {
            if (type.isInstance(k))
                all.add(k);
            collect((Container)k, type, all);
        }
    }

    /**
     * Clicks the first button with the matching action command and fails the test when there is
     * none.
     */
    static void click(Container c, String command)
    {
        for (int i = 0; find(c, AbstractButton.class, i) != null; i++)
            if (command.equals(find(c, AbstractButton.class, i).getActionCommand()))
            {
                find(c, AbstractButton.class, i).doClick();
                return;
            }
        fail("no button " + command);
    }

    @Test
    public void dialogWritesRoleScriptTimerAndDueDateToTheNode() throws Exception
    {
        Plan p = PlanRulesTest.samplePlan("Tabs");
        // The plan must be in edit mode for the dialog to write to the node.
        p.startEdit();
        Node review = p.getNodes()[1];
        ActivityPropertiesDlg dlg = new ActivityPropertiesDlg(null, review, app);

        TWFRoleScriptSelectionPanel assignee = find(dlg, TWFRoleScriptSelectionPanel.class, 0);
        // Adding "bob" appends to the existing role, giving "designers,bob" after OK.
        find(assignee, JComboBox.class, 0).setSelectedItem("bob");
        click(assignee, "Add");
        find(assignee, JTextComponent.class, 1).setText("'ann'");
        find(find(dlg, ActivityScriptsPanel.class, 0), JTextComponent.class, 0).setText("amount = 5;");
        TimerTypePanel timer = find(find(dlg, TimerPanel.class, 0), TimerTypePanel.class, 0);
        find(timer, JComboBox.class, 0).setSelectedIndex(0);
        // Timer type 0 with 3600 as its value.
        find(timer, JTextField.class, 0).setText("3600");
        TimerTypePanel due = find(find(dlg, DueDatePanel.class, 0), TimerTypePanel.class, 0);
        due.setType(0, "600");

        // A role script that is no JavaScript keeps the dialog open and the node unchanged.
        find(assignee, JTextComponent.class, 1).setText("'ann' +");
        closer.start();
        click(dlg, "OK");
        assertEquals("designers", review.getRole());
        find(assignee, JTextComponent.class, 1).setText("'ann'");
        closer.stop();
        click(dlg, "OK");
        assertEquals("designers,bob", review.getRole());
        assertEquals("'ann'", review.getRoleScript());
        assertEquals("amount = 5;", review.getPrologueScript());
        TimerDef remind = review.getTimerDefs()[0];
        assertEquals(0, remind.getType());
        // The timer stores the name of a data item; the entered value lives in that item.
        assertEquals("3600", p.getDataItemRef(remind.getTime()).getValue());
        TimerDef dd = review.getDueDateDef();
        assertEquals(0, dd.getType());
        assertEquals("600", p.getDataItemRef(dd.getTime()).getValue());
        // The due date's data item is created with type LONG.
        assertEquals("LONG", p.getDataItemRef(dd.getTime()).getType());
    }

    @Test
    public void dueDateClearsAndActionSetsKeepTheServerForm() throws Exception
    {
        Plan p = PlanRulesTest.samplePlan("Due");
        p.startEdit();
        Node review = p.getNodes()[1];
        DueDatePanel dd = new DueDatePanel(app, p, review);
        TimerTypePanel type = find(dd, TimerTypePanel.class, 0);
        // Rounds the current time down to a whole minute and adds an hour; for example 90,500 ms
        // becomes 60,000 + 3,600,000 = 3,660,000.
        long at = System.currentTimeMillis() / 60000 * 60000 + 3600000;
        // Type 1 takes an absolute time value.
        type.setType(1, String.valueOf(at));
        assertEquals(String.valueOf(at), type.getTime());
        dd.applyChanges();
        String uda = review.getDueDateDef().getTime();
        assertEquals(String.valueOf(at), p.getDataItemRef(uda).getValue());

        // A new panel over the same node must show the stored time.
        dd = new DueDatePanel(app, p, review);
        assertEquals(String.valueOf(at), find(dd, TimerTypePanel.class, 0).getTime());
        // Clear removes both the due date definition and its data item.
        click(dd, "Clear");
        dd.applyChanges();
        assertNull(review.getDueDateDef());
        assertNull(p.getDataItemRef(uda));

        // The stored action set uses ";" separators and loose spacing around arguments.
        review.setPrologueActionSet("a.B.m( x ,y);c.D.n()");
        ActivityActionSetPanel sets = new ActivityActionSetPanel(null, app, p, review);
        sets.applyChanges();
        // Applying rewrites it with one call per line and arguments separated by ", ".
        assertEquals("a.B.m(x, y)\nc.D.n()", review.getPrologueActionSet());
    }
}

/*
 * Drives the version and state dialog against one live server shared by all tests, with a single
 * admin login. Each test builds its own template through template, so template names must differ
 * between tests. A test then opens the dialog as AdminTool does and drives it by clicks and row
 * selection on the Swing event thread. It checks both the dialog's arrays and the state stored on
 * the server. DialogRobot answers message dialogs and collects their texts in messages, which
 * tests clear before reading.
 */
package com.belnonex.iflow.apps.admin;

import static org.junit.Assert.*;

import com.belnonex.iflow.TestServer;
import com.belnonex.iflow.gui.util.DialogRobot;
import com.belnonex.iflow.model.PlanRulesTest;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.PlanVersionHistoryElement;
import com.belnonex.iflow.model.workflow.WFAdminSession;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import java.awt.Component;
import java.awt.Container;
import java.util.Vector;
import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The admin dialog as AdminTool opens it, against a started server; runs under Xvfb (DialogRobot answers the message dialogs). */
public class TemplateVerAndStateDlgTest
{
    private static TestServer ts;
    private static WFAdminSession session;
    /**
     * This list is shared with DialogRobot and holds the text of each message dialog shown.
     */
    private static final Vector messages = DialogRobot.messages;

    @BeforeClass
    public static void start() throws Exception
    {
        ts = new TestServer("");
        session = WFObjectFactory.getWFAdminSession(null);
        session.setNamingContext(ts.namingContext);
        session.logIn("admin", "admin");
    }

    @AfterClass
    public static void stop() throws Exception
    {
        session.logOut();
        ts.server.stop();
    }

    /** A template with three versions: 1.0 published, 2.0 and 3.0 drafts. */
    private static long[] template(String name) throws Exception
    {
        // Version 1.0 comes from the sample plan, 2.0 is made from 1.0 and 3.0 from 2.0. Only v1
        // is published afterwards, so the ids return in version order with states Published,
        // Draft, Draft.
        Plan p = PlanRulesTest.samplePlan(name);
        p.setWFSession(session);
        long v1 = p.createProcessDef().getId();
        long v2 = session.createPlanVersion(name, "second", "1.0");
        long v3 = session.createPlanVersion(name, "third", "2.0");
        session.publishPlan(v1);
        return new long[] {v1, v2, v3};
    }

    private static TemplateVerAndStateDlg open(String name, int option) throws Exception
    {
        return AdminTool.openDialog(new JFrame(), session, name, option);
    }

    /**
     * Depth-first search that returns the first component of the type in child order. A non-null
     * text also requires the button's trimmed label to equal it, so text may only be given for
     * button types.
     */
    private static Component find(Container c, Class type, String text)
    {
        for (Component child : c.getComponents())
        {
            if (type.isInstance(child) && (text == null || ((AbstractButton)child).getText().trim().equals(text)))
                return child;
            if (child instanceof Container && find((Container)child, type, text) != null)
                return find((Container)child, type, text);
        }
        return null;
    }

    private static void click(TemplateVerAndStateDlg d, String text) throws Exception
    {
        // The click runs on the event thread, and invokeAndWait waits for its handler to finish
        // before the test reads any state.
        SwingUtilities.invokeAndWait(() -> ((AbstractButton)find(d, AbstractButton.class, text)).doClick());
    }

    private static void select(TemplateVerAndStateDlg d, int row) throws Exception
    {
        SwingUtilities.invokeAndWait(() -> ((JTable)find(d, JTable.class, null)).setRowSelectionInterval(row, row));
    }

    /**
     * Reads the state from the server, not from the dialog. The assertions here show 0 for draft,
     * 1 for published and 3 for obsolete.
     */
    private static int state(long id) throws Exception
    {
        return WFObjectFactory.getPlan(id, session).getState();
    }

    @Test
    public void tableShowsEveryVersionWithTheOpenedOneSelected() throws Exception
    {
        long[] ids = template("Leave");
        TemplateVerAndStateDlg d = open("Leave", TemplateVerAndStateDlg.OPTION_CHANGE_STATE);
        JTable t = (JTable)find(d, JTable.class, null);
        assertEquals(3, t.getRowCount());
        for (int r = 0; r < 3; r++)
        {
            assertEquals(String.valueOf(ids[r]), String.valueOf(t.getValueAt(r, TemplateVerAndStateDlg.COLUMN_ID)));
            assertEquals("Leave", String.valueOf(t.getValueAt(r, TemplateVerAndStateDlg.COLUMN_NAME)));
            assertEquals((r + 1) + ".0", String.valueOf(t.getValueAt(r, TemplateVerAndStateDlg.COLUMN_VERSION)));
            assertEquals("admin", String.valueOf(t.getValueAt(r, TemplateVerAndStateDlg.COLUMN_OWNER)));
        }
        assertEquals("Published", String.valueOf(t.getValueAt(0, TemplateVerAndStateDlg.COLUMN_STATE)));
        assertEquals("Draft", String.valueOf(t.getValueAt(1, TemplateVerAndStateDlg.COLUMN_STATE)));
        // The description column shows the comment given when that version was created.
        assertEquals("third", String.valueOf(t.getValueAt(2, TemplateVerAndStateDlg.COLUMN_DESCRIPTION)));
        // The last row, version 3.0, is the one preselected.
        assertEquals(2, t.getSelectedRow());
        d.dispose();
    }

    @Test
    public void createsAVersionFromTheSelectedRow() throws Exception
    {
        template("Travel");
        TemplateVerAndStateDlg d = open("Travel", TemplateVerAndStateDlg.OPTION_CREATE_VERSION);
        select(d, 1);
        SwingUtilities.invokeAndWait(() -> ((javax.swing.JTextArea)find(d, javax.swing.JTextArea.class, null)).setText("two\nlines"));
        click(d, "Create New Version");
        assertEquals(4, d.m_lId.length);
        // The newline typed into the comment is stored as a space, and the new version lands at
        // index 3, after the three existing ones.
        assertEquals("two lines", d.m_strComment[3]);
        assertEquals(4, ((JTable)find(d, JTable.class, null)).getRowCount());
        d.dispose();
    }

    @Test
    public void publishDemotesThePublishedRowAndOkAppliesIt() throws Exception
    {
        long[] ids = template("Claims");
        TemplateVerAndStateDlg d = open("Claims", TemplateVerAndStateDlg.OPTION_CHANGE_STATE);
        select(d, 1);
        click(d, "Published");
        click(d, "Change State");
        // Publishing row 1 turns the published row 0 into obsolete (3), so only one row stays
        // published. Publishing row 2 next therefore yields {3, 3, 1}.
        assertArrayEquals(new int[] {3, 1, 0}, d.m_nState);
        select(d, 2);
        click(d, "Published");
        click(d, "Change State");
        assertArrayEquals(new int[] {3, 3, 1}, d.m_nState);
        // Changes so far live only in the dialog's array, and the server still holds version 3.0
        // as a draft until Ok applies them.
        assertEquals(0, state(ids[2]));
        click(d, "Ok");
        assertEquals(1, state(ids[2]));
        assertEquals(3, state(ids[0]));

        TemplateVerAndStateDlg again = open("Claims", TemplateVerAndStateDlg.OPTION_CHANGE_STATE);
        select(again, 2);
        click(again, "Obsolete");
        click(again, "Change State");
        // Cancel drops the pending change to obsolete, so the server keeps state 1.
        click(again, "Cancel");
        assertEquals(1, state(ids[2]));
    }

    @Test
    public void stateRulesAndMissingSelection() throws Exception
    {
        long[] ids = template("Rules");
        TemplateVerAndStateDlg d = open("Rules", TemplateVerAndStateDlg.OPTION_CHANGE_STATE);
        // a draft may only be published, a published row only made obsolete
        select(d, 1);
        assertTrue(find(d, AbstractButton.class, "Published").isEnabled());
        assertFalse(find(d, AbstractButton.class, "Obsolete").isEnabled());
        select(d, 0);
        assertFalse(find(d, AbstractButton.class, "Published").isEnabled());
        assertTrue(find(d, AbstractButton.class, "Obsolete").isEnabled());
        // no row selected: the buttons stay enabled and the change is refused
        SwingUtilities.invokeAndWait(() -> ((JTable)find(d, JTable.class, null)).clearSelection());
        messages.clear();
        click(d, "Change State");
        // The message dialog arrives asynchronously, so the pause lets DialogRobot record it
        // before messages is checked.
        Thread.sleep(300);
        assertTrue(String.valueOf(messages), String.valueOf(messages).contains("18409"));
        // private and deleted rows are locked
        d.m_nState[2] = 2;
        select(d, 2);
        assertFalse(find(d, AbstractButton.class, "Change State").isEnabled());
        assertFalse(find(d, AbstractButton.class, "Obsolete").isEnabled());
        d.dispose();
        // a history that cannot be read is reported, and the dialog opens with no rows
        WFAdminSession gone = WFObjectFactory.getWFAdminSession(null);
        gone.setNamingContext(ts.namingContext);
        gone.logIn("admin", "admin");
        Plan p = WFObjectFactory.getPlan(ids[0], gone);
        gone.logOut();
        messages.clear();
        // The dialog is built directly rather than through AdminTool so that the logged-out
        // session can be passed in.
        TemplateVerAndStateDlg none = new TemplateVerAndStateDlg(new JFrame(), p, TemplateVerAndStateDlg.OPTION_CHANGE_STATE, gone);
        assertEquals(0, ((JTable)find(none, JTable.class, null)).getRowCount());
        Thread.sleep(300);
        assertTrue(String.valueOf(messages), String.valueOf(messages).contains("10423"));
        none.dispose();
    }
}

/*
 * Loads the developer client's main page into an AppletHost, as a browser would, and exercises log
 * in, template listing and log out through the menu commands. An admin session stores a single
 * "Orders" template beforehand, and alice logs in through the real LogInDlg. Menu items are
 * located by action command, and dialogs and lists by walking the component tree. Several actions
 * complete later on the event thread, so waitFor polls for their effects.
 */
package com.belnonex.iflow.apps.devclient;

import static org.junit.Assert.*;

import com.belnonex.iflow.TestServer;
import com.belnonex.iflow.gui.util.DialogRobot;
import com.belnonex.iflow.gui.host.AppletHost;
import com.belnonex.iflow.gui.organizer.OrganizerApplet;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.model.PlanRulesTest;
import com.belnonex.iflow.model.workflow.*;
import java.awt.*;
import java.util.Properties;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import javax.swing.*;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The developer client as its pages start it in the applet host, against a started server; runs under Xvfb. */
public class AppGuiTest
{
    private static TestServer ts;
    private static final Vector messages = DialogRobot.messages;

    @BeforeClass
    public static void start() throws Exception
    {
        // Stores one template so the organizer has something to list, and closes the admin session
        // before the tests start.
        ts = new TestServer("");
        WFAdminSession s = WFObjectFactory.getWFAdminSession(null);
        s.setNamingContext(ts.namingContext);
        s.logIn("admin", "admin");
        Plan p = PlanRulesTest.samplePlan("Orders");
        p.setWFSession(s);
        p.createProcessDef();
        s.logOut();
    }

    @AfterClass
    public static void stop() throws Exception
    {
        ts.server.stop();
    }

    private static AbstractButton command(AppGui gui, String id)
    {
        for (int i = 0; i < gui.getJMenuBar().getMenuCount(); i++)
            for (Component c : gui.getJMenuBar().getMenu(i).getMenuComponents())
                if (id.equals(((JMenuItem)c).getActionCommand()))
                    return (AbstractButton)c;
        throw new AssertionError(id);
    }

    private static <T> Vector<T> find(Container c, Class<T> type, Vector<T> found)
    {
        for (Component k : c.getComponents())
        {
            if (type.isInstance(k))
                found.add(type.cast(k));
            if (k instanceof Container)
                find((Container)k, type, found);
        }
        return found;
    }

    private static void waitFor(BooleanSupplier b) throws Exception
    {
        // Polls every 20 ms for at most 500 rounds, about ten seconds, then asserts once more, so
        // a timeout fails with the condition still false.
        for (int i = 0; i < 500 && !b.getAsBoolean(); i++)
            Thread.sleep(20);
        assertTrue(b.getAsBoolean());
    }

    private static LogInDlg logInDlg()
    {
        for (Window w : Window.getWindows())
            if (w instanceof LogInDlg && w.isShowing())
                return (LogInDlg)w;
        return null;
    }

    private static void logIn(LogInDlg dlg, String user, String password) throws Exception
    {
        // The fields are filled synchronously. The default button is clicked with invokeLater so
        // the test thread stays free to poll while the click opens message dialogs or closes the
        // login dialog.
        SwingUtilities.invokeAndWait(() -> {
            find(dlg.getContentPane(), JTextField.class, new Vector<JTextField>()).get(0).setText(user);
            find(dlg.getContentPane(), JPasswordField.class, new Vector<JPasswordField>()).get(0).setText(password);
        });
        SwingUtilities.invokeLater(() -> dlg.getRootPane().getDefaultButton().doClick());
    }

    @Test
    public void logInListTemplatesAndLogOut() throws Exception
    {
        Properties params = new Properties();
        params.setProperty("NamingContext", ts.namingContext);
        AppletHost[] host = new AppletHost[1];
        SwingUtilities.invokeAndWait(() -> {
            // AppletHost's constructor throws checked exceptions, which the Runnable cannot, so
            // they are wrapped.
            try { host[0] = new AppletHost(AppGui.class.getResource("pages/main.html"), params); }
            catch (Exception e) { throw new RuntimeException(e); }
        });
        AppGui gui = (AppGui)AppletList.getApplet("Toolbar");
        // Before log in, command 120 (log out, as the later steps show) is disabled, and 110 opens
        // the login dialog.
        assertFalse(command(gui, "120").isEnabled());
        // A refused password keeps the dialog open.
        SwingUtilities.invokeLater(() -> command(gui, "110").doClick());
        waitFor(() -> logInDlg() != null);
        LogInDlg dlg = logInDlg();
        logIn(dlg, "alice", "wrong");
        JPasswordField pw = find(dlg.getContentPane(), JPasswordField.class, new Vector<JPasswordField>()).get(0);
        // The refused password yields exactly one message and clears the password field, and the
        // dialog stays up for another try.
        waitFor(() -> messages.size() == 1 && pw.getPassword().length == 0);
        assertTrue(dlg.isShowing());
        logIn(dlg, "alice", "alice");
        waitFor(() -> command(gui, "120").isEnabled());
        assertFalse(command(gui, "110").isEnabled());
        assertEquals("alice", dlg.getUser());

        // The organizer lists the templates.
        OrganizerApplet org = (OrganizerApplet)AppletList.getApplet("Organizer");
        SwingUtilities.invokeAndWait(() -> org.displayList(1));
        // After displayList(1), the templates are in the organizer's second JList.
        JList<?> templates = find(org.getContentPane(), JList.class, new Vector<JList>()).get(1);
        int i = 0;
        // Looks the row up by name instead of assuming its position.
        while (i < templates.getModel().getSize() && !((Plan)templates.getModel().getElementAt(i)).getName().equals("Orders"))
            i++;
        assertTrue(i < templates.getModel().getSize());
        assertFalse(command(gui, "310").isEnabled());
        int row = i;
        SwingUtilities.invokeAndWait(() -> templates.setSelectedIndex(row));
        assertEquals("Orders", ((Plan)org.getSelection()[0]).getName());
        // Commands 310 and 530 depend on a selection, and 310 is disabled until Orders is
        // selected.
        assertTrue(command(gui, "310").isEnabled());
        assertTrue(command(gui, "530").isEnabled());

        SwingUtilities.invokeAndWait(() -> command(gui, "120").doClick());
        assertTrue(command(gui, "110").isEnabled());
        assertEquals(0, org.getSelection().length);
        // Log out clears the organizer's selection and adds no message, so the count is still the
        // one from the refused password.
        assertEquals(1, messages.size());
        SwingUtilities.invokeAndWait(() -> host[0].dispose());
    }
}

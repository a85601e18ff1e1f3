/*
 * Opens the rules action editor the way the action list does and drives it through `DialogRobot`
 * helpers. The DMS behind it is an in-memory stub. The test checks that a stored call is read back
 * into the fields, including a service name that contains a comma. It then checks that choosing a
 * service refills the entry points, and that each refused OK (blank name, unreadable file, missing
 * service, missing entry point) leaves the dialog open and the action unchanged. A final OK writes
 * the new name and argument string. A closing check round-trips a string through `JSConversions`
 * quoting.
 */
package com.belnonex.iflow.gui.actioneditor;

import static com.belnonex.iflow.gui.util.DialogRobot.*;
import static org.junit.Assert.*;

import com.belnonex.iflow.common.JSConversions;
import com.belnonex.iflow.gui.dmsview.DirectoryDialog;
import com.belnonex.iflow.model.util.DMSException;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.wfcore.JavaActionImpl;
import com.belnonex.iflow.model.workflow.DMS;
import com.belnonex.iflow.model.workflow.JavaAction;
import java.nio.file.Files;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.Test;

/** The rules action editor as the action list opens it; runs under Xvfb. */
public class BlazeRulesActionEditorTest
{
    /**
     * Three services: "Svc, A" with a comma in its name and two entry points, "Svc B" with one
     * entry point, and "Svc C" with none.
     */
    private static final String RULES = "<Config><DeployRulesServiceConfig><Name>Svc, A</Name>"
        + "<DeployRulesServiceEntryPointConfig><EntryPointId>ep1</EntryPointId></DeployRulesServiceEntryPointConfig>"
        + "<DeployRulesServiceEntryPointConfig><EntryPointId>ep2</EntryPointId></DeployRulesServiceEntryPointConfig>"
        + "</DeployRulesServiceConfig><DeployRulesServiceConfig><Name>Svc B</Name>"
        + "<DeployRulesServiceEntryPointConfig><EntryPointId>epB</EntryPointId></DeployRulesServiceEntryPointConfig>"
        + "</DeployRulesServiceConfig><DeployRulesServiceConfig><Name>Svc C</Name></DeployRulesServiceConfig></Config>";

    /**
     * Clicks the first button in the content pane whose text matches, looking buttons up by index
     * through `nth`.
     */
    private static void button(JDialog d, String text)
    {
        for (int i = 0; ; i++)
            if (text.equals(nth(d.getContentPane(), AbstractButton.class, i).getText()))
            {
                nth(d.getContentPane(), AbstractButton.class, i).doClick();
                return;
            }
    }

    /** Browses to a file of the DMS through the editor's "..." button. */
    private static void browse(JDialog d, String path) throws Exception
    {
        // The click is queued on the event thread so that this thread can go on to await the
        // directory dialog it opens.
        SwingUtilities.invokeLater(() -> button(d, "..."));
        DirectoryDialog dir = await(DirectoryDialog.class, w -> {
            nth(w.getContentPane(), JTextField.class, 0).setText(path);
            button(w, "OK");
        });
        closed(dir);
        // Gives the editor time to load the chosen file before the test inspects it.
        Thread.sleep(300);
    }

    @Test
    public void okWritesTheRulesCallIntoTheAction() throws Exception
    {
        // "rules/bad.xml" yields bytes that are not XML, "rules/conf.xml" yields the rules, and
        // any other path throws; writing throws, so any save attempt would fail the test.
        DMS dms = new DMS() {
            public byte[] getDocument(String path) throws DMSException
            {
                if (path.equals("rules/bad.xml"))
                    return "not xml".getBytes();
                if (!path.equals("rules/conf.xml"))
                    throw new DMSException(new Exception("no " + path));
                return RULES.getBytes(java.nio.charset.StandardCharsets.UTF_8);
            }
            public void putDocument(String path, byte[] content) { throw new UnsupportedOperationException(); }
        };
        // The repository reads through the stub and uses a fresh temporary directory.
        DocRepository repo = new DocRepository(dms, Files.createTempDirectory("iflow-rules").toString());
        JavaAction a = new JavaActionImpl();
        a.setActionName("Rules");
        // Quoted path, quoted service name, quoted entry point, then `__IEC`; the quotes keep the
        // comma in "Svc, A" inside one argument.
        a.setArgumentsUDANames("\"rules/conf.xml\",\"Svc, A\",\"ep2\",__IEC");

        // as ActionListDlg.invokeActionEditor does it
        ActionEditorImpl ed = (ActionEditorImpl)Class.forName(BlazeRulesActionEditor.class.getName()).newInstance();
        ed.setEditMode(true);
        ed.setJavaAction(a);
        ed.setDocRepository(repo);
        ed.setNode(null);
        ed.setPlan(null);
        ed.setSession(null);
        // An editor handed an existing action in edit mode does not count as a new action.
        assertFalse(ed.brandNewAction);
        // Shown via `invokeLater` so that this thread can await the dialog instead of blocking on
        // it.
        SwingUtilities.invokeLater(() -> ed.show());

        JDialog dlg = await(JDialog.class, d -> {
            // the stored call is read back, the comma inside the service name kept
            assertEquals("rules/conf.xml", nth(d, JTextField.class, 1).getText());
            JComboBox svc = nth(d, JComboBox.class, 0), ep = nth(d, JComboBox.class, 1);
            assertEquals("Svc, A", svc.getSelectedItem());
            assertEquals("ep2", ep.getSelectedItem());
            // Switching to "Svc B" reloads the entry point list with that service's single entry
            // point and selects it.
            svc.setSelectedItem("Svc B");
            assertEquals(1, ep.getItemCount());
            assertEquals("epB", ep.getSelectedItem());
            // a blank name is refused and nothing is written
            nth(d, JTextField.class, 0).setText(" ");
            button(d, "OK");
        });
        Thread.sleep(300);
        // `messages` collects the texts of message dialogs, so the refusal shows up there.
        assertTrue(messages.toString(), messages.toString().contains("Action name must not be empty"));
        assertTrue(dlg.isDisplayable());
        assertEquals("Rules", a.getActionName());

        // a file that is no rules file empties the services, and OK then wants a service
        JComboBox svc = nth(dlg, JComboBox.class, 0), ep = nth(dlg, JComboBox.class, 1);
        // Loading a file that is not XML must empty the service list.
        browse(dlg, "rules/bad.xml");
        assertTrue(messages.toString(), messages.toString().contains("Could not read the rules file"));
        onEdt(() -> {
            assertEquals(0, svc.getItemCount());
            nth(dlg, JTextField.class, 0).setText("Check credit");
            button(dlg, "OK");
        });
        Thread.sleep(300);
        assertTrue(messages.toString(), messages.toString().contains("Service Name must not be empty"));
        // a service without entry points: OK wants an entry point
        browse(dlg, "rules/conf.xml");
        onEdt(() -> {
            // "Svc C" has no entry points, so the entry point list stays empty.
            svc.setSelectedItem("Svc C");
            assertEquals(0, ep.getItemCount());
            button(dlg, "OK");
        });
        Thread.sleep(300);
        assertTrue(messages.toString(), messages.toString().contains("Entry Point must not be empty"));
        assertTrue(dlg.isDisplayable());
        assertEquals("Rules", a.getActionName());

        // With a name, a service and an entry point present, OK is accepted and the dialog closes.
        onEdt(() -> {
            svc.setSelectedItem("Svc B");
            button(dlg, "OK");
        });
        closed(dlg);
        assertFalse(dlg.isDisplayable());
        assertEquals("Check credit", a.getActionName());
        // Only the service and the entry point changed; the path and the trailing `__IEC` are
        // kept.
        assertEquals("\"rules/conf.xml\",\"Svc B\",\"epB\",__IEC", a.getArgumentsUDANames());

        StringBuffer sb = new StringBuffer();
        // Quotes, a backslash and a newline must survive `quote4JS` followed by `unquote4JS`
        // unchanged.
        JSConversions.quote4JS(sb, "a \"b\"\\c\n");
        assertEquals("a \"b\"\\c\n", JSConversions.unquote4JS(sb.toString()));
    }
}

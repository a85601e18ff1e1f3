/*
 * Builds the Triggers tab for an activity with one trigger and drives it and the expression
 * builder through `DialogRobot` helpers. The first test shows the builder refusing an unknown data
 * field and passing an accepted expression into the filter in fully parenthesized form. It then
 * shows validation refusing a broken filter, applying writing the trigger's hint XML and
 * conditions, and a reopened tab showing the stored filter. The second test assembles an
 * expression from data items, operators and a function, and checks the normalized text written
 * into the caller's buffer.
 */
package com.belnonex.iflow.gui.trigger;

import static com.belnonex.iflow.gui.util.DialogRobot.*;
import static org.junit.Assert.*;

import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.dmsview.TWFRoleManager;
import com.belnonex.iflow.gui.planview.ExpressionBuilderDlg;
import com.belnonex.iflow.gui.util.ExprBuilderDataStoreImpl;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.TriggerDef;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFSession;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import org.junit.Test;

/** The Triggers tab of an activity and the expression builder; runs under Xvfb. */
public class TriggerTabPanelTest
{
    @Test
    public void triggerTabEditsTheNodesTriggerAndRefusesABadFilter() throws Exception
    {
        Plan plan = WFObjectFactory.getPlan();
        Node act = plan.addNode(Node.ACTIVITY, "Review", 10, 10);
        act.addTriggerDef("onEvent");
        // The plan is put into edit mode before the tab is built.
        plan.startEdit();
        WFApp app = new WFApp() {
            public WFSession getWFSession() { return null; }
            public TWFRoleManager getRoleManager() { return null; }
            public DocRepository getDocRepository() { return null; }
        };
        // A one-element holder lets the panel created on the event thread be handed back to this
        // thread.
        TriggerTabPanel[] tab = new TriggerTabPanel[1];
        onEdt(() -> tab[0] = new TriggerTabPanel(null, app, plan, act));
        // the shipped event type and the XML schema one
        assertEquals(2, tab[0].getEventTypeCount());

        // the builder offers the event's data fields, and its scanner refuses unknown ones
        SwingUtilities.invokeLater(() -> click(tab[0], "A+B..."));
        await(ExpressionBuilderDlg.class, d -> { type(d, "Expression", "uda.nope > 1"); click(d, "OK"); });
        Thread.sleep(300);
        assertTrue(messages.toString(), messages.toString().contains("The expression uda.nope > 1 is not valid"));
        // The refused dialog stays open, so this await finds it again and enters a known field.
        closed(await(ExpressionBuilderDlg.class, d -> { type(d, "Expression", "uda.priority > 2"); click(d, "OK"); }));
        onEdt(() -> assertEquals("((uda.priority)>2)", text(tab[0], "FilterExpression")));

        // Cleared so that the next check sees only the message from validation.
        messages.clear();
        onEdt(() -> {
            type(tab[0], "FilterExpression", "priority > ");
            assertFalse(tab[0].validateChanges());
        });
        assertTrue(messages.toString(), messages.toString().contains("The trigger condition is not a valid expression"));
        onEdt(() -> {
            type(tab[0], "FilterExpression", "uda.priority > 2");
            assertTrue(tab[0].validateChanges());
            tab[0].applyChanges();
        });
        TriggerDef t = act.getTriggerDefs()[0];
        // The stored hint escapes ">" as "&gt;" and names the event type, data source and
        // listener.
        assertEquals("<TriggerHint><EventTypeName>process</EventTypeName><ConditionalExpr>uda.priority &gt; 2"
            + "</ConditionalExpr><DataSourceName>iflow</DataSourceName><Listener>ProcessStarted</Listener></TriggerHint>", t.getHint());
        assertArrayEquals(new String[] {"uda.priority > 2"}, t.getControlConditions());

        // reopened, the tab shows what was stored
        onEdt(() -> {
            // The reopened tab shows the stored condition, not its parenthesized form.
            TriggerTabPanel again = new TriggerTabPanel(null, app, plan, act);
            assertEquals("uda.priority > 2", text(again, "FilterExpression"));
        });
    }

    @Test
    public void builderBuildsAnExpressionFromUdas() throws Exception
    {
        Plan plan = WFObjectFactory.getPlan();
        plan.addDataItemRef("amount", "BIGDECIMAL", "1");
        plan.addDataItemRef("Order Name", "STRING", "x");
        ExprBuilderDataStoreImpl data = new ExprBuilderDataStoreImpl();
        data.setDataItemRefs(plan.getDataItemRefs());
        // The buffer's old content is replaced by the builder's result.
        StringBuffer sb = new StringBuffer("old");
        SwingUtilities.invokeLater(() -> new ExpressionBuilderDlg("Expression Builder", data, sb).setVisible(true));
        // attributes and functions are double-clicked in, operators are buttons
        ExpressionBuilderDlg dlg = await(ExpressionBuilderDlg.class, d -> {
            type(d, "Expression", "");
            // Item 1 inserts `uda.Order_Name`, with the space in the name replaced by an
            // underscore.
            pick(d, "UdaList", 1);
            click(d, "==");
            ((JTextComponent)find(d, "Expression")).replaceSelection("\"a\" && ");
            pick(d, "UdaList", 0);
            click(d, "<");
            // Function 0 inserts `parseInt(text)`, whose `text` placeholder is replaced just
            // below.
            pick(d, "FunctionList", 0);
            assertEquals("uda.Order_Name == \"a\" && uda.amount < parseInt(text)", text(d, "Expression").trim());
            type(d, "Expression", text(d, "Expression").replace("text", "\"5\""));
            click(d, "OK");
        });
        closed(dlg);
        assertFalse(dlg.isDisplayable());
        // Each operand and operator is wrapped in parentheses in the result.
        assertEquals("(((uda.Order_Name)==\"a\")&&((uda.amount)<(parseInt(\"5\"))))", sb.toString());
    }
}

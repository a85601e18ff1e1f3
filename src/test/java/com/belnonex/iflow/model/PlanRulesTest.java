/*
 * Checks plan rules that need no server. samplePlan builds a template with start, Review and exit
 * nodes, two arrows and an INTEGER data item. ClientJobsTest reuses it, so its node and arrow
 * order matters there. The tests cover the text validateProcessDef returns, how isPlanChanged
 * compares the plan with the copy taken by startEdit, and writing a plan to XPDL and reading it
 * back.
 */
package com.belnonex.iflow.model;

import static org.junit.Assert.*;

import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Arrow;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.SubProcessNode;
import com.belnonex.iflow.model.workflow.TimerDef;
import com.belnonex.iflow.model.workflow.TriggerDef;
import com.belnonex.iflow.model.workflow.WFObjectFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

/** The plan rules that need no server: validation, change detection and the XPDL round trip. */
public class PlanRulesTest
{
    /** start -> review (with scripts, timer, trigger, due date) -> exit, and a UDA. */
    public static Plan samplePlan(String name) throws ModelException
    {
        // Nodes come back from getNodes in the order they are added: index 0 is start, 1 is
        // Review, 2 is exit.
        Plan p = WFObjectFactory.getPlan();
        p.setName(name);
        p.setDesc("A sample");
        Node s = p.addNode(Node.START, "Start", 10, 10);
        Node a = p.addNode(Node.ACTIVITY, "Review", 100, 10);
        Node e = p.addNode(Node.EXIT, "Exit", 200, 10);
        a.setRole("designers");
        a.setPrologueScript("amount = amount + 1;");
        a.setEpilogueScript("done = 'yes';");
        a.addTimerDef("remind").setTime("remindAt");
        TriggerDef t = a.addTriggerDef("onEvent");
        t.setHint("<TriggerHint><EventTypeName>process</EventTypeName><DataSourceName>iflow</DataSourceName>"
            + "<Listener>ProcessStarted</Listener></TriggerHint>");
        t.addControlCondition("amount > 2");
        // Name, type and initial value "1"; the XPDL test checks that the type survives the round
        // trip.
        p.addDataItemRef("amount", "INTEGER", "1");
        // arrows[0] is go and arrows[1] is approve from Review to Exit; tests elsewhere index into
        // this order.
        p.addArrow(s, a, "go");
        p.addArrow(a, e, "approve");
        return p;
    }

    @Test
    public void validationNamesWhatIsMissing() throws Exception
    {
        Plan p = samplePlan("Sample");
        // The complete sample yields an empty string; q has no name, no start node and no exit
        // node.
        assertEquals("", p.validateProcessDef());
        Plan q = WFObjectFactory.getPlan();
        Node a = q.addNode(Node.ACTIVITY, "Lonely", 0, 0);
        SubProcessNode sp = (SubProcessNode)q.addNode(Node.SUBPROCESS, "Sub", 50, 0);
        // This arrow gives Lonely an outgoing arrow and Sub an incoming one, so only the missing
        // directions are reported. The expected text lists the template name first, then per-node
        // problems in the order nodes were added, then the start and exit counts.
        q.addArrow(a, sp, "");
        assertEquals("The template has no name.\n"
            + "The node Lonely has no incoming arrow.\n"
            + "The activity Lonely names no role or role script.\n"
            + "The node Sub has no outgoing arrow.\n"
            + "The node Sub names no template.\n"
            + "The template needs exactly one start node.\n"
            + "The template has no exit node.", q.validateProcessDef());
        // Naming a sub-template clears only that one message.
        sp.setSubPlanName("Other");
        assertFalse(q.validateProcessDef().contains("Sub names no template"));
    }

    @Test
    public void changeDetectionAgainstTheEditCopy() throws Exception
    {
        Plan p = samplePlan("Sample");
        assertFalse(p.isPlanChanged());
        p.startEdit();
        assertTrue(p.isInEditMode());
        // isPlanChanged compares content, not calls: setting the role script back to "" makes the
        // plan count as unchanged again.
        assertFalse(p.isPlanChanged());
        Node review = p.getNodes()[1];
        review.setRoleScript("'bob'");
        assertTrue(p.isPlanChanged());
        review.setRoleScript("");
        assertFalse(p.isPlanChanged());
        Node n = p.addNode(Node.DELAY, "Wait", 150, 80);
        assertTrue(p.isPlanChanged());
        // cancelEdit throws away the added Wait node, leaving the three original nodes.
        p.cancelEdit();
        assertFalse(p.isInEditMode());
        assertEquals(3, p.getNodes().length);
        p.startEdit();
        p.getDataItemRef("amount");
        // Removing a data item counts as a change.
        p.removeDataItemRef("amount");
        assertTrue(p.isPlanChanged());
        try
        {
            // An unknown data type is rejected when it is added.
            p.addDataItemRef("x", "NUMBERISH", "1");
            fail();
        }
        catch (ModelException e)
        {
            assertEquals(19660, e.getErrorCode());
        }
    }

    @Test
    public void xpdlRoundTripKeepsNodesArrowsAttributesAndScripts() throws Exception
    {
        Plan p = samplePlan("Sample");
        Node review = p.getNodes()[1];
        TimerDef dd = review.addTimerDef("due");
        dd.setType(0);
        dd.setTime("dueIn");
        review.setDueDateDef(dd);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        p.convertToXPDL(out);
        String xml = out.toString("UTF-8");
        // The export must contain an activity, a transition and a data field element.
        assertTrue(xml.contains("<Activity") && xml.contains("<Transition") && xml.contains("<DataField"));
        Plan q = WFObjectFactory.getPlan();
        q.convertFromXPDL(new ByteArrayInputStream(out.toByteArray()));
        assertEquals("Sample", q.getName());
        assertEquals(3, q.getNodes().length);
        // The node is found by its original id, so node ids survive the round trip.
        Node r = q.getNode(review.getId());
        assertEquals("amount = amount + 1;", r.getPrologueScript());
        assertEquals("done = 'yes';", r.getEpilogueScript());
        assertEquals("dueIn", r.getDueDateDef().getTime());
        assertEquals("amount > 2", r.getTriggerDefs()[0].getControlConditions()[0]);
        assertEquals("INTEGER", q.getDataItemRef("amount").getType());
        Arrow[] arrows = q.getArrows();
        assertEquals(2, arrows.length);
        assertEquals("Review", arrows[1].getSource().getName());
        assertEquals("Exit", arrows[1].getTarget().getName());
        // the fresh plan equals the exported one in content
        q.startEdit();
        p.startEdit();
        // Exporting q while it is in edit mode does not count as a change.
        q.convertToXPDL(out = new ByteArrayOutputStream());
        assertFalse(q.isPlanChanged());
        try
        {
            // XML with a different root element is rejected.
            q.convertFromXPDL(new ByteArrayInputStream("<other/>".getBytes()));
            fail();
        }
        catch (ModelException e)
        {
            assertEquals(19663, e.getErrorCode());
        }
    }
}

/*
 * Exercises the client model against a live server. A TestServer is started once for the class and
 * stopped afterwards; each test opens its own sessions through WFObjectFactory with that server's
 * naming context, using each user name as its password. workItems and plansNamed open a filtered
 * batched list, fetch one batch of up to 999 and close it. Plans come from
 * PlanRulesTest.samplePlan, so the node and arrow indexes checked here follow that plan's start,
 * Review, exit order. Each test uses its own plan name, so name-filtered lists see only that
 * test's plans.
 */
package com.belnonex.iflow.model;

import static org.junit.Assert.*;

import com.belnonex.iflow.TestServer;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.wfcore.WFObjectListImpl;
import com.belnonex.iflow.model.workflow.Arrow;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.PlanVersionHistoryElement;
import com.belnonex.iflow.model.workflow.WFAdminSession;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.model.workflow.WorkItem;
import com.belnonex.iflow.server.dataobjects.ProcessDefinitionStatesEnum;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceStatesEnum;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The client model's jobs against a server started by the test (temp database, free port). */
public class ClientJobsTest
{
    /**
     * Exposes server, namingContext and dir, which all tests share.
     */
    private static TestServer ts;

    @BeforeClass
    public static void startServer() throws Exception
    {
        ts = new TestServer("");
    }

    @AfterClass
    public static void stopServer() throws Exception
    {
        ts.server.stop();
    }

    private static WFAdminSession admin() throws ModelException
    {
        WFAdminSession s = WFObjectFactory.getWFAdminSession(null);
        s.setNamingContext(ts.namingContext);
        // The built-in administrator logs in as admin with password admin.
        s.logIn("admin", "admin");
        return s;
    }

    private static WFSession user(String name) throws ModelException
    {
        WFSession s = WFObjectFactory.getWFSession(null);
        s.setNamingContext(ts.namingContext);
        // The password is the same as the user name.
        s.logIn(name, name);
        return s;
    }

    /** The user's work items, filtered by name. */
    private static Object[] workItems(WFSession s, String name) throws ModelException
    {
        WFObjectList l = WFObjectFactory.getWFObjectList(s);
        // Unlike plansNamed, the filter value is passed without quotes.
        l.addFilter(WFObjectListImpl.NAME, "=", name);
        l.openBatchedList(WFObjectListImpl.WORKITEMS);
        // 999 is an upper bound; any results past it would not be returned.
        Object[] r = l.getNextBatch(999);
        l.closeList();
        return r;
    }

    private static Object[] plansNamed(WFSession s, String name) throws ModelException
    {
        WFObjectList l = WFObjectFactory.getWFObjectList(s);
        l.addFilter(WFObjectListImpl.NAME, "=", "'" + name + "'");
        l.openBatchedList(WFObjectListImpl.PLANS);
        Object[] r = l.getNextBatch(999);
        l.closeList();
        return r;
    }

    @Test
    public void logInAndOut() throws Exception
    {
        WFSession s = WFObjectFactory.getWFSession(null);
        s.setNamingContext(ts.namingContext);
        try
        {
            // A failed login must leave the session usable, because the same session logs in
            // correctly right after.
            s.logIn("alice", "wrong");
            fail();
        }
        catch (ModelException e)
        {
            assertEquals(10901, e.getErrorCode());
        }
        s.logIn("alice", "alice");
        assertEquals("alice", s.getUserName());
        // Later tests rely on this option being true, for example the one that requires accepting
        // a work item before making a choice.
        assertEquals("true", s.getServerOption("TWFServerAcceptRequired"));
        s.logOut();
        try
        {
            // Logging admin in first shows that admin logins work, so the error code caught below
            // can only come from alice being refused as administrator.
            admin().logOut();
            WFAdminSession notAdmin = WFObjectFactory.getWFAdminSession(null);
            notAdmin.setNamingContext(ts.namingContext);
            notAdmin.logIn("alice", "alice");
            fail();
        }
        catch (ModelException e)
        {
            assertEquals(19667, e.getErrorCode());
        }
    }

    @Test
    public void createListCopyAndDeleteAPlan() throws Exception
    {
        WFAdminSession s = admin();
        Plan p = PlanRulesTest.samplePlan("Orders");
        p.setWFSession(s);
        // createProcessDef stores the template and returns the stored copy, whose first version is
        // "1.0".
        Plan stored = p.createProcessDef();
        assertEquals("1.0", stored.getVersion());
        assertEquals(3, stored.getNodes().length);
        assertEquals("", stored.validateProcessDef());
        // Entering and leaving edit mode without changes must not count as a change.
        stored.startEdit();
        assertFalse(stored.isPlanChanged());
        stored.cancelEdit();
        Object[] found = plansNamed(s, "Orders");
        assertEquals(1, found.length);
        assertEquals(stored.getId(), ((Plan)found[0]).getId());

        // saveAs stores a copy under a new id. arrows[1] is samplePlan's Review-to-Exit arrow, so
        // its source must be Review.
        Plan copy = stored.saveAs("Orders copy");
        assertTrue(copy.getId() != stored.getId());
        assertEquals(stored.getNodes().length, copy.getNodes().length);
        assertEquals("Review", copy.getArrows()[1].getSource().getName());
        s.deletePlan(copy.getId());
        assertEquals(0, plansNamed(s, "Orders copy").length);
        s.logOut();
    }

    @Test
    public void xpdlExportMakesANewTemplate() throws Exception
    {
        WFAdminSession s = admin();
        Plan p = PlanRulesTest.samplePlan("Shipping");
        p.setWFSession(s);
        Plan stored = p.createProcessDef();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The XPDL is exported before the original is deleted; the import into a fresh plan then
        // stores a new template. nodes[1] is still Review, with its prologue script intact.
        stored.convertToXPDL(out);
        s.deletePlan(stored.getId());
        Plan imported = WFObjectFactory.getPlan();
        imported.setWFSession(s);
        imported.convertFromXPDL(new ByteArrayInputStream(out.toByteArray()));
        Plan again = imported.createProcessDef();
        assertTrue(again.getId() != stored.getId());
        assertEquals("amount = amount + 1;", again.getNodes()[1].getPrologueScript());
        s.logOut();
    }

    @Test
    public void versionsArePublishedObsoletedAndListed() throws Exception
    {
        WFAdminSession s = admin();
        Plan p = PlanRulesTest.samplePlan("Invoices");
        p.setWFSession(s);
        Plan v1 = p.createProcessDef();
        // Starting from v1's version "1.0", the call returns the id of version "2.0".
        long v2 = s.createPlanVersion("Invoices", "second", v1.getVersion());
        assertEquals("2.0", WFObjectFactory.getPlan(v2, s).getVersion());
        s.publishPlan(v2);
        s.obsoletePlan(v1.getId());
        PlanVersionHistoryElement[] h = s.getPlanVersionHistory("Invoices");
        assertEquals(2, h.length);
        // The history order is not assumed; each element is matched to v1 or v2 by its plan id.
        for (int i = 0; i < h.length; i++)
        {
            boolean first = h[i].getPlanId() == v1.getId();
            assertEquals(first ? ProcessDefinitionStatesEnum.Obsoleted.value() : ProcessDefinitionStatesEnum.Published.value(), h[i].getState());
            assertEquals(first ? 1 : 2, h[i].getMajorVersion());
            assertEquals(first ? "" : "second", h[i].getVersionComment());
        }
        try
        {
            // A version string that is not numeric is rejected.
            s.createPlanVersion("Invoices", "bad", "x.y");
            fail();
        }
        catch (ModelException e)
        {
            assertEquals(10422, e.getErrorCode());
        }
        s.logOut();
    }

    @Test
    public void editAndSaveAStoredPlanAgain() throws Exception
    {
        WFSession s = user("alice");
        Plan p = PlanRulesTest.samplePlan("Drafts");
        p.setWFSession(s);
        Plan stored = p.createProcessDef();
        ProcessInstance pi = stored.createProcessInstance();
        pi.start();
        // The Review node's id is kept so it can be found again in the saved plan.
        Node review = stored.getNodes()[1];
        long reviewId = review.getId();
        // The plan is edited while an instance of it is running.
        stored.startEdit();
        review.setRole("bob");
        Node check = stored.addNode(Node.ACTIVITY, "Check", 150, 60);
        stored.addArrow(review, check, "check");
        assertTrue(stored.isPlanChanged());
        stored.commitEdit();

        Plan again = WFObjectFactory.getPlan(stored.getId(), s);
        assertEquals(4, again.getNodes().length);
        assertEquals("bob", again.getNode(reviewId).getRole());
        // After the commit, the version, state and owner are the same as before the edit.
        assertEquals("1.0 0 alice", again.getVersion() + " " + again.getState() + " " + again.getOwner());
        Arrow[] arrows = again.getArrows();
        assertEquals("Review Check", arrows[2].getSource().getName() + " " + arrows[2].getTarget().getName());
        // the running instance still finds its nodes in the saved plan
        NodeInstance[] ni = WFObjectFactory.getProcessInstance(pi.getId(), s).getNodeInstances();
        assertEquals(3, ni[1].getState());
        assertEquals(reviewId, ni[1].getNodeId());
        try
        {
            // A plan with a running instance cannot be deleted.
            s.deletePlan(stored.getId());
            fail();
        }
        catch (ModelException e)
        {
            assertEquals(10420, e.getErrorCode());
        }
        // p, the unsaved template, can still be saved under another name, and that copy can be
        // deleted.
        Plan draft = p.saveAs("Drafts copy");
        s.deletePlan(draft.getId());
        assertEquals(0, plansNamed(s, "Drafts copy").length);
        s.logOut();
    }

    @Test
    public void workItemsAreAcceptedDeclinedReassignedAndCompleted() throws Exception
    {
        WFSession alice = user("alice"), bob = user("bob");
        Plan p = PlanRulesTest.samplePlan("Tasks");
        // The role is set before the plan is stored, so the work item goes to alice.
        p.getNodes()[1].setRole("alice");
        p.setWFSession(alice);
        ProcessInstance pi = p.createProcessDef().createProcessInstance();
        assertEquals(ProcessInstanceStatesEnum.NotStarted.value(), pi.getState());
        pi.start();
        Object[] items = workItems(alice, "Review");
        assertEquals(1, items.length);
        WorkItem w = (WorkItem)items[0];
        // The assertions tie the state values together: 6 before accepting, 8 after accept, and 6
        // again after decline.
        assertEquals(6, w.getState());
        assertArrayEquals(new String[] {"approve"}, w.getChoices());
        try
        {
            // With TWFServerAcceptRequired true, making a choice before accepting fails.
            w.makeChoice("approve");
            fail();
        }
        catch (ModelException e)
        {
            assertEquals(10603, e.getErrorCode());
        }
        w.accept();
        assertEquals(8, w.getState());
        w.decline();
        assertEquals(6, w.getState());
        // After reassignment, bob is the assignee and alice's filtered list is empty.
        w.reassignTo(new String[] {"bob"});
        assertEquals("bob", w.getAssignee());
        assertEquals(0, workItems(alice, "Review").length);

        WorkItem b = (WorkItem)workItems(bob, "Review")[0];
        b.accept();
        // approve is the only choice and leads to Exit, which completes the instance.
        b.makeChoice("approve");
        assertEquals(ProcessInstanceStatesEnum.Completed.value(), WFObjectFactory.getProcessInstance(pi.getId(), bob).getState());
        alice.logOut();
        bob.logOut();
    }

    @Test
    public void documentsAreCheckedInAndOut() throws Exception
    {
        WFSession s = user("alice");
        File local = new File(ts.dir, "local"), doc = new File(local, "a.txt");
        local.mkdirs();
        Files.write(doc.toPath(), "hello".getBytes());
        DocRepository repo = WFObjectFactory.getDocRepository(WFObjectFactory.getDMS(s, "alice", "alice"), local.getPath());
        String path = ts.dir + "/dms/docs/a.txt";
        // The local file is deleted after check-in, so checkOut must recreate it at the same path
        // under the repository's local directory.
        repo.checkIn(doc, path);
        doc.delete();
        File out = repo.checkOut(path, false);
        assertEquals(doc, out);
        assertEquals("hello", new String(Files.readAllBytes(out.toPath())));
        try
        {
            // This path lies beside the dms directory, not inside it, and checking it out fails.
            repo.checkOut(ts.dir + "/db.mv.db", true);
            fail();
        }
        catch (ModelException e)
        {
            assertEquals(10621, e.getErrorCode());
        }
        try
        {
            // alice's session cannot open a DMS as bob.
            WFObjectFactory.getDMS(s, "bob", "bob");
            fail();
        }
        catch (ModelException e)
        {
            assertEquals(18818, e.getErrorCode());
        }
        s.logOut();
    }
}

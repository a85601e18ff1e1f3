package com.belnonex.iflow.model;

import static org.junit.Assert.*;

import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.PlanVersionHistoryElement;
import com.belnonex.iflow.model.workflow.WFAdminSession;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.server.impl.serverimpl.TWFServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The client model's jobs against a server started by the test (temp database, free port). */
public class ClientJobsTest
{
    private static TWFServer server;
    private static String nc;

    @BeforeClass
    public static void startServer() throws Exception
    {
        File dir = Files.createTempDirectory("iflow-client").toFile();
        int port;
        try (ServerSocket s = new ServerSocket(0))
        {
            port = s.getLocalPort();
        }
        File settings = new File(dir, "server.properties");
        try (FileWriter w = new FileWriter(settings))
        {
            w.write("ServerName=t\nRMIPort=" + port + "\nJdbcUrl=jdbc:h2:" + dir.getAbsolutePath().replace('\\', '/')
                + "/db\nDMSRoot=" + dir.getAbsolutePath().replace('\\', '/') + "/dms\nTWFServerAcceptRequired=true\n"
                + "TWFServerProactiveNotification=true\nTWFServerNotificationDispatcherThreads=1\n"
                + "user.admin=admin\nuser.alice=alice\nadmins=admin\n");
        }
        server = TWFServer.start(settings.getAbsolutePath());
        nc = "localhost:" + port;
    }

    @AfterClass
    public static void stopServer() throws Exception
    {
        server.stop();
    }

    private static WFAdminSession admin() throws ModelException
    {
        WFAdminSession s = WFObjectFactory.getWFAdminSession(null);
        s.setNamingContext(nc);
        s.logIn("admin", "admin");
        return s;
    }

    private static Object[] plansNamed(WFSession s, String name) throws ModelException
    {
        WFObjectList l = WFObjectFactory.getWFObjectList(s);
        l.addFilter(2, "=", "'" + name + "'");
        l.openBatchedList(8);
        Object[] r = l.getNextBatch(999);
        l.closeList();
        return r;
    }

    @Test
    public void logInAndOut() throws Exception
    {
        WFSession s = WFObjectFactory.getWFSession(null);
        s.setNamingContext(nc);
        try
        {
            s.logIn("alice", "wrong");
            fail();
        }
        catch (ModelException e)
        {
            assertEquals(10901, e.getErrorCode());
        }
        s.logIn("alice", "alice");
        assertEquals("alice", s.getUserName());
        assertEquals("true", s.getServerOption("TWFServerAcceptRequired"));
        s.logOut();
        try
        {
            admin().logOut();
            WFAdminSession notAdmin = WFObjectFactory.getWFAdminSession(null);
            notAdmin.setNamingContext(nc);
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
        Plan stored = p.createProcessDef();
        assertEquals("1.0", stored.getVersion());
        assertEquals(3, stored.getNodes().length);
        assertEquals("", stored.validateProcessDef());
        stored.startEdit();
        assertFalse(stored.isPlanChanged());
        stored.cancelEdit();
        Object[] found = plansNamed(s, "Orders");
        assertEquals(1, found.length);
        assertEquals(stored.getId(), ((Plan)found[0]).getId());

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
        long v2 = s.createPlanVersion("Invoices", "second", v1.getVersion());
        assertEquals("2.0", WFObjectFactory.getPlan(v2, s).getVersion());
        s.publishPlan(v2);
        s.obsoletePlan(v1.getId());
        PlanVersionHistoryElement[] h = s.getPlanVersionHistory("Invoices");
        assertEquals(2, h.length);
        for (int i = 0; i < h.length; i++)
        {
            boolean first = h[i].getPlanId() == v1.getId();
            assertEquals(first ? 3 : 1, h[i].getState());
            assertEquals(first ? 1 : 2, h[i].getMajorVersion());
            assertEquals(first ? "" : "second", h[i].getVersionComment());
        }
        try
        {
            s.createPlanVersion("Invoices", "bad", "x.y");
            fail();
        }
        catch (ModelException e)
        {
            assertEquals(10422, e.getErrorCode());
        }
        s.logOut();
    }
}

/*
 * JUnit tests that start a TWFServer from a settings file written at run time, with a free RMI
 * port, an H2 database and document root under a temporary folder, four users and one group, then
 * log each user in through the RMI registry. Helper methods build published process definitions
 * from compact strings, start instances as alice, and read work items and history back as plain
 * strings. Each test drives instances through accept and complete calls and compares states,
 * server error codes and history text. The tests share the logged-in agents and the calls vector,
 * which Custom and note append to; the tests that check exact contents clear it first.
 */
package com.belnonex.iflow.server.enactment;

import static org.junit.Assert.*;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.*;
import com.belnonex.iflow.server.customize.intf.GNContextException;
import com.belnonex.iflow.server.customize.intf.IflowGNContextInterface;
import com.belnonex.iflow.server.customize.intf.IflowGNCustomization;
import com.belnonex.iflow.server.dataobjects.FilterEnum;
import com.belnonex.iflow.server.dataobjects.HistoryEventCodeEnum;
import com.belnonex.iflow.server.dataobjects.IteratorElement;
import com.belnonex.iflow.server.dataobjects.ProcessDefinitionStatesEnum;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceStatesEnum;
import com.belnonex.iflow.server.dataobjects.WorkItemStruct;
import com.belnonex.iflow.server.impl.serverimpl.TWFServer;
import com.belnonex.iflow.server.intf.*;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.util.Vector;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Process enactment through the agents of a server started by its own start code on a temp H2 database. */
public class EnactmentTest
{
	/**
	 * As a class rule the folder is created before start runs and is removed only after stop, so
	 * the database and document root outlive every test method.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	static TWFServer server;
	static AdminUserAgent admin;
	static UserAgent alice, bob, carol;
	/**
	 * Custom and note append here from inside server calls, some of them asynchronous, such as the
	 * due-date action; Vector's synchronized methods let the test thread read those entries while
	 * the server writes them.
	 */
	static Vector calls = new Vector();

	/** The customization class of the settings: records what it reads. */
	public static class Custom implements IflowGNCustomization
	{
		/**
		 * Adds one entry per call in the form node|title|amount|assignees|current
		 * assignee|initiator; the customization test expects one entry for each member of the
		 * assigned group.
		 */
		public void activityAssigned(IflowGNContextInterface c) throws GNContextException
		{
			calls.addElement(c.getNodeName() + "|" + c.getProcessTitle() + "|" + c.getProcessAttribute("amount") + "|"
				+ c.getActivityAssignees() + "|" + c.getCurrentAssignee() + "|" + c.getProcessInitiator());
		}
	}

	/** A Java action: the set "...EnactmentTest.note(amount)" calls it with the attribute's value. */
	public static void note(String value)
	{
		// The delay test polls for "note 50", and the script test checks for "note 42" after its
		// init script has doubled amount.
		calls.addElement("note " + value);
	}

	@BeforeClass
	public static void start() throws Exception
	{
		int port;
		// Binding to port 0 lets the operating system pick a free port; the socket closes at the
		// end of the try block so the server can bind that port itself.
		try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
		File settings = tmp.newFile("server.properties");
		try (FileWriter w = new FileWriter(settings)) {
			// Passwords are given as user.name=password, and admins=admin makes admin the only
			// administrator; TWFServerAcceptRequired=true is why completing an item that has not
			// been accepted fails with 10603 in the first test.
			w.write("RMIPort=" + port + "\nJdbcUrl=jdbc:h2:" + tmp.getRoot() + "/db\nDMSRoot=" + tmp.getRoot() + "/dms\nServerName=srv\nTWFServerAcceptRequired=true\n"
				+ "TWFServerNotificationDispatcherThreads=1\nCustomizationClass=" + Custom.class.getName() + "\n"
				+ "user.admin=pw\nuser.alice=a\nuser.bob=b\nuser.carol=c\nadmins=admin\ngroup.g=alice,bob\n");
		}
		server = TWFServer.start(settings.getPath());
		// The registry is looked up on the same port written as RMIPort above, so the settings
		// file and the lookup must agree.
		LoginService login = (LoginService)LocateRegistry.getRegistry("localhost", port).lookup(LoginService.NAME);
		// Only admin is cast to AdminUserAgent, because admins lists only that user.
		admin = (AdminUserAgent)login.login("admin", "pw");
		alice = login.login("alice", "a");
		bob = login.login("bob", "b");
		carol = login.login("carol", "c");
	}

	@AfterClass
	public static void stop() throws Exception
	{
		server.stop();
	}

	interface Call { void run() throws Exception; }

	/**
	 * Expects the call to throw ServerOperationFailed with exactly this error code; the exception
	 * message becomes the assertion text, and any other exception propagates and fails the test.
	 */
	static void fails(int code, Call call) throws Exception
	{
		try {
			call.run();
			fail("expected " + code);
		} catch (ServerOperationFailed e) {
			assertEquals(e.getMessage(), code, e.getErrorCode());
		}
	}

	/**
	 * A published plan of nodes "id type label [role]" and arrows "src target [label [condition]]";
	 * its attribute amount (INTEGER) is 50 and wait (FLOAT) 0.2; node type 8 waits wait seconds.
	 */
	static long plan(String name, String[] nodes, String[] arrows) throws Exception
	{
		ProcessDefinitionStruct pds = new ProcessDefinitionStruct();
		pds.label = pds.title = name;
		pds.state = ProcessDefinitionStatesEnum.Published.value();
		pds.activityDefinitions = new ActivityDefinitionStruct[nodes.length];
		for (int i = 0; i < nodes.length; i++) {
			// The split limit of 4 keeps everything after the label as the role, e.g. "2 10 V
			// alice,bob,carol" gives role "alice,bob,carol".
			String[] p = nodes[i].split(" ", 4);
			ActivityDefinitionStruct ad = pds.activityDefinitions[i] = new ActivityDefinitionStruct();
			ad.activityDefinitionId = Long.parseLong(p[0]);
			ad.activityTypeId = Integer.parseInt(p[1]);
			ad.label = p[2];
			ad.role = p.length > 3 ? p[3] : "";
			// The role field doubles as the sub-process name, so "2 7 Sub Child" makes Child both
			// the role and the definition the node runs.
			ad.subProcessDefinitionName = ad.role;
			if (ad.activityTypeId == 8) {
				ad.timerDefinitions = new ActivityTimerDefinitionStruct[] { new ActivityTimerDefinitionStruct() };
				// The timer data names the attribute wait, which this method sets to 0.2, so a
				// delay node waits that many seconds.
				ad.timerDefinitions[0].timerData = "0\nwait\n";
			}
		}
		pds.arrowDefinitions = new ArrowDefinitionStruct[arrows.length];
		for (int i = 0; i < arrows.length; i++) {
			// With limit 4 a condition keeps its spaces: "3 4 big uda.amount > 100" splits into 3,
			// 4, big and "uda.amount > 100".
			String[] p = arrows[i].split(" ", 4);
			ArrowDefinitionStruct a = pds.arrowDefinitions[i] = new ArrowDefinitionStruct();
			a.srcActivityDefinitionId = Long.parseLong(p[0]);
			a.targetActivityDefinitionId = Long.parseLong(p[1]);
			a.label = p.length > 2 ? p[2] : "";
			a.serverScript = p.length > 3 ? p[3] : "";
		}
		// Every plan carries these two attributes, so conditions, timers and Java actions can read
		// amount and wait without further setup.
		pds.dataset.elements = new DataSetElementStruct[] { uda("amount", 1, "50"), uda("wait", 3, "0.2") };
		return admin.createProcessDefinition(pds, null);
	}

	static DataSetElementStruct uda(String name, int type, String value)
	{
		DataSetElementStruct u = new DataSetElementStruct();
		u.name = name;
		u.type = type;
		u.value = value;
		return u;
	}

	static long run(long defId) throws Exception
	{
		// Because alice both creates and starts the instance, she is its initiator, which the
		// customization test checks.
		long id = alice.createProcessInstance(defId, null).processInstanceId;
		alice.startProcessInstance(id, null);
		return id;
	}

	static ProcessInstanceStruct inst(long id) throws Exception
	{
		return admin.getProcessInstance(id, null);
	}

	/** The open work items of the instance as "assignee:name:state". */
	static String items(long id) throws Exception
	{
		// State 12 is treated as closed because a completed item reads 12 in the first test; the
		// result is empty when nothing is open, otherwise items follow the server's array order.
		StringBuffer sb = new StringBuffer();
		WorkItemStruct[] wis = inst(id).workItems;
		for (int i = 0; i < wis.length; i++)
			if (wis[i].state != 12)
				sb.append(sb.length() > 0 ? " " : "").append(wis[i].assignee + ":" + wis[i].name + ":" + wis[i].state);
		return sb.toString();
	}

	/** The open work item of the user at the node of that name. */
	static long item(long id, String user, String name) throws Exception
	{
		WorkItemStruct[] wis = inst(id).workItems;
		for (int i = 0; i < wis.length; i++)
			if (wis[i].state != 12 && wis[i].assignee.equals(user) && wis[i].name.equals(name))
				return wis[i].workItemId;
		// The message lists every open item, so a failed lookup shows what the instance actually
		// offers.
		throw new AssertionError(user + " has no " + name + " in " + items(id));
	}

	static void done(UserAgent ua, long id, String name, String choice) throws Exception
	{
		// Accepting first is needed because the settings require acceptance before completion.
		long wi = item(id, ua.getUserName(), name);
		ua.acceptWorkItem(wi, null);
		ua.completeWorkItem(wi, choice, null);
	}

	static String history(long id) throws Exception
	{
		StringBuffer sb = new StringBuffer();
		HistoryStruct[] hs = alice.getProcessHistory(id, null);
		for (int i = 0; i < hs.length; i++)
			sb.append(HistoryEventCodeEnum.from_int(hs[i].eventCode)).append('(').append(hs[i].detail).append(')');
		return sb.toString();
	}

	@Test
	public void conditionalPlanRunsToItsExitAndIsArchived() throws Exception
	{
		// Check (type 5) follows the arrow labelled big to Approve only when amount exceeds 100,
		// otherwise the unlabelled arrow to End.
		long def = plan("Loan", new String[] { "1 0 Start", "2 2 Review alice", "3 5 Check", "4 2 Approve bob", "5 1 End" },
			new String[] { "1 2", "2 3 done", "2 5 reject", "3 4 big uda.amount > 100", "3 5", "4 5 approve" });
		long id = run(def);
		long wi = item(id, "alice", "Review");
		IteratorElement[] list = alice.getNextN(alice.openListCompositeFilter(FilterEnum.MyWorkItems, null, null, null, null, null), 99);
		// The newest item is the last row of the list; column 0 holds its id and column 1 its node
		// name.
		assertEquals(String.valueOf(wi), list[list.length - 1].values[0].value);
		assertEquals("Review", list[list.length - 1].values[1].value);
		WorkItemStruct w = alice.getWorkItem(wi, null);
		assertArrayEquals(new String[] { "done", "reject" }, w.choices);
		// An item that has been offered but not yet accepted reads state 6.
		assertEquals(6, w.state);
		fails(10603, () -> alice.completeWorkItem(wi, "done", null));
		alice.acceptWorkItem(wi, null);
		// Raising amount from 50 to 500 before completing makes Check take the big arrow; with 50
		// the instance would skip Approve.
		alice.setProcessAttribute(id, uda("amount", 1, "500"), null);
		alice.completeWorkItem(wi, "done", null);
		assertEquals(12, alice.getWorkItem(wi, null).state);
		long wi2 = item(id, "bob", "Approve");
		bob.reassignWorkItem(wi2, new String[] { "carol" }, null);
		// After the item moves to carol, bob is no longer an assignee, so his accept fails with
		// 10602.
		fails(10602, () -> bob.acceptWorkItem(wi2, null));
		done(carol, id, "Approve", "approve");
		assertEquals(ProcessInstanceStatesEnum.Completed.value(), inst(id).state);
		assertEquals("Start(Loan)Activate(Start)Complete(Start)Activate(Review)Accept(Review)Complete(Review: done)Complete(Review)"
			+ "Activate(Check)Complete(Check)Activate(Approve)Reassign(Approve: carol)Accept(Approve)Complete(Approve: approve)"
			+ "Complete(Approve)Activate(End)Exit(Loan)", history(id));

		long open = run(def);
		// An instance that is still running cannot be archived (10539); archiving the completed
		// one returns text naming its nodes, and afterwards reading that instance fails with
		// 10002.
		fails(10539, () -> admin.archiveClosedProcInst(open, true, null));
		assertTrue(admin.archiveClosedProcInst(id, true, null).contains("Approve"));
		fails(10002, () -> inst(id));
	}

	@Test
	public void delayNodeAndDueDateFire() throws Exception
	{
		// The published definition is fetched back so a due-date timer can be added before it is
		// stored as a new definition.
		ProcessDefinitionStruct pds = admin.getProcessDefinition(plan("Wait", new String[] { "1 0 Start", "2 8 Delay", "3 2 After alice", "4 1 End" },
			new String[] { "1 2", "2 3", "3 4" }), null);
		ActivityTimerDefinitionStruct due = new ActivityTimerDefinitionStruct();
		due.description = "DueDate";
		due.timerData = "0\nwait\n" + EnactmentTest.class.getName() + ".note(amount)";
		// Index 2 is After, so the due date starts when that node activates and its Java action
		// records the amount.
		pds.activityDefinitions[2].timerDefinitions = new ActivityTimerDefinitionStruct[] { due };
		calls.clear();
		long id = run(admin.createProcessDefinition(pds, null));
		// Directly after start the delay node is still waiting, so nothing is open yet.
		assertEquals("", items(id));
		// Polls for at most 100 times 50 ms, five seconds in total, until the due-date action has
		// run with amount 50.
		for (int i = 0; i < 100 && !calls.contains("note 50"); i++)
			Thread.sleep(50);
		assertEquals("alice:After:6", items(id));
		assertTrue(inst(id).activityInstances[2].dueDate > inst(id).createdTime);
		assertTrue(history(id).contains("Timer(Delay)Complete(Delay)Activate(After)Timer(After)"));
	}

	@Test
	public void subProcessRunsAndReturnsChainedProcessRunsOn() throws Exception
	{
		plan("Child", new String[] { "1 0 S", "2 2 Sign bob", "3 1 E" }, new String[] { "1 2", "2 3" });
		long id = run(plan("Parent", new String[] { "1 0 S", "2 7 Sub Child", "3 2 Next alice", "4 1 E" }, new String[] { "1 2", "2 3", "3 4" }));
		ActivityInstanceStruct sub = inst(id).activityInstances[1];
		// While the child instance runs, the Sub node reads state 4; once the child completes it
		// reads 8.
		assertEquals(4, sub.state);
		assertEquals("", items(id));
		done(bob, sub.linkedProcessInstanceId, "Sign", "");
		assertEquals(ProcessInstanceStatesEnum.Completed.value(), inst(sub.linkedProcessInstanceId).state);
		assertEquals(8, inst(id).activityInstances[1].state);
		// Starting a sub-process from a work item links the new instance to the parent through
		// parentProcessInstanceId.
		long started = alice.startSubProcess(item(id, "alice", "Next"), "Child", null);
		assertEquals(id, inst(started).parentProcessInstanceId);
		assertEquals("bob:Sign:6", items(started));

		// Type 9 lets Chain run on to completion while the chained Child instance still waits on
		// bob's Sign.
		long chain = run(plan("Chain", new String[] { "1 0 S", "2 9 Go Child", "3 1 E" }, new String[] { "1 2", "2 3" }));
		assertEquals(ProcessInstanceStatesEnum.Completed.value(), inst(chain).state);
		assertEquals("bob:Sign:6", items(inst(chain).activityInstances[1].linkedProcessInstanceId));
	}

	@Test
	public void customizationClassReadsTheRunningInstance() throws Exception
	{
		long def = plan("Custom", new String[] { "1 0 S", "2 2 Vote g", "3 1 E" }, new String[] { "1 2", "2 3" });
		calls.clear();
		run(def);
		// Group g expands to alice and bob, giving one call for each of them as current assignee,
		// with alice as initiator in both.
		assertEquals("[Vote|Custom|50|alice, bob|alice|alice, Vote|Custom|50|alice, bob|bob|alice]", calls.toString());
	}

	@Test
	public void andWaitsForAllOrGoesOnAtTheFirst() throws Exception
	{
		// Runs the join as type 4 and then type 6: with 4, C opens only after both A and B finish;
		// with 6, C opens after the first one, and finishing B adds no second C.
		for (int type = 4; type <= 6; type += 2) {
			long id = run(plan("Join" + type, new String[] { "1 0 S", "2 2 A alice", "3 2 B bob", "4 " + type + " J", "5 2 C carol", "6 1 E" },
				new String[] { "1 2", "1 3", "2 4", "3 4", "4 5", "5 6" }));
			assertEquals("alice:A:6 bob:B:6", items(id));
			done(alice, id, "A", "");
			assertEquals(type == 4 ? "bob:B:6" : "bob:B:6 carol:C:6", items(id));
			done(bob, id, "B", "");
			assertEquals("carol:C:6", items(id));
		}
	}

	@Test
	public void conditionsVotesScriptsAndActions() throws Exception
	{
		long def = plan("Cond", new String[] { "1 0 S", "2 5 C", "3 2 Big alice", "4 1 E" }, new String[] { "1 2", "2 3 big uda.amount > 100", "2 4", "3 4" });
		// With the default amount of 50 the condition is false, so the instance goes straight to
		// End and completes with no work item.
		assertEquals(ProcessInstanceStatesEnum.Completed.value(), inst(run(def)).state);

		long vote = run(plan("Vote", new String[] { "1 0 S", "2 10 V alice,bob,carol", "3 2 Do alice", "4 1 E" },
			new String[] { "1 2", "2 3 yes", "2 4 no", "3 4" }));
		long av = item(vote, "alice", "V");
		done(alice, vote, "V", "no");
		// Alice's vote item is already closed, so a second completion fails with 10612.
		fails(10612, () -> alice.completeWorkItem(av, "yes", null));
		done(bob, vote, "V", "yes");
		// After one "no" and one "yes" the instance is still running; carol's "no" completes it
		// without opening Do.
		assertEquals(ProcessInstanceStatesEnum.Running.value(), inst(vote).state);
		done(carol, vote, "V", "no");
		assertEquals(ProcessInstanceStatesEnum.Completed.value(), inst(vote).state);

		ProcessDefinitionStruct pds = admin.getProcessDefinition(plan("Script", new String[] { "1 0 S", "2 2 A", "3 1 E" }, new String[] { "1 2", "2 3" }), null);
		// Traced: the init script turns amount 21 into 42 and sets who to carol, the Java action
		// set records "note 42", the role script assigns A to carol, and the epilogue leaves 43
		// after she completes A.
		pds.initScript = "uda.amount = uda.amount * 2; uda.who = 'carol'";
		pds.dataset.elements = new DataSetElementStruct[] { uda("amount", 1, "21"), uda("who", 0, "") };
		pds.initJavaActionSet = EnactmentTest.class.getName() + ".note(amount)";
		pds.activityDefinitions[1].roleScript = "uda.who";
		pds.activityDefinitions[1].epilogueScript = "amount = amount + 1";
		long id = run(admin.createProcessDefinition(pds, null));
		assertEquals("carol:A:6", items(id));
		done(carol, id, "A", "");
		assertEquals("43", alice.getProcessAttributes(id, null)[0].value);
		assertTrue(calls.contains("note 42"));
	}

	@Test
	public void attributesAttachmentsDocumentsAndDirectory() throws Exception
	{
		long id = run(plan("Docs", new String[] { "1 0 S", "2 2 A alice", "3 1 E" }, new String[] { "1 2", "2 3" }));
		alice.setProcessAttribute(id, uda("note", 0, "hi"), null);
		alice.removeProcessAttribute(id, "wait", null);
		// Adding note and removing wait leaves amount first and note second in the attribute list.
		assertEquals("amount note", alice.getProcessAttributes(id, null)[0].name + " " + alice.getProcessAttributes(id, null)[1].name);
		NameValueStruct att = new NameValueStruct();
		att.name = "Contract";
		// The attachment path lies inside the DMS root, which is why bob can later read it by that
		// path.
		att.value = tmp.getRoot() + "/dms/a/contract.txt";
		alice.addAttachment(id, att, null);
		alice.putDocument(att.value, "text".getBytes(), null);
		assertEquals("text", new String(bob.getDocument(alice.getAttachments(id, null)[0].value, null)));
		// The database file lies outside the DMS root, so reading it fails with 10621, as does a
		// relative path that climbs out with "../".
		fails(10621, () -> bob.getDocument(tmp.getRoot() + "/db.mv.db", null));
		// a bare name is a file of the first DMSRoot folder
		assertEquals("text", new String(bob.getDocument("a/contract.txt", null)));
		fails(10621, () -> bob.getDocument("../db.mv.db", null));
		assertEquals(3, alice.getActivityInstances(id, null)[1].state);
		assertArrayEquals(new String[] { "admin", "alice", "bob", "carol" }, bob.getUsers(null));
		assertArrayEquals(new String[] { "g" }, bob.getGroups(null));
		assertArrayEquals(new String[] { "alice", "bob" }, bob.getGroupMembers("g", null));
	}

	@Test
	public void stateChecksAndErrorPaths() throws Exception
	{
		long def = plan("Errors", new String[] { "1 0 S", "2 2 A alice", "3 1 E" }, new String[] { "1 2", "2 3 ok" });
		long id = run(def);
		// Starting an instance that is already running fails with 10606; an unknown work item id
		// fails with 10601.
		fails(10606, () -> alice.startProcessInstance(id, null));
		fails(10601, () -> alice.getWorkItem(-1, null));
		long wi = item(id, "alice", "A");
		// Declining before accepting fails with 10612; after accepting, a decline returns the item
		// to state 6.
		fails(10612, () -> alice.declineWorkItem(wi, null));
		alice.acceptWorkItem(wi, null);
		// Only "ok" labels an outgoing arrow of A, so the choice "nope" fails with 10604; the
		// unknown user "nobody" fails with 10903.
		fails(10604, () -> alice.completeWorkItem(wi, "nope", null));
		fails(10903, () -> alice.reassignWorkItem(wi, new String[] { "nobody" }, null));
		alice.declineWorkItem(wi, null);
		assertEquals(6, alice.getWorkItem(wi, null).state);

		long a = inst(id).activityInstances[1].activityDefinitionId;
		// Requesting the state the node already has fails with 10613; state 2 removes A's open
		// item and state 1 offers it again.
		fails(10613, () -> alice.setNodeState(id, a, 1, null));
		alice.setNodeState(id, a, 2, null);
		assertEquals(10, inst(id).activityInstances[1].state);
		assertEquals("", items(id));
		fails(10613, () -> alice.setNodeState(id, a, 2, null));
		alice.setNodeState(id, a, 1, null);
		assertEquals("alice:A:6", items(id));
		// Moves alice's open item on A to bob.
		admin.reassign(null, "alice", "bob", id, inst(id).activityInstances[1].activityInstanceId, false);
		assertEquals("bob:A:6", items(id));

		ProcessDefinitionStruct pds = admin.getProcessDefinition(def, null);
		// A body script that does not parse makes start fail with 10607, and the instance stays
		// NotStarted.
		pds.activityDefinitions[1].bodyScript = "this is not javascript";
		long bad = alice.createProcessInstance(admin.createProcessDefinition(pds, null), null).processInstanceId;
		fails(10607, () -> alice.startProcessInstance(bad, null));
		assertEquals(ProcessInstanceStatesEnum.NotStarted.value(), inst(bad).state);
		// The only arrow out of C has the condition false, so the instance cannot move on and
		// start fails with 10611.
		fails(10611, () -> run(plan("NoWay", new String[] { "1 0 S", "2 5 C", "3 1 E" }, new String[] { "1 2", "2 3 x false" })));
		// Once a definition is obsolete, new instances of it fail with 10605.
		admin.obsoleteProcessDefinition(def, null);
		fails(10605, () -> alice.createProcessInstance(def, null));
	}
}

/*
 * Each public method wraps its work in an Op and hands it to run. run takes a connection, opens a
 * transaction, runs the Op, writes back every instance held in loaded and then commits. If
 * anything fails, nothing is written back and there is no commit. Inside an Op, load and def cache
 * instances and definitions. start enters the start nodes, and enter acts by node type. complete
 * follows a node's arrows to arrive, which handles joins. close ends an instance and completes the
 * parent node that waits for it. A timer calls fired on a fresh engine, and that call goes through
 * run like any other.
 */
package com.belnonex.iflow.server.impl.enactment;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetElementStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.intf.DbConnection;
import com.belnonex.iflow.server.customize.impl.IflowGNContextImpl;
import com.belnonex.iflow.server.customize.intf.IflowGNCustomization;
import com.belnonex.iflow.server.dataobjects.HistoryEventCodeEnum;
import com.belnonex.iflow.server.dataobjects.ProcessDefinitionStatesEnum;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceStatesEnum;
import com.belnonex.iflow.server.dataobjects.WorkItemStruct;
import com.belnonex.iflow.server.impl.common.ServerEnvServices;
import com.belnonex.iflow.server.impl.timerfactoryimpl.TimedEvent;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.mozilla.javascript.Context;

/**
 * Runs process instances: creation, start, routing along the arrows, work items, timers, sub- and
 * chained processes and history. One engine object serves one call of one user: it works in one
 * transaction, keeps the instances it changes and stores them at the end; the calls of the whole
 * server run one at a time.
 */
public class ProcessEngine
{
	/**
	 * Static, so every engine on the server shares it. Client calls and timer callbacks therefore
	 * never overlap.
	 */
	private static final Object LOCK = new Object();
	/**
	 * The filter passed to instanceIds and item when only running instances may be touched.
	 */
	private static final int[] RUNNING = { ProcessInstanceStatesEnum.Running.value() };
	private static DebugLog dLog = new DebugLog("ProcessEngine");

	private ServerEnvServices svcs;
	private String user;
	/**
	 * Set by run for the length of one call; the helpers use it without checking it.
	 */
	private DbConnection conn;
	/**
	 * Holds the instances read or created during the current call, keyed by id, one object per id.
	 * All of them are updated at commit and the table is cleared afterwards. defs, by contrast, is
	 * never cleared, so a definition once read stays cached for the engine's whole life.
	 */
	private Hashtable loaded = new Hashtable();
	private Hashtable defs = new Hashtable();

	private interface Op
	{
		Object run() throws Exception;
	}

	public ProcessEngine(ServerEnvServices svcs, String user)
	{
		this.svcs = svcs;
		this.user = user;
	}

	/** A new instance of the definition (draft, published or private), not started (state 0). */
	public ProcessInstanceStruct createProcessInstance(long procDefId) throws ServerOperationFailed
	{
		// Parent ids 0 mean the instance has no parent. create both stores the instance and adds
		// it to loaded.
		return (ProcessInstanceStruct)run(() -> create(procDefId, 0, 0));
	}

	public void startProcessInstance(long procInstId) throws ServerOperationFailed
	{
		run(() -> { start(load(procInstId)); return null; });
	}

	public ProcessInstanceStruct getProcessInstance(long procInstId) throws ServerOperationFailed
	{
		// Reads straight from the connection and bypasses loaded, so nothing is written back for
		// this call.
		return (ProcessInstanceStruct)run(() -> conn.getProcessInstance(procInstId));
	}

	public HistoryStruct[] getProcessHistory(long procInstId) throws ServerOperationFailed
	{
		return (HistoryStruct[])run(() -> conn.getProcessHistory(procInstId));
	}

	/** Adds the attribute, or replaces the one of the same name. */
	public void setProcessAttribute(long procInstId, DataSetElementStruct uda) throws ServerOperationFailed
	{
		run(() -> {
			ProcessInstanceStruct pis = load(procInstId);
			// Removing the old attribute first keeps one attribute per name, with the new one
			// placed last. Example: udas [a, b] set with a gives [b, a].
			removeUda(pis, uda.name);
			pis.udas = (DataSetElementStruct[])append(pis.udas, uda);
			return null;
		});
	}

	public void removeProcessAttribute(long procInstId, String name) throws ServerOperationFailed
	{
		run(() -> { removeUda(load(procInstId), name); return null; });
	}

	public void addAttachment(long procInstId, NameValueStruct att) throws ServerOperationFailed
	{
		run(() -> {
			ProcessInstanceStruct pis = load(procInstId);
			pis.attachments = (NameValueStruct[])append(pis.attachments, att);
			return null;
		});
	}

	/** Fails with 10601 for an unknown or finished work item. */
	public WorkItemStruct getWorkItem(long workItemId) throws ServerOperationFailed
	{
		// Searches every instance in any state and does not check who the assignee is. The
		// instance found is added to loaded, so run writes it back unchanged.
		return (WorkItemStruct)run(() -> item(workItemId, false, null));
	}

	/** The user's open work items (not the votes already given). */
	public WorkItemStruct[] getWorkItems() throws ServerOperationFailed
	{
		return (WorkItemStruct[])run(() -> {
			Vector v = new Vector();
			// Reads every running instance of every definition straight from the connection. The
			// cost therefore grows with the number of running instances.
			long[] ids = instanceIds(RUNNING);
			for (int i = 0; i < ids.length; i++) {
				WorkItemStruct[] wis = conn.getProcessInstance(ids[i]).workItems;
				for (int j = 0; j < wis.length; j++)
					if (wis[j].assignee.equals(user) && wis[j].state != 12)
						v.addElement(wis[j]);
			}
			return v.toArray(new WorkItemStruct[v.size()]);
		});
	}

	/** 6 -> 8, by the assignee. */
	public void acceptWorkItem(long workItemId) throws ServerOperationFailed
	{
		// RUNNING limits the call to running instances. item enforces the assignee and rejects an
		// item in state 12, and changeState requires state 6.
		run(() -> { changeState(item(workItemId, true, RUNNING), 6, 8, HistoryEventCodeEnum.Accept); return null; });
	}

	/** 8 -> 6, by the assignee. */
	public void declineWorkItem(long workItemId) throws ServerOperationFailed
	{
		run(() -> { changeState(item(workItemId, true, RUNNING), 8, 6, HistoryEventCodeEnum.Decline); return null; });
	}

	/** The first user takes over the work item, each further user gets one of the same activity. */
	public void reassignWorkItem(long workItemId, String[] users) throws ServerOperationFailed
	{
		run(() -> {
			WorkItemStruct wi = item(workItemId, true, RUNNING);
			ProcessInstanceStruct pis = load(wi.processInstanceId);
			ActivityInstanceStruct ai = ai(pis, wi.activityInstanceId);
			// The first user takes over the existing item. Each further user first gets a new item
			// from addWorkItem and is then checked and recorded by handOver. Example: users [u1,
			// u2] give wi to u1 and a new item to u2. An empty array changes nothing. A user the
			// directory does not know fails the whole call, so no item is stored.
			for (int i = 0; i < users.length; i++)
				handOver(pis, i == 0 ? wi : addWorkItem(pis, node(pis, ai.activityDefinitionId), ai, users[i]), users[i]);
			return null;
		});
	}

	/** The work of currentAssignee at the activity instance goes to newAssignee (an admin's call). */
	public void reassign(long procInstId, long activityInstanceId, String newAssignee, String currentAssignee) throws ServerOperationFailed
	{
		run(() -> {
			ProcessInstanceStruct pis = load(procInstId);
			// Only the first open item of currentAssignee at that activity instance is handed
			// over.
			for (int i = 0; i < pis.workItems.length; i++)
				if (pis.workItems[i].activityInstanceId == activityInstanceId && pis.workItems[i].assignee.equals(currentAssignee)
					&& pis.workItems[i].state != 12) {
					handOver(pis, pis.workItems[i], newAssignee);
					return null;
				}
			throw fail(10601, currentAssignee + "@" + activityInstanceId, null);
		});
	}

	/**
	 * Completes the work item with one of its choices (any, if it has none). An activity then
	 * ends; a voting activity ends when every assignee has voted, with the choice most voted for.
	 */
	public void completeWorkItem(long workItemId, String choice) throws ServerOperationFailed
	{
		run(() -> {
			WorkItemStruct wi = item(workItemId, true, RUNNING);
			// An item may be completed in state 8, or in state 6 when acceptance is not required.
			// Example: with TWFServerAcceptRequired set to true, a state-6 item fails with 10603.
			if (wi.state != 8 && (wi.state != 6 || acceptRequired()))
				throw fail(10603, wi.name, null);
			if (wi.choices.length > 0 && !Arrays.asList(wi.choices).contains(choice))
				throw fail(10604, choice, null);
			ProcessInstanceStruct pis = load(wi.processInstanceId);
			ActivityInstanceStruct ai = ai(pis, wi.activityInstanceId);
			ActivityDefinitionStruct ad = node(pis, ai.activityDefinitionId);
			history(pis, HistoryEventCodeEnum.Complete, ai.activityInstanceId, wi.name + ": " + choice);
			// A null result makes complete follow every arrow leaving the node.
			String result = wi.choices.length > 0 ? choice : null;
			// The item is marked voted before counting, so its own vote is counted below.
			wi.state = 12;
			wi.choice = choice;
			if (ad.activityTypeId == 10) {
				int best = -1;
				// Returns while any item of this activity is still open. The node stays active,
				// but run still commits this vote.
				for (int i = 0; i < pis.workItems.length; i++)
					if (pis.workItems[i].activityInstanceId == ai.activityInstanceId && pis.workItems[i].state != 12)
						return null;
				// Counts the votes for each choice in the item's order. Because the test is a
				// strict greater-than, a tie goes to the earlier choice. Example: choices [yes,
				// no] with one vote each gives yes.
				for (int c = 0; c < wi.choices.length; c++) {
					int n = 0;
					for (int i = 0; i < pis.workItems.length; i++)
						n += pis.workItems[i].activityInstanceId == ai.activityInstanceId && pis.workItems[i].choice.equals(wi.choices[c]) ? 1 : 0;
					if (n > best) {
						best = n;
						result = wi.choices[c];
					}
				}
			}
			// For a voting activity, the epilogue runs only after the last vote, because earlier
			// calls returned above.
			Scripts.eval(ad.epilogueScript, pis.udas, ad.label + " epilogue");
			Scripts.runActions(ad.epilogueJavaActionSet, pis.udas);
			complete(pis, ad, ai, result);
			return null;
		});
	}

	/** Starts an instance of the named plan as a sub-process of the work item's process. */
	public long startSubProcess(long workItemId, String planName) throws ServerOperationFailed
	{
		return ((Long)run(() -> {
			WorkItemStruct wi = item(workItemId, true, RUNNING);
			ProcessInstanceStruct pis = load(wi.processInstanceId);
			// The work item's instance and activity become the sub-process's parent. The
			// activity's linkedProcessInstanceId and state are not set here, so close does not
			// complete the activity when the sub-process ends.
			ProcessInstanceStruct sub = create(findDefinition(planName), pis.processInstanceId, wi.activityInstanceId);
			history(pis, HistoryEventCodeEnum.Start, wi.activityInstanceId, planName + "(" + sub.processInstanceId + ")");
			start(sub);
			return Long.valueOf(sub.processInstanceId);
		})).longValue();
	}

	/**
	 * command 1 activates the node (not while active or waiting), 2 deactivates an active or
	 * waiting node (its work items and timer go); else 10613.
	 */
	public void setNodeState(long procInstId, long activityDefinitionId, int command) throws ServerOperationFailed
	{
		run(() -> {
			ProcessInstanceStruct pis = load(procInstId);
			ActivityDefinitionStruct ad = node(pis, activityDefinitionId);
			// node fails first with 10002 for an unknown node. create made one instance per node
			// definition, so ai is found.
			ActivityInstanceStruct ai = ai(pis, activityDefinitionId, true);
			// Busy means active (3) or waiting (4). Command 1 requires a node that is not busy,
			// and command 2 requires a busy one. Example: command 2 on a node in state 8 gives
			// false != true and fails with 10613.
			boolean busy = ai.state == 3 || ai.state == 4;
			if (pis.state != ProcessInstanceStatesEnum.Running.value() || command != 1 && command != 2 || busy != (command == 2))
				throw fail(10613, ad.label, String.valueOf(ai.state));
			if (command == 1) {
				// Re-enters the node even when it is done (8) or deactivated (10).
				enter(pis, ad, ai);
			} else {
				// Ends the node without following any arrow, so the process does not go on from
				// it.
				end(pis, ai, 10);
				history(pis, HistoryEventCodeEnum.Deactivate, ai.activityInstanceId, ad.label);
			}
			return null;
		});
	}

	/** Runs op on one connection in one transaction and stores the instances it loaded. */
	private Object run(Op op) throws ServerOperationFailed
	{
		synchronized (LOCK) {
			try {
				conn = ServerEnvServices.dbAdapter.getConnection();
				conn.beginTransaction();
				Object r = op.run();
				// Every instance in loaded is written, including those only read or just created,
				// and all are written before the commit.
				for (Enumeration e = loaded.elements(); e.hasMoreElements(); )
					conn.updateProcessInstance((ProcessInstanceStruct)e.nextElement());
				conn.commitTransaction();
				return r;
			} catch (Exception e) {
				dLog.prn(0, "run: " + e);
				// The connection is not committed on failure. A ServerOperationFailed keeps its
				// code; any other exception is wrapped.
				throw e instanceof ServerOperationFailed ? (ServerOperationFailed)e : new ServerOperationFailed(e);
			} finally {
				// Clearing loaded makes the next call read fresh instances. defs is kept.
				loaded.clear();
				// A release failure is only logged, so it cannot replace the call's result or its
				// original exception.
				try {
					ServerEnvServices.dbAdapter.releaseConnection(conn);
				} catch (Exception e) {
					dLog.prn(0, "run: " + e);
				}
			}
		}
	}

	private static ServerOperationFailed fail(int code, String p0, String p1)
	{
		ServerOperationFailed sof = new ServerOperationFailed(code);
		sof.setParam(0, p0);
		sof.setParam(1, p1);
		return sof;
	}

	private ProcessInstanceStruct load(long id) throws Exception
	{
		// Returning the same object for an id within a call lets changes build up and be written
		// once at commit.
		ProcessInstanceStruct pis = (ProcessInstanceStruct)loaded.get(Long.valueOf(id));
		if (pis == null) {
			pis = conn.getProcessInstance(id);
			loaded.put(Long.valueOf(id), pis);
		}
		return pis;
	}

	private ProcessDefinitionStruct def(long id) throws Exception
	{
		ProcessDefinitionStruct pds = (ProcessDefinitionStruct)defs.get(Long.valueOf(id));
		if (pds == null) {
			pds = conn.getProcessDefinition(id);
			defs.put(Long.valueOf(id), pds);
		}
		return pds;
	}

	private ActivityDefinitionStruct node(ProcessInstanceStruct pis, long activityDefinitionId) throws Exception
	{
		ActivityDefinitionStruct[] ads = def(pis.processDefinitionId).activityDefinitions;
		for (int i = 0; i < ads.length; i++)
			if (ads[i].activityDefinitionId == activityDefinitionId)
				return ads[i];
		// The id is not a node of this instance's definition.
		throw fail(10002, String.valueOf(activityDefinitionId), null);
	}

	private static ActivityInstanceStruct ai(ProcessInstanceStruct pis, long activityInstanceId)
	{
		return ai(pis, activityInstanceId, false);
	}

	/** The node instance of that id, or with byDef of that node definition; null if none. */
	private static ActivityInstanceStruct ai(ProcessInstanceStruct pis, long id, boolean byDef)
	{
		// With byDef, the first match is the only one, because create makes one instance per node
		// definition.
		for (int i = 0; i < pis.activityInstances.length; i++)
			if ((byDef ? pis.activityInstances[i].activityDefinitionId : pis.activityInstances[i].activityInstanceId) == id)
				return pis.activityInstances[i];
		return null;
	}

	/** Ids of the instances in one of the states, or in any state if states is null. */
	private long[] instanceIds(int[] states) throws Exception
	{
		Vector v = new Vector();
		long[] defIds = conn.getProcessDefinitionIds();
		for (int d = 0; d < defIds.length; d++) {
			long[] ids = conn.getProcessInstanceIds(defIds[d], states);
			for (int i = 0; i < ids.length; i++)
				v.addElement(Long.valueOf(ids[i]));
		}
		long[] res = new long[v.size()];
		for (int i = 0; i < res.length; i++)
			res[i] = ((Long)v.elementAt(i)).longValue();
		return res;
	}

	/**
	 * The work item, its instance loaded, from the instances in the states (all if null); with own,
	 * only its assignee may act on it (10602) and only while it is open (10612).
	 */
	private WorkItemStruct item(long workItemId, boolean own, int[] states) throws Exception
	{
		long[] ids = instanceIds(states);
		for (int i = 0; i < ids.length; i++) {
			// Prefers the copy already in loaded, so changes made earlier in this call are seen
			// and are not lost to a fresh read.
			ProcessInstanceStruct pis = (ProcessInstanceStruct)loaded.get(Long.valueOf(ids[i]));
			pis = pis != null ? pis : conn.getProcessInstance(ids[i]);
			for (int j = 0; j < pis.workItems.length; j++)
				if (pis.workItems[j].workItemId == workItemId) {
					if (own && !pis.workItems[j].assignee.equals(user))
						throw fail(10602, pis.workItems[j].assignee, null);
					if (own && pis.workItems[j].state == 12)
						throw fail(10612, pis.workItems[j].name, "12");
					// The instance goes into loaded, so edits to the returned item are stored at
					// commit.
					loaded.put(Long.valueOf(ids[i]), pis);
					return pis.workItems[j];
				}
		}
		throw fail(10601, String.valueOf(workItemId), null);
	}

	/** The plan of that name: its published version, else the latest. */
	private long findDefinition(String name) throws Exception
	{
		long found = -1;
		long[] ids = conn.getProcessDefinitionIds();
		for (int i = 0; i < ids.length; i++) {
			ProcessDefinitionStruct pds = def(ids[i]);
			// Only Draft, Published and Private (states up to 2) are considered, in the order the
			// ids come. A later match replaces the one found when it is published or when the one
			// found is not. Examples: 5 Published and 7 Draft give 5; 5 Draft and 7 Draft give 7;
			// 5 Published and 7 Published give 7.
			if (pds.label.equals(name) && pds.state <= ProcessDefinitionStatesEnum.Private.value()
				&& (found < 0 || pds.state == ProcessDefinitionStatesEnum.Published.value() || def(found).state != ProcessDefinitionStatesEnum.Published.value()))
				found = ids[i];
		}
		if (found < 0)
			throw fail(10609, name, null);
		return found;
	}

	private ProcessInstanceStruct create(long procDefId, long parentId, long parentActivityId) throws Exception
	{
		ProcessDefinitionStruct pds = def(procDefId);
		// Obsoleted and Deleted definitions cannot be instantiated.
		if (pds.state > ProcessDefinitionStatesEnum.Private.value())
			throw fail(10605, pds.label, String.valueOf(pds.state));
		ProcessInstanceStruct pis = new ProcessInstanceStruct();
		pis.processInstanceId = conn.getNewId(DbObjectTypeEnum.ProcessInstance);
		pis.processDefinitionId = procDefId;
		pis.label = pds.label;
		// An empty title falls back to the plan's label.
		pis.title = pds.title.length() > 0 ? pds.title : pds.label;
		pis.createdTime = System.currentTimeMillis();
		pis.initiator = user;
		pis.parentProcessInstanceId = parentId;
		pis.parentActivityInstanceId = parentActivityId;
		pis.udas = pds.dataset.cloneStruct().elements;
		// Instances are laid out index for index with the node definitions, and start relies on
		// that pairing.
		pis.activityInstances = new ActivityInstanceStruct[pds.activityDefinitions.length];
		for (int i = 0; i < pis.activityInstances.length; i++) {
			ActivityInstanceStruct ai = pis.activityInstances[i] = new ActivityInstanceStruct();
			ai.activityInstanceId = conn.getNewId(DbObjectTypeEnum.ActivityInstance);
			ai.processInstanceId = pis.processInstanceId;
			ai.activityDefinitionId = pds.activityDefinitions[i].activityDefinitionId;
		}
		// Stored at once and also kept in loaded, so later changes in the same call reach the
		// database through run's update.
		conn.createProcessInstance(pis);
		loaded.put(Long.valueOf(pis.processInstanceId), pis);
		return pis;
	}

	/** Runs the init script and action set, then leaves every start node. */
	private void start(ProcessInstanceStruct pis) throws Exception
	{
		if (pis.state != ProcessInstanceStatesEnum.NotStarted.value())
			throw fail(10606, pis.label + "(" + pis.processInstanceId + ")", ProcessInstanceStatesEnum.from_int(pis.state).toString());
		ProcessDefinitionStruct pds = def(pis.processDefinitionId);
		// Set to Running before any node is entered, because arrive, setNodeState and fired ignore
		// or reject instances that are not running.
		pis.state = ProcessInstanceStatesEnum.Running.value();
		history(pis, HistoryEventCodeEnum.Start, 0, pis.title);
		Scripts.eval(pds.initScript, pis.udas, pds.label + " init");
		Scripts.runActions(pds.initJavaActionSet, pis.udas);
		// Type 0 nodes are the start nodes; index i pairs the definition with its instance.
		for (int i = 0; i < pds.activityDefinitions.length; i++)
			if (pds.activityDefinitions[i].activityTypeId == 0)
				enter(pis, pds.activityDefinitions[i], pis.activityInstances[i]);
	}

	/** An arrow reaches the node: AND enters when all its arrows have come, OR at the first. */
	private void arrive(ProcessInstanceStruct pis, long activityDefinitionId) throws Exception
	{
		ActivityDefinitionStruct ad = node(pis, activityDefinitionId);
		ActivityInstanceStruct ai = ai(pis, activityDefinitionId, true);
		// Checked after the lookups. Once an earlier arrow of the same complete has closed the
		// instance, the remaining arrivals do nothing.
		if (pis.state != ProcessInstanceStatesEnum.Running.value())
			return;
		if (ad.activityTypeId == 4 || ad.activityTypeId == 6) {
			int in = 0;
			ArrowDefinitionStruct[] arrows = def(pis.processDefinitionId).arrowDefinitions;
			for (int i = 0; i < arrows.length; i++)
				in += arrows[i].targetActivityDefinitionId == activityDefinitionId ? 1 : 0;
			// Type 4 enters when this arrival brings the count to the number of incoming arrows.
			// Type 6 enters on the first arrival of a round. The counter resets after that many
			// arrivals, so the node can join again. Example: type 4 with 3 arrows waits at 1 and
			// 2, enters at 3 and resets to 0.
			boolean go = ad.activityTypeId == 4 ? ++ai.arrivals >= in : ai.arrivals++ == 0;
			if (ai.arrivals >= in)
				ai.arrivals = 0;
			if (!go)
				return;
		}
		enter(pis, ad, ai);
	}

	private void enter(ProcessInstanceStruct pis, ActivityDefinitionStruct ad, ActivityInstanceStruct ai) throws Exception
	{
		ai.state = 3;
		history(pis, HistoryEventCodeEnum.Activate, ai.activityInstanceId, ad.label);
		switch (ad.activityTypeId) {
		// An end node completes the whole instance.
		case 1:
			ai.state = 8;
			close(pis, ProcessInstanceStatesEnum.Completed.value());
			break;
		// Activities and voting activities stay active until their work items are completed.
		case 2: case 10:
			assign(pis, ad, ai);
			break;
		case 8:
			// A delay without a timer definition passes straight on.
			if (!schedule(pis, ai, ad.timerDefinitions.length > 0 ? ad.timerDefinitions[0] : null, false))
				complete(pis, ad, ai, null);
			break;
		case 7: case 9: case 11:
			// The definition's name is used, or its URI when the name is empty. Type 9 gets no
			// parent, so its instance runs on its own and this node completes at once. Types 7 and
			// 11 wait in state 4.
			String name = ad.subProcessDefinitionName.length() > 0 ? ad.subProcessDefinitionName : ad.subProcessDefinitionURI;
			ProcessInstanceStruct sub = create(findDefinition(name), ad.activityTypeId == 9 ? 0 : pis.processInstanceId, ai.activityInstanceId);
			// Linking and state 4 are set before start. A sub-process that closes during its own
			// start then finds this node waiting and completes it.
			ai.linkedProcessInstanceId = sub.processInstanceId;
			ai.state = 4;
			start(sub);
			if (ad.activityTypeId == 9)
				complete(pis, ad, ai, null);
			break;
		// Any other type, such as a start node, a join or a conditional node, goes straight to
		// complete with no choice.
		default:
			complete(pis, ad, ai, null);
		}
	}

	/** Prologue, then a work item for each assignee of the role and role script; the due date timer. */
	private void assign(ProcessInstanceStruct pis, ActivityDefinitionStruct ad, ActivityInstanceStruct ai) throws Exception
	{
		Vector old = new Vector(Arrays.asList(pis.workItems));
		// Drops the items left from an earlier entry of this activity instance, so only the new
		// ones remain.
		old.removeIf(w -> ((WorkItemStruct)w).activityInstanceId == ai.activityInstanceId);
		pis.workItems = (WorkItemStruct[])old.toArray(new WorkItemStruct[old.size()]);
		Scripts.eval(ad.bodyScript, pis.udas, ad.label + " prologue");
		Scripts.runActions(ad.bodyJavaActionSet, pis.udas);
		Object r = Scripts.eval(ad.roleScript, pis.udas, ad.label + " role");
		String[] names = Scripts.list(ad.role + "," + (r == null ? "" : Context.toString(r)));
		Vector users = new Vector();
		for (int i = 0; i < names.length; i++) {
			// Each name is replaced by its group's members. A name with no members is taken as a
			// user, and duplicates are skipped. Example: role sales = {ann, bob} and the script
			// giving ann yield ann, bob.
			String[] m = svcs.dirSession.getGroupMembers(names[i]);
			m = m.length > 0 ? m : new String[] { names[i] };
			for (int j = 0; j < m.length; j++)
				if (!users.contains(m[j]))
					users.addElement(m[j]);
		}
		// With nobody to assign, the work goes to the process initiator.
		if (users.isEmpty())
			users.addElement(pis.initiator);
		for (int i = 0; i < users.size(); i++)
			addWorkItem(pis, ad, ai, (String)users.elementAt(i));
		for (int i = 0; i < ad.timerDefinitions.length; i++)
			if ("DueDate".equals(ad.timerDefinitions[i].description))
				schedule(pis, ai, ad.timerDefinitions[i], true);
		customize(pis, ad, ai, (String[])users.toArray(new String[users.size()]));
	}

	/** Hands an IflowGNContextImpl per assignee to the class the setting CustomizationClass names. */
	private void customize(ProcessInstanceStruct pis, ActivityDefinitionStruct ad, ActivityInstanceStruct ai, String[] users) throws Exception
	{
		String cls = svcs.settings.getProperty("CustomizationClass", "").trim();
		if (cls.length() == 0)
			return;
		ProcessDefinitionStruct pds = def(pis.processDefinitionId);
		try {
			// A new object is made on each assignment, through the class's no-argument
			// constructor.
			IflowGNCustomization c = (IflowGNCustomization)Class.forName(cls).getDeclaredConstructor().newInstance();
			// One call per assignee. Each context carries the full user list but its own current
			// assignee.
			for (int i = 0; i < users.length; i++)
				c.activityAssigned(new IflowGNContextImpl(new EnactmentContext(svcs, pis, pds, users), pds.label, ad.label,
					svcs.settings.getProperty("ServerName"), users[i], ai.activityInstanceId, pis.processInstanceId));
		} catch (Exception e) {
			dLog.prnEx(e, "customize");
		}
	}

	private WorkItemStruct addWorkItem(ProcessInstanceStruct pis, ActivityDefinitionStruct ad, ActivityInstanceStruct ai, String assignee) throws Exception
	{
		WorkItemStruct wi = new WorkItemStruct();
		// The id is drawn from the activity instance sequence.
		wi.workItemId = conn.getNewId(DbObjectTypeEnum.ActivityInstance);
		wi.processInstanceId = pis.processInstanceId;
		wi.activityInstanceId = ai.activityInstanceId;
		wi.name = ad.label;
		wi.assignee = assignee;
		wi.state = acceptRequired() ? 6 : 8;
		Vector v = new Vector();
		ArrowDefinitionStruct[] arrows = def(pis.processDefinitionId).arrowDefinitions;
		// Choices are the distinct, non-empty labels of the arrows leaving the node, in arrow
		// order. Example: labels ok, "", ok, no give [ok, no].
		for (int i = 0; i < arrows.length; i++)
			if (arrows[i].srcActivityDefinitionId == ad.activityDefinitionId && arrows[i].label.length() > 0 && !v.contains(arrows[i].label))
				v.addElement(arrows[i].label);
		wi.choices = (String[])v.toArray(new String[v.size()]);
		pis.workItems = (WorkItemStruct[])append(pis.workItems, wi);
		return wi;
	}

	private boolean acceptRequired()
	{
		// Only the text true, in any case, switches acceptance on; a missing setting means off.
		return "true".equalsIgnoreCase(svcs.settings.getProperty("TWFServerAcceptRequired", "").trim());
	}

	private void changeState(WorkItemStruct wi, int from, int to, HistoryEventCodeEnum ev) throws Exception
	{
		if (wi.state != from)
			throw fail(10612, wi.name, String.valueOf(wi.state));
		wi.state = to;
		history(load(wi.processInstanceId), ev, wi.activityInstanceId, wi.name);
	}

	/** The new assignee must be a user of the directory (10903). */
	private void handOver(ProcessInstanceStruct pis, WorkItemStruct wi, String newAssignee) throws Exception
	{
		if (!svcs.dirSession.isUser(newAssignee))
			throw fail(10903, newAssignee, null);
		wi.assignee = newAssignee;
		// The state is reset as for a new item, so the new assignee may have to accept it again.
		wi.state = acceptRequired() ? 6 : 8;
		history(pis, HistoryEventCodeEnum.Reassign, wi.activityInstanceId, wi.name + ": " + newAssignee);
	}

	/**
	 * The node's timer: type 0 fires the number of seconds after now that its attribute holds,
	 * other types at the time (ms since 1970) it holds. false if there is no timer.
	 */
	private boolean schedule(ProcessInstanceStruct pis, ActivityInstanceStruct ai, ActivityTimerDefinitionStruct td, boolean due) throws Exception
	{
		if (td == null)
			return false;
		// The timer data holds lines for the type, the attribute name and the action set. The two
		// appended line breaks make sure p always has three entries.
		String[] p = (td.timerData + "\n\n").split("\n", 3);
		String v = Scripts.value(pis.udas, p[1].trim());
		if (v == null)
			throw fail(10610, td.label, p[1]);
		// A value that is not a number throws, and run reports that as a failed call.
		double t = Double.parseDouble(v.trim());
		TimedEvent te = new TimedEvent();
		te.processInstanceId = pis.processInstanceId;
		te.activityInstanceId = ai.activityInstanceId;
		te.eventType = due ? 1 : 0;
		// Example: type 0 with the value 90 fires at now + 90000 ms. Any other type uses the value
		// itself as the time in ms.
		te.fireTime = p[0].trim().equals("0") ? System.currentTimeMillis() + (long)(t * 1000) : (long)t;
		// The callback runs on a new engine for the same user, so it gets its own run, connection
		// and loaded table.
		te.action = () -> new ProcessEngine(svcs, user).fired(te, p[2]);
		// The id is kept so that fired can recognise a stale timer and end can cancel it.
		ai.timerId = svcs.te.addTimedEvent(te);
		ai.dueDate = due ? te.fireTime : ai.dueDate;
		return true;
	}

	/** A delay ends its node; a due date runs its action set. A timer its node no longer waits for is dropped. */
	private void fired(TimedEvent te, String actionSet)
	{
		try {
			run(() -> {
				ProcessInstanceStruct pis = load(te.processInstanceId);
				ActivityInstanceStruct ai = ai(pis, te.activityInstanceId);
				// A timer is stale when the instance is no longer running, the node instance is
				// gone, or the node now holds another timer id.
				if (pis.state != ProcessInstanceStatesEnum.Running.value() || ai == null || ai.timerId != te.id)
					return null;
				// Cleared so that a later end does not try to remove the timer that has just
				// fired.
				ai.timerId = 0;
				ActivityDefinitionStruct ad = node(pis, ai.activityDefinitionId);
				history(pis, HistoryEventCodeEnum.Timer, ai.activityInstanceId, ad.label);
				// A due date runs its action set and leaves the node active. A delay completes the
				// node.
				if (te.eventType == 1)
					Scripts.runActions(actionSet, pis.udas);
				else
					complete(pis, ad, ai, null);
				return null;
			});
		} catch (ServerOperationFailed e) {
			dLog.prn(0, "fired: " + e.getMessage());
		}
	}

	/** The node stops (state 8 done, 10 deactivated): its timer goes, its work items are done (12). */
	private void end(ProcessInstanceStruct pis, ActivityInstanceStruct ai, int state)
	{
		ai.state = state;
		if (ai.timerId != 0)
			svcs.te.removeTimedEvent(ai.timerId);
		ai.timerId = 0;
		// Every item of the activity is marked done, including items that already were.
		for (int i = 0; i < pis.workItems.length; i++)
			if (pis.workItems[i].activityInstanceId == ai.activityInstanceId)
				pis.workItems[i].state = 12;
	}

	/**
	 * The node is done; the process goes on along its arrows: a conditional node's first arrow
	 * whose condition holds (else its arrow without condition), otherwise every arrow labelled
	 * with the choice or not labelled (all arrows when choice is null).
	 */
	private void complete(ProcessInstanceStruct pis, ActivityDefinitionStruct ad, ActivityInstanceStruct ai, String choice) throws Exception
	{
		// The node ends before its successors are reached, so a loop back to it re-enters a
		// finished node.
		end(pis, ai, 8);
		history(pis, HistoryEventCodeEnum.Complete, ai.activityInstanceId, ad.label);
		ArrowDefinitionStruct[] arrows = def(pis.processDefinitionId).arrowDefinitions;
		Vector next = new Vector();
		ArrowDefinitionStruct other = null;
		for (int i = 0; i < arrows.length; i++) {
			ArrowDefinitionStruct a = arrows[i];
			if (a.srcActivityDefinitionId != ad.activityDefinitionId)
				continue;
			if (ad.activityTypeId != 5) {
				// Example: arrows labelled yes, no and "" with the choice no lead along no and "".
				if (choice == null || a.label.length() == 0 || a.label.equals(choice))
					next.addElement(a);
			} else if (a.serverScript.trim().length() == 0) {
				other = a;
			} else if (next.isEmpty() && Scripts.test(a.serverScript, pis.udas, ad.label + " -> " + a.label)) {
				next.addElement(a);
			}
		}
		if (ad.activityTypeId == 5 && next.isEmpty()) {
			if (other == null)
				throw fail(10611, ad.label, null);
			next.addElement(other);
		}
		// Arrivals happen in arrow order, and each one may run deep into later nodes or close the
		// instance.
		for (int i = 0; i < next.size(); i++)
			arrive(pis, ((ArrowDefinitionStruct)next.elementAt(i)).targetActivityDefinitionId);
	}

	/** Closes the instance; a sub-process hands on its parent's waiting node. */
	private void close(ProcessInstanceStruct pis, int state) throws Exception
	{
		ProcessDefinitionStruct pds = def(pis.processDefinitionId);
		Scripts.eval(pds.commitScript, pis.udas, pds.label + " commit");
		Scripts.runActions(pds.commitJavaActionSet, pis.udas);
		for (int i = 0; i < pis.activityInstances.length; i++)
			end(pis, pis.activityInstances[i], pis.activityInstances[i].state == 3 || pis.activityInstances[i].state == 4 ? 10 : pis.activityInstances[i].state);
		pis.state = state;
		history(pis, HistoryEventCodeEnum.Exit, 0, pis.title);
		// A top-level or chained instance has no parent to hand on to.
		if (pis.parentProcessInstanceId == 0)
			return;
		ProcessInstanceStruct parent = load(pis.parentProcessInstanceId);
		ActivityInstanceStruct pai = ai(parent, pis.parentActivityInstanceId);
		// Only a running parent whose node still waits for this very instance is completed, so a
		// deactivated or re-entered node is left alone. The parent goes into loaded and is stored
		// at commit.
		if (parent.state == ProcessInstanceStatesEnum.Running.value() && pai != null && pai.state == 4 && pai.linkedProcessInstanceId == pis.processInstanceId)
			complete(parent, node(parent, pai.activityDefinitionId), pai, null);
	}

	private void history(ProcessInstanceStruct pis, HistoryEventCodeEnum ev, long activityInstanceId, String detail) throws Exception
	{
		HistoryStruct hs = new HistoryStruct();
		hs.processInstanceId = pis.processInstanceId;
		hs.eventCode = ev.value();
		hs.timestamp = System.currentTimeMillis();
		hs.isHandled = 1;
		hs.activityInstanceId = activityInstanceId;
		hs.userName = user;
		hs.detail = detail;
		// History rows are written at once on the call's connection, inside its transaction,
		// rather than through loaded.
		conn.createHistory(hs);
	}

	private static void removeUda(ProcessInstanceStruct pis, String name)
	{
		Vector v = new Vector(Arrays.asList(pis.udas));
		// Removes every attribute of that name; with none, the array keeps its content.
		v.removeIf(u -> ((DataSetElementStruct)u).name.equals(name));
		pis.udas = (DataSetElementStruct[])v.toArray(new DataSetElementStruct[v.size()]);
	}

	private static Object[] append(Object[] a, Object e)
	{
		// Arrays.copyOf keeps the array's runtime type, so callers can cast the result back, for
		// example to WorkItemStruct[].
		Object[] r = Arrays.copyOf(a, a.length + 1);
		r[a.length] = e;
		return r;
	}
}

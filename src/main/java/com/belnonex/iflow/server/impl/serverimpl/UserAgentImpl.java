/*
 * Serves one logged-in user: each call either goes to the database through SrvrUtils.withDb, goes
 * to a fresh ProcessEngine acting as this user, or touches the file store under DMSRoot. Lists
 * take two paths. rows() builds each row as a Hashtable of text values. openListCompositeFilter
 * then filters and sorts those rows, freezes them into an ElementList and registers it in lists
 * under a new id. getNextN reads that list in batches and drops it once a call returns nothing.
 * openList hands back an unregistered ElementList directly.
 */
package com.belnonex.iflow.server.impl.serverimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetElementStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.MappingIdAllocator;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionVersionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.intf.DbConnection;
import com.belnonex.iflow.server.dataobjects.FilterEnum;
import com.belnonex.iflow.server.dataobjects.HistoryEventCodeEnum;
import com.belnonex.iflow.server.dataobjects.IteratorElement;
import com.belnonex.iflow.server.dataobjects.OrderByElement;
import com.belnonex.iflow.server.dataobjects.ProcessDefinitionStatesEnum;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceStatesEnum;
import com.belnonex.iflow.server.dataobjects.SelectElement;
import com.belnonex.iflow.server.dataobjects.TWFElementTypeEnum;
import com.belnonex.iflow.server.dataobjects.UdaOrderByElement;
import com.belnonex.iflow.server.dataobjects.UdaSelectElement;
import com.belnonex.iflow.server.dataobjects.WorkItemStruct;
import com.belnonex.iflow.server.impl.TransportFactory;
import com.belnonex.iflow.server.impl.common.ServerEnvServices;
import com.belnonex.iflow.server.impl.common.SrvrUtils;
import com.belnonex.iflow.server.impl.enactment.ProcessEngine;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationFilterExpression;
import com.belnonex.iflow.server.intf.TWFElementIterator;
import com.belnonex.iflow.server.intf.TWFProcessDefinition;
import com.belnonex.iflow.server.intf.UserAgent;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The agent of a logged-in user, exported over RMI at login. Its client context is
 * "clientId:userName". Lists are built from the stored definitions and instances, filtered and
 * sorted here, and read by the client in batches.
 */
public class UserAgentImpl implements UserAgent
{
	/**
	 * Apart from deleteProcessDefinition, which passes its argument on, the methods here ignore
	 * the clientContext a client sends; they act as this agent's user and context.
	 */
	protected String _clientContext;
	protected String userName;
	protected ServerEnvServices svcs;
	protected DebugLog dLog;
	protected long clientId;
	/**
	 * Open lists keyed by Long id; openListCompositeFilter adds them and getNextN removes a list
	 * once it is exhausted. Ids come from lastListId, so the first list is 1.
	 */
	private Hashtable lists = new Hashtable();
	private long lastListId = 0;

	/** The fields of a definition row and of an instance row; id and label come first. */
	static final String[] PD_FIELDS = { "processDefinitionId", "label", "state", "owner", "majorVersion", "minorVersion" };
	/**
	 * The names are public fields of the row's struct, read reflectively by row(); they double as
	 * the keys of each row and as the field names of the list elements.
	 */
	static final String[] PI_FIELDS = { "processInstanceId", "label", "processDefinitionId", "state", "createdTime" };
	static final String[] WI_FIELDS = { "workItemId", "label", "state" };
	/**
	 * Only these three states count as closed; every state in ACTIVE, including Suspended,
	 * Aborting and Error, counts as still running.
	 */
	static final int[] CLOSED = { ProcessInstanceStatesEnum.Completed.value(), ProcessInstanceStatesEnum.Aborted.value(),
		ProcessInstanceStatesEnum.Terminated.value() };
	static final int[] ACTIVE = { ProcessInstanceStatesEnum.NotStarted.value(), ProcessInstanceStatesEnum.Running.value(),
		ProcessInstanceStatesEnum.Suspended.value(), ProcessInstanceStatesEnum.Active.value(), ProcessInstanceStatesEnum.Inactive.value(),
		ProcessInstanceStatesEnum.Waiting.value(), ProcessInstanceStatesEnum.Locked.value(), ProcessInstanceStatesEnum.Aborting.value(),
		ProcessInstanceStatesEnum.Error.value() };

	/** The password has been checked by the login. */
	public UserAgentImpl(String name, String password, ServerEnvServices svcs, long clientId)
	{
		this.userName = name;
		this.svcs = svcs;
		this.clientId = clientId;
		this._clientContext = SrvrUtils.makeContext(clientId, name);
		dLog = new DebugLog("UserAgentImpl");
	}

	public UserAgentImpl() {}

	public long getClientId()
	{
		return clientId;
	}

	public String getUserName()
	{
		return userName;
	}

	/** Drops the agent from the logged-in agents and from RMI; its client's stub stops working. */
	public void logout() throws ServerOperationFailed
	{
		// Removing the client from the logged-in agents comes before unexporting, so the agent is
		// dropped even if RMI no longer knows it.
		if (DebugLog.TRACE_INF) dLog.prn("logout(" + userName + ")");
		svcs.au.removeClient(clientId);
		try {
			// Forced unexport: calls still running on this agent are not waited for. A second
			// logout lands in the catch below and is only logged.
			UnicastRemoteObject.unexportObject(this, true);
		} catch (NoSuchObjectException e) {
			dLog.prn(1, "logout: " + e);
		}
	}

	/** A setting of the server, "" when it is not set. */
	public String getServerOption(String name)
	{
		// The value is trimmed, so a setting written with trailing blanks still matches.
		return svcs.settings.getProperty(name, "").trim();
	}

	/**
	 * Stores the definition under fresh ids, owned by this user unless it names an owner, as
	 * version 1.0 unless it carries one. The first definition of a name starts its version record.
	 */
	public long createProcessDefinition(ProcessDefinitionStruct pds, String clientContext) throws ServerOperationFailed
	{
		if (DebugLog.TRACE_INF) dLog.prn("createProcessDefinition(" + pds.label + ")");
		final ObjectIDFactory ids = svcs.getObjectIDFactory();
		try {
			// Every id inside the definition is mapped to a fresh number from the definition
			// sequence; any failure of the mapping surfaces as 10033.
			pds.changeDefinitionIds(new MappingIdAllocator(old -> ids.getDBObjectID(DbObjectTypeEnum.ProcessDefinition)));
		} catch (Exception e) {
			throw new ServerOperationFailed(10033, e);
		}
		if (pds.majorVersion == 0)
			pds.majorVersion = 1;
		// An empty owner is treated like a missing one: the definition is owned by the calling
		// user.
		TransportFactory.createProcessDefinition(pds, pds.state, _clientContext, (int)pds.flags,
			pds.owner == null || pds.owner.length() == 0 ? userName : pds.owner);
		// Error 10002 from the lookup means no version record has this label yet, so one is
		// created pointing at this definition. Any other error is passed on. When a record already
		// exists, this method leaves it unchanged.
		SrvrUtils.withDb(c -> {
			try {
				c.getProcessDefinitionVersionStruct(pds.label);
			} catch (DbOperationFailed e) {
				if (e.getErrorCode() != 10002)
					throw e;
				ProcessDefinitionVersionStruct v = new ProcessDefinitionVersionStruct();
				v.latestProcessDefinitionId = pds.processDefinitionId;
				v.latestMajorVersion = pds.majorVersion;
				v.latestMinorVersion = pds.minorVersion;
				c.createProcessDefinitionVersion(v, pds.label);
			}
			return null;
		});
		return pds.processDefinitionId;
	}

	public ProcessDefinitionStruct getProcessDefinition(long procDefId, String clientContext) throws ServerOperationFailed
	{
		return ((TWFProcessDefinition)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessDefinitionElement, procDefId, this)).getAllDetails(_clientContext);
	}

	/**
	 * Replaces the stored definition's content by pds, keeping its id, version, state, owner and
	 * creation time. Parts the stored definition has keep their ids (instances point at them);
	 * the others get fresh ids.
	 */
	public void updateProcessDefinition(ProcessDefinitionStruct pds, String clientContext) throws ServerOperationFailed
	{
		if (DebugLog.TRACE_INF) dLog.prn("updateProcessDefinition(" + pds.processDefinitionId + ")");
		SrvrUtils.withDb(c -> {
			ProcessDefinitionStruct old = c.getProcessDefinition(pds.processDefinitionId);
			Hashtable known = new Hashtable();
			// The identity mapping leaves old unchanged; it only walks its ids to record them in
			// known.
			old.changeDefinitionIds(id -> { known.put(Long.valueOf(id), ""); return id; });
			// Ids in pds that the stored definition already has are kept; any other gets a new id
			// on the same connection. For example, stored ids {5, 6} and incoming {5, 99} give 5
			// and a fresh id in place of 99.
			pds.changeDefinitionIds(new MappingIdAllocator(id -> known.containsKey(Long.valueOf(id)) ? id
				: c.getNewId(DbObjectTypeEnum.ProcessDefinition)));
			// Version, state, owner and creation time come from the stored row, so a client cannot
			// change them through an update.
			pds.majorVersion = old.majorVersion;
			pds.minorVersion = old.minorVersion;
			pds.parentVersion = old.parentVersion;
			pds.versionComment = old.versionComment;
			pds.state = old.state;
			pds.owner = old.owner;
			pds.creationTime = old.creationTime;
			c.updateProcessDefinition(pds);
			return null;
		});
	}

	/** The rules of AdminUserAgentImpl.deleteProcessDefinition, which overrides this for an admin. */
	public void deleteProcessDefinition(long procDefId, String clientContext) throws RemoteException, ServerOperationFailed
	{
		// A temporary admin agent for this user does the work. It gets no password, and the client
		// context is passed on unchanged.
		new AdminUserAgentImpl(userName, null, svcs, clientId).deleteProcessDefinition(procDefId, clientContext);
	}

	public void setProcDefState(long procDefId, int state) throws ServerOperationFailed
	{
		if (DebugLog.TRACE_INF) dLog.prn("setProcDefState(" + procDefId + ", " + state + ")");
		SrvrUtils.withDb(c -> {
			ProcessDefinitionStruct pds = c.getProcessDefinition(procDefId);
			// one published version per template: publishing obsoletes the one published before
			long[] ids = state == ProcessDefinitionStatesEnum.Published.value() ? c.getProcessDefinitionIds() : new long[0];
			for (int i = 0; i < ids.length; i++) {
				ProcessDefinitionStruct other = c.getProcessDefinition(ids[i]);
				// Only definitions with the same label that are themselves published are
				// obsoleted; the one being published is skipped by id.
				if (ids[i] != procDefId && other.label.equals(pds.label) && other.state == state) {
					other.state = ProcessDefinitionStatesEnum.Obsoleted.value();
					c.updateProcessDefinition(other);
				}
			}
			pds.state = state;
			c.updateProcessDefinition(pds);
			return null;
		});
	}

	/** Deletes the instance with its history and drops it from the element cache. */
	public void deleteProcessInstance(long procInstId, ProcessInstanceStruct pis, String clientContext) throws ServerOperationFailed
	{
		if (DebugLog.TRACE_INF) dLog.prn("deleteProcessInstance(" + pis.label + "(" + procInstId + "))");
		// The cache entry is removed only after the database delete succeeds; a failed delete
		// throws first and leaves the cache as it was.
		SrvrUtils.withDb(c -> { c.deleteProcessInstance(procInstId); return null; });
		svcs.lc.removeTWFElement(TWFElementTypeEnum.ProcessInstanceElement, procInstId);
	}

	public int getActiveProcessesCount(long procDefId, DbConnection dbConn) throws DbOperationFailed
	{
		// Takes the caller's connection so the count can run inside a withDb the caller already
		// holds.
		return dbConn.getProcessInstanceIds(procDefId, ACTIVE).length;
	}

	/** The definition's closed instances; with a range {from, to}, only those whose Exit falls in it. */
	public long[] getClosedProcessIds(long procDefId, Date[] completedRange, DbConnection dbConn) throws DbOperationFailed
	{
		// Without a range, every closed instance of the definition is returned.
		long[] ids = dbConn.getProcessInstanceIds(procDefId, CLOSED);
		if (completedRange == null)
			return ids;
		Vector in = new Vector();
		for (int i = 0; i < ids.length; i++) {
			// Both ends of the range are inclusive: with a range of 1000 to 2000 ms, an Exit
			// stamped 2000 is kept. The break records an instance only once, even when it has
			// several Exit events.
			HistoryStruct[] hs = dbConn.getProcessHistory(ids[i]);
			for (int j = 0; j < hs.length; j++)
				if (hs[j].eventCode == HistoryEventCodeEnum.Exit.value() && hs[j].timestamp >= completedRange[0].getTime()
					&& hs[j].timestamp <= completedRange[1].getTime()) {
					in.addElement(Long.valueOf(ids[i]));
					break;
				}
		}
		long[] res = new long[in.size()];
		for (int i = 0; i < res.length; i++)
			res[i] = ((Long)in.elementAt(i)).longValue();
		return res;
	}

	/** The rows of a list, unfiltered and unsorted; from and to bound the date-range filter. */
	public TWFElementIterator openList(FilterEnum filterId, Date from, Date to) throws ServerOperationFailed
	{
		// The iterator is returned directly and never registered in lists, so getNextN cannot
		// reach it by id.
		return new ElementList(rows(filterId, from, to), fields(filterId));
	}

	public long openListCompositeFilter(FilterEnum filterId, SelectElement[] listFieldFilters, UdaSelectElement[] udaFilters,
		OrderByElement[] listFieldSortOrder, UdaOrderByElement[] udaSortOrder, String clientContext) throws RemoteException, ServerOperationFailed
	{
		if (DebugLog.TRACE_INF) dLog.prn("openListCompositeFilter(" + filterId + ")");
		// Filters come without a date range, so the date-range filter here keeps no closed
		// instance.
		Vector rows = rows(filterId, null, null);
		// Walking backwards lets removeElementAt drop a row without shifting rows still to be
		// visited.
		for (int r = rows.size() - 1; r >= 0; r--) {
			Hashtable row = (Hashtable)rows.elementAt(r);
			boolean keep = true;
			for (int i = 0; listFieldFilters != null && i < listFieldFilters.length; i++)
				keep &= String.valueOf(listFieldFilters[i].value).equals(row.get(listFieldFilters[i].fieldName));
			for (int i = 0; udaFilters != null && i < udaFilters.length; i++)
				keep &= String.valueOf(udaFilters[i].value).equals(row.get("uda:" + udaFilters[i].udaName));
			if (!keep)
				rows.removeElementAt(r);
		}
		// List-field keys all come before attribute keys, so an attribute sort only breaks ties
		// left by every list-field key.
		Vector keys = new Vector();
		for (int i = 0; listFieldSortOrder != null && i < listFieldSortOrder.length; i++)
			keys.addElement(new Object[] { listFieldSortOrder[i].fieldName, Boolean.valueOf(listFieldSortOrder[i].ascending) });
		for (int i = 0; udaSortOrder != null && i < udaSortOrder.length; i++)
			keys.addElement(new Object[] { "uda:" + udaSortOrder[i].udaName, Boolean.valueOf(udaSortOrder[i].ascending) });
		// Vector.sort is stable, so with no keys, or where all keys tie, rows keep the order
		// rows() produced.
		rows.sort((a, b) -> {
			for (int i = 0; i < keys.size(); i++) {
				Object[] k = (Object[])keys.elementAt(i);
				int d = compare((String)((Hashtable)a).get(k[0]), (String)((Hashtable)b).get(k[0]));
				if (d != 0)
					return ((Boolean)k[1]).booleanValue() ? d : -d;
			}
			return 0;
		});
		// Incrementing and storing under one lock gives each concurrent open its own id.
		synchronized (lists) {
			lists.put(Long.valueOf(++lastListId), new ElementList(rows, fields(filterId)));
			return lastListId;
		}
	}

	/** Fails with 10904 for a list that is not open; the list closes at its end. */
	public IteratorElement[] getNextN(long listId, long n) throws ServerOperationFailed
	{
		TWFElementIterator it = (TWFElementIterator)lists.get(Long.valueOf(listId));
		if (it == null) {
			ServerOperationFailed sof = new ServerOperationFailed(10904);
			sof.setParam(0, listId);
			throw sof;
		}
		// Each call moves the list's position forward. A list of 5 read two at a time gives 2, 2
		// and 1 rows, and then an empty batch, which removes it.
		IteratorElement[] elems = it.getNextN(n);
		if (elems.length == 0)
			lists.remove(Long.valueOf(listId));
		return elems;
	}

	public long registerObserver(Remote observer, NotificationFilterExpression[] filters)
	{
		if (DebugLog.TRACE_INF) dLog.prn("registerObserver(" + userName + ")");
		return svcs.nm.addObserver(observer, filters);
	}

	/** The enactment engine for one call of this user. */
	protected ProcessEngine engine()
	{
		// A new engine per call; no engine state is carried from one call of this agent to the
		// next.
		return new ProcessEngine(svcs, userName);
	}

	public ProcessInstanceStruct createProcessInstance(long procDefId, String clientContext) throws ServerOperationFailed
	{
		return engine().createProcessInstance(procDefId);
	}

	public void startProcessInstance(long procInstId, String clientContext) throws ServerOperationFailed
	{
		engine().startProcessInstance(procInstId);
	}

	public ProcessInstanceStruct getProcessInstance(long procInstId, String clientContext) throws ServerOperationFailed
	{
		return engine().getProcessInstance(procInstId);
	}

	public ActivityInstanceStruct[] getActivityInstances(long procInstId, String clientContext) throws ServerOperationFailed
	{
		// Activity instances, attributes and attachments are each read from one full fetch of the
		// instance.
		return engine().getProcessInstance(procInstId).activityInstances;
	}

	public HistoryStruct[] getProcessHistory(long procInstId, String clientContext) throws ServerOperationFailed
	{
		return engine().getProcessHistory(procInstId);
	}

	public DataSetElementStruct[] getProcessAttributes(long procInstId, String clientContext) throws ServerOperationFailed
	{
		return engine().getProcessInstance(procInstId).udas;
	}

	public void setProcessAttribute(long procInstId, DataSetElementStruct uda, String clientContext) throws ServerOperationFailed
	{
		engine().setProcessAttribute(procInstId, uda);
	}

	public void removeProcessAttribute(long procInstId, String name, String clientContext) throws ServerOperationFailed
	{
		engine().removeProcessAttribute(procInstId, name);
	}

	public NameValueStruct[] getAttachments(long procInstId, String clientContext) throws ServerOperationFailed
	{
		return engine().getProcessInstance(procInstId).attachments;
	}

	public void addAttachment(long procInstId, NameValueStruct attachment, String clientContext) throws ServerOperationFailed
	{
		engine().addAttachment(procInstId, attachment);
	}

	public WorkItemStruct getWorkItem(long workItemId, String clientContext) throws ServerOperationFailed
	{
		return engine().getWorkItem(workItemId);
	}

	public void acceptWorkItem(long workItemId, String clientContext) throws ServerOperationFailed
	{
		engine().acceptWorkItem(workItemId);
	}

	public void declineWorkItem(long workItemId, String clientContext) throws ServerOperationFailed
	{
		engine().declineWorkItem(workItemId);
	}

	public void reassignWorkItem(long workItemId, String[] users, String clientContext) throws ServerOperationFailed
	{
		engine().reassignWorkItem(workItemId, users);
	}

	public void completeWorkItem(long workItemId, String choice, String clientContext) throws ServerOperationFailed
	{
		engine().completeWorkItem(workItemId, choice);
	}

	public long startSubProcess(long workItemId, String planName, String clientContext) throws ServerOperationFailed
	{
		return engine().startSubProcess(workItemId, planName);
	}

	public void setNodeState(long procInstId, long activityDefinitionId, int command, String clientContext) throws ServerOperationFailed
	{
		engine().setNodeState(procInstId, activityDefinitionId, command);
	}

	public byte[] getDocument(String path, String clientContext) throws ServerOperationFailed
	{
		try {
			// Read and write errors both become 10620, carrying the exception text.
			return Files.readAllBytes(dmsFile(path).toPath());
		} catch (IOException e) {
			throw new ServerOperationFailed(10620, e.toString());
		}
	}

	public void putDocument(String path, byte[] content, String clientContext) throws ServerOperationFailed
	{
		try {
			File f = dmsFile(path);
			// Any missing folders under the root are created first; Files.write then creates the
			// file or overwrites an existing one.
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), content);
		} catch (IOException e) {
			throw new ServerOperationFailed(10620, e.toString());
		}
	}

	/**
	 * The file of path; it must lie inside a folder of the server option DMSRoot (10621). A relative
	 * path outside them names a file in the first DMSRoot folder.
	 */
	private File dmsFile(String path) throws IOException, ServerOperationFailed
	{
		// Canonicalising resolves ".." and links before the containment test. A relative path is
		// first taken against the working directory.
		File f = new File(path).getCanonicalFile(), first = null;
		StringTokenizer roots = new StringTokenizer(getServerOption("DMSRoot"), ",");
		while (roots.hasMoreTokens()) {
			File root = new File(roots.nextToken().trim()).getCanonicalFile();
			first = first == null ? root : first;
			// The separator suffix means the root itself, or a sibling such as /srv/dms2 for root
			// /srv/dms, does not count as inside.
			if (f.getPath().startsWith(root.getPath() + File.separator))
				return f;
		}
		// Retries once under the first root. The retried path is absolute because the root is
		// canonical, so there is no further recursion. With DMSRoot "/srv/dms", "a/b.txt" becomes
		// /srv/dms/a/b.txt, while "../x" resolves to /srv/x and fails. An empty DMSRoot leaves
		// first null, so every path fails.
		if (first != null && !new File(path).isAbsolute())
			return dmsFile(new File(first, path).getPath());
		ServerOperationFailed sof = new ServerOperationFailed(10621);
		sof.setParam(0, path);
		throw sof;
	}

	public String[] getUsers(String clientContext)
	{
		// The boolean chooses the kind of directory entry: false here for users, true in getGroups
		// for groups.
		return svcs.dirSession.getNames(false);
	}

	public String[] getGroups(String clientContext)
	{
		return svcs.dirSession.getNames(true);
	}

	public String[] getGroupMembers(String group, String clientContext)
	{
		return svcs.dirSession.getGroupMembers(group);
	}

	private static String[] fields(FilterEnum filterId)
	{
		// Any filter other than these two uses the instance fields.
		return filterId == FilterEnum.AllProcessDefinitions ? PD_FIELDS : filterId == FilterEnum.MyWorkItems ? WI_FIELDS : PI_FIELDS;
	}

	/**
	 * Definitions, the user's open work items (30), or the instances of the filter: the user's own
	 * lists (8, 9) hold the instances of the definitions this user owns or that this user started.
	 */
	private Vector rows(FilterEnum f, Date from, Date to) throws ServerOperationFailed
	{
		if (f == FilterEnum.MyWorkItems) {
			Vector rows = new Vector();
			// Work-item rows come from the engine, not straight from the database, and carry no
			// attribute entries.
			WorkItemStruct[] wis = engine().getWorkItems();
			for (int i = 0; i < wis.length; i++) {
				Hashtable row = new Hashtable();
				row.put(WI_FIELDS[0], String.valueOf(wis[i].workItemId));
				row.put(WI_FIELDS[1], wis[i].name);
				row.put(WI_FIELDS[2], String.valueOf(wis[i].state));
				rows.addElement(row);
			}
			return rows;
		}
		return SrvrUtils.withDb(c -> {
			Vector rows = new Vector();
			long[] defIds = c.getProcessDefinitionIds();
			for (int d = 0; d < defIds.length; d++) {
				ProcessDefinitionStruct pds = c.getProcessDefinition(defIds[d]);
				if (f == FilterEnum.AllProcessDefinitions) {
					rows.addElement(row(pds, PD_FIELDS, pds));
					continue;
				}
				// Only the two active filters read ACTIVE instances; every other filter reads
				// closed ones, with a date range only for AllClosedProcessesForDateRange.
				long[] ids = f == FilterEnum.MyActiveProcesses || f == FilterEnum.AllActiveProcesses ? c.getProcessInstanceIds(defIds[d], ACTIVE)
					: getClosedProcessIds(defIds[d], f == FilterEnum.AllClosedProcessesForDateRange ? new Date[] { from, to } : null, c);
				for (int i = 0; i < ids.length; i++) {
					ProcessInstanceStruct pis = c.getProcessInstance(ids[i]);
					// && binds tighter than ||: for other filters every instance is kept, while
					// for the two "My" filters the user must own the definition or have started
					// the instance.
					if (f != FilterEnum.MyActiveProcesses && f != FilterEnum.MyClosedProcesses || userName.equals(pds.owner) || userName.equals(pis.initiator))
						rows.addElement(row(pis, PI_FIELDS, pds));
				}
			}
			return rows;
		});
	}

	/** A row's fields as text; its user-defined attributes ("uda:" + name) are the definition's data set values. */
	private static Hashtable row(Object struct, String[] fields, ProcessDefinitionStruct pds) throws Exception
	{
		Hashtable row = new Hashtable();
		for (int i = 0; i < fields.length; i++)
			row.put(fields[i], String.valueOf(struct.getClass().getField(fields[i]).get(struct)));
		DataSetElementStruct[] udas = pds.dataset.elements;
		for (int i = 0; i < udas.length; i++)
			row.put("uda:" + udas[i].name, udas[i].value);
		return row;
	}

	/** Numbers compare as numbers, other text as text; a missing value comes first. */
	private static int compare(String a, String b)
	{
		// Two missing values are equal; a missing value sorts before any present one.
		if (a == null || b == null)
			return a == b ? 0 : a == null ? -1 : 1;
		try {
			// Only when both values parse as longs do they compare as numbers; "9" against "x"
			// falls back to text order.
			return Long.compare(Long.parseLong(a), Long.parseLong(b));
		} catch (NumberFormatException e) {
			return a.compareTo(b);
		}
	}

	/** An opened list: its rows as IteratorElements with the given fields. */
	static class ElementList implements TWFElementIterator
	{
		private IteratorElement[] elems;
		private int pos = 0;

		ElementList(Vector rows, String[] fields)
		{
			elems = new IteratorElement[rows.size()];
			for (int r = 0; r < elems.length; r++) {
				Hashtable row = (Hashtable)rows.elementAt(r);
				elems[r] = new IteratorElement();
				// Each element carries the fields in the order given. A field the row lacks gets a
				// null value.
				elems[r].values = new IteratorElement.Field[fields.length];
				for (int i = 0; i < fields.length; i++)
					elems[r].values[i] = new IteratorElement.Field(fields[i], (String)row.get(fields[i]));
			}
		}

		public synchronized IteratorElement[] getNextN(long n)
		{
			// k never exceeds what is left, so pos stays within the array; once it reaches the
			// end, every call returns an empty array.
			int k = (int)Math.min(n, elems.length - pos);
			IteratorElement[] res = new IteratorElement[k];
			System.arraycopy(elems, pos, res, 0, k);
			pos += k;
			return res;
		}
	}
}

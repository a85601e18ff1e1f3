/*
 * Implements every database call the same way. Each public method wraps its SQL in a Work lambda
 * and passes it to run, which logs failures and turns them into DbOperationFailed. Writes go
 * through exec, which fails with 10002 when no row is touched. Single reads go through one, which
 * fails with 10002 when no row is found, and lists come from query. Structs are Java-serialized by
 * toBytes into the STRUCT column and restored by fromBytes, while archives are stored as XML text.
 * Transaction state is the JDBC auto-commit flag: beginTransaction clears it, commit and rollback
 * set it again, and reset rolls back anything left open.
 */
package com.belnonex.iflow.dbadapter.jdbc;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ArchivedProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArchivedProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionVersionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.intf.DbConnection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Vector;

/**
 * DbConnection over one JDBC connection to the tables of schema.sql. Structs are stored serialized
 * in STRUCT columns beside copies of the fields that queries use.
 */
public class JdbcDbConnection implements DbConnection
{
	/**
	 * Static, so one log is shared by all connections.
	 */
	private static DebugLog dLog = new DebugLog("JdbcDbConnection");

	/**
	 * Used for every statement of this object.
	 */
	private Connection conn;

	/** One database operation; run() turns its failures into DbOperationFailed. */
	private interface Work
	{
		/**
		 * Any exception may escape, including SQLException and serialization errors, because run
		 * catches them all.
		 */
		Object run() throws Exception;
	}

	/**
	 * Package-private, so connections are made within this package, as JdbcDbAdapter does.
	 */
	JdbcDbConnection(Connection conn)
	{
		this.conn = conn;
	}

	public void beginTransaction() throws DbOperationFailed
	{
		// With auto-commit off, every later statement joins one transaction until commit or
		// rollback.
		run("beginTransaction", () -> { conn.setAutoCommit(false); return null; });
	}

	public void commitTransaction() throws DbOperationFailed
	{
		// Auto-commit is set again only after commit succeeds. If commit throws, the transaction
		// stays open until rollbackTransaction or reset.
		run("commitTransaction", () -> { conn.commit(); conn.setAutoCommit(true); return null; });
	}

	public void rollbackTransaction() throws DbOperationFailed
	{
		run("rollbackTransaction", () -> { conn.rollback(); conn.setAutoCommit(true); return null; });
	}

	/** Rolls back a transaction left open, before the connection is used again. */
	void reset() throws DbOperationFailed
	{
		// Auto-commit off means a transaction is still open, so it is rolled back. An idle
		// connection thus never carries uncommitted changes to its next user.
		run("reset", () -> { if (!conn.getAutoCommit()) { conn.rollback(); conn.setAutoCommit(true); } return null; });
	}

	public long getNewId(DbObjectTypeEnum type) throws DbOperationFailed
	{
		// The sequence name comes from the enum, never from a caller's text.
		return ((Number) run("getNewId", () -> one(type, "SELECT NEXT VALUE FOR ID_" + type.name())[0])).longValue();
	}

	/**
	 * Inserts the row; a duplicate ID throws from the driver and becomes 10001.
	 */
	public void createProcessDefinition(ProcessDefinitionStruct pds) throws DbOperationFailed
	{
		run("createProcessDefinition", () -> exec("ProcessDefinition", pds.processDefinitionId,
			"INSERT INTO PROC_DEF (LABEL, MAJOR_VERSION, MINOR_VERSION, STATE, OWNER, CREATION_TIME, STRUCT, ID) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", defRow(pds)));
	}

	public void updateProcessDefinition(ProcessDefinitionStruct pds) throws DbOperationFailed
	{
		// An id with no row touches nothing and fails with 10002, for example "ProcessDefinition
		// 7".
		run("updateProcessDefinition", () -> exec("ProcessDefinition", pds.processDefinitionId,
			"UPDATE PROC_DEF SET LABEL = ?, MAJOR_VERSION = ?, MINOR_VERSION = ?, STATE = ?, OWNER = ?, CREATION_TIME = ?, STRUCT = ? WHERE ID = ?", defRow(pds)));
	}

	private static Object[] defRow(ProcessDefinitionStruct pds) throws Exception
	{
		// ID comes last, so the same array fills both the INSERT and the UPDATE ... WHERE ID = ?.
		// The columns copy fields that are also inside the serialized STRUCT.
		return new Object[] {pds.label, pds.majorVersion, pds.minorVersion, pds.state, pds.owner, pds.creationTime, toBytes(pds), pds.processDefinitionId};
	}

	public ProcessDefinitionStruct getProcessDefinition(long procDefId) throws DbOperationFailed
	{
		return (ProcessDefinitionStruct) run("getProcessDefinition", () ->
			fromBytes(one("ProcessDefinition " + procDefId, "SELECT STRUCT FROM PROC_DEF WHERE ID = ?", procDefId)[0]));
	}

	public ProcessDefinitionStruct getProcessDefinitionForVersion(String name, int majorVersion, int minorVersion) throws DbOperationFailed
	{
		// When several rows share label and version, ORDER BY ID makes one() return the lowest id.
		// The message of a missing row reads like "Order 1.2".
		return (ProcessDefinitionStruct) run("getProcessDefinitionForVersion", () ->
			fromBytes(one(name + " " + majorVersion + "." + minorVersion,
				"SELECT STRUCT FROM PROC_DEF WHERE LABEL = ? AND MAJOR_VERSION = ? AND MINOR_VERSION = ? ORDER BY ID",
				name, majorVersion, minorVersion)[0]));
	}

	public void deleteProcessDefinition(long procDefId) throws DbOperationFailed
	{
		// A missing id fails with 10002.
		run("deleteProcessDefinition", () -> exec("ProcessDefinition", procDefId, "DELETE FROM PROC_DEF WHERE ID = ?", procDefId));
	}

	public ProcessDefinitionVersionStruct getProcessDefinitionVersionStruct(String name) throws DbOperationFailed
	{
		return (ProcessDefinitionVersionStruct) run("getProcessDefinitionVersionStruct", () -> {
			// Missing name fails with 10002 "ProcessDefinitionVersion <name>".
			Object[] row = one("ProcessDefinitionVersion " + name, "SELECT LATEST_DEF_ID, LATEST_MAJOR, LATEST_MINOR FROM PROC_DEF_VERSION WHERE NAME = ?", name);
			ProcessDefinitionVersionStruct pdvs = new ProcessDefinitionVersionStruct();
			// Going through Number accepts whatever integral type the driver returns for the
			// column.
			pdvs.latestProcessDefinitionId = ((Number) row[0]).longValue();
			pdvs.latestMajorVersion = ((Number) row[1]).intValue();
			pdvs.latestMinorVersion = ((Number) row[2]).intValue();
			return pdvs;
		});
	}

	public void createProcessDefinitionVersion(ProcessDefinitionVersionStruct pdvs, String name) throws DbOperationFailed
	{
		// The error key is the name, because the version row is keyed by name.
		run("createProcessDefinitionVersion", () -> exec("ProcessDefinitionVersion", name,
			"INSERT INTO PROC_DEF_VERSION (LATEST_DEF_ID, LATEST_MAJOR, LATEST_MINOR, NAME) VALUES (?, ?, ?, ?)",
			pdvs.latestProcessDefinitionId, pdvs.latestMajorVersion, pdvs.latestMinorVersion, name));
	}

	public void updateProcessDefinitionVersion(ProcessDefinitionVersionStruct pdvs, String name) throws DbOperationFailed
	{
		run("updateProcessDefinitionVersion", () -> exec("ProcessDefinitionVersion", name,
			"UPDATE PROC_DEF_VERSION SET LATEST_DEF_ID = ?, LATEST_MAJOR = ?, LATEST_MINOR = ? WHERE NAME = ?",
			pdvs.latestProcessDefinitionId, pdvs.latestMajorVersion, pdvs.latestMinorVersion, name));
	}

	public void createProcessInstance(ProcessInstanceStruct pis) throws DbOperationFailed
	{
		// Same column order as instRow, ID last.
		run("createProcessInstance", () -> exec("ProcessInstance", pis.processInstanceId,
			"INSERT INTO PROC_INST (DEF_ID, LABEL, STATE, CREATED_TIME, STRUCT, ID) VALUES (?, ?, ?, ?, ?, ?)", instRow(pis)));
	}

	public void updateProcessInstance(ProcessInstanceStruct pis) throws DbOperationFailed
	{
		run("updateProcessInstance", () -> exec("ProcessInstance", pis.processInstanceId,
			"UPDATE PROC_INST SET DEF_ID = ?, LABEL = ?, STATE = ?, CREATED_TIME = ?, STRUCT = ? WHERE ID = ?", instRow(pis)));
	}

	private static Object[] instRow(ProcessInstanceStruct pis) throws Exception
	{
		// ID last for the shared INSERT and UPDATE parameter order.
		return new Object[] {pis.processDefinitionId, pis.label, pis.state, pis.createdTime, toBytes(pis), pis.processInstanceId};
	}

	public ProcessInstanceStruct getProcessInstance(long procInstId) throws DbOperationFailed
	{
		return (ProcessInstanceStruct) run("getProcessInstance", () ->
			fromBytes(one("ProcessInstance " + procInstId, "SELECT STRUCT FROM PROC_INST WHERE ID = ?", procInstId)[0]));
	}

	public void deleteProcessInstance(long procInstId) throws DbOperationFailed
	{
		run("deleteProcessInstance", () -> {
			// The instance row is deleted first, so a missing instance fails with 10002 before its
			// history is touched.
			exec("ProcessInstance", procInstId, "DELETE FROM PROC_INST WHERE ID = ?", procInstId);
			// History may have no rows, so this delete does not go through exec and zero rows is
			// not an error. Outside beginTransaction the two deletes commit separately.
			return Integer.valueOf(update("DELETE FROM HISTORY WHERE PROC_INST_ID = ?", procInstId));
		});
	}

	public long[] getProcessInstanceIds(long procDefId, int[] states) throws DbOperationFailed
	{
		// null selects every state. Otherwise the states are boxed into one Integer[] bound as a
		// single array parameter, and ARRAY_CONTAINS keeps rows whose STATE is in it; for example
		// {3, 8} keeps active and completed nodes. An empty states array matches no row.
		return (long[]) run("getProcessInstanceIds", () -> ids(states == null
				? query("SELECT ID FROM PROC_INST WHERE DEF_ID = ? ORDER BY ID", procDefId)
				: query("SELECT ID FROM PROC_INST WHERE DEF_ID = ? AND ARRAY_CONTAINS(?, STATE) ORDER BY ID", procDefId, Arrays.stream(states).boxed().toArray())));
	}

	public long[] getProcessDefinitionIds() throws DbOperationFailed
	{
		return (long[]) run("getProcessDefinitionIds", () -> ids(query("SELECT ID FROM PROC_DEF ORDER BY ID")));
	}

	/** The first column of the rows as ids. */
	private static long[] ids(Vector rows)
	{
		long[] ids = new long[rows.size()];
		for (int i = 0; i < ids.length; i++)
			ids[i] = ((Number) ((Object[]) rows.get(i))[0]).longValue();
		return ids;
	}

	public void createHistory(HistoryStruct hs) throws DbOperationFailed
	{
		// SEQ is not set here and is left to the table default; getProcessHistory orders by it.
		run("createHistory", () -> exec("History", hs.processInstanceId,
			"INSERT INTO HISTORY (PROC_INST_ID, EVENT_CODE, TIME_STAMP, STRUCT) VALUES (?, ?, ?, ?)",
			hs.processInstanceId, hs.eventCode, hs.timestamp, toBytes(hs)));
	}

	public HistoryStruct[] getProcessHistory(long procInstId) throws DbOperationFailed
	{
		return (HistoryStruct[]) run("getProcessHistory", () -> {
			// SEQ order gives the history back in write order.
			Vector rows = query("SELECT STRUCT FROM HISTORY WHERE PROC_INST_ID = ? ORDER BY SEQ", procInstId);
			HistoryStruct[] hs = new HistoryStruct[rows.size()];
			for (int i = 0; i < hs.length; i++)
				hs[i] = (HistoryStruct) fromBytes(((Object[]) rows.get(i))[0]);
			return hs;
		});
	}

	public void createArchivedProcessDefinition(ArchivedProcessDefinitionStruct apds) throws DbOperationFailed
	{
		// Archived definitions keep the XML text itself, not a serialized struct.
		run("createArchivedProcessDefinition", () -> exec("ArchivedProcessDefinition", apds.id,
			"INSERT INTO ARCHIVED_PROC_DEF (ID, LABEL, XML) VALUES (?, ?, ?)", apds.id, apds.label, apds.xmlString));
	}

	public ArchivedProcessDefinitionStruct getArchivedProcessDefinition(long procDefId) throws DbOperationFailed
	{
		return (ArchivedProcessDefinitionStruct) run("getArchivedProcessDefinition", () -> {
			Object[] row = one("ArchivedProcessDefinition " + procDefId, "SELECT LABEL, XML FROM ARCHIVED_PROC_DEF WHERE ID = ?", procDefId);
			ArchivedProcessDefinitionStruct apds = new ArchivedProcessDefinitionStruct();
			// The id comes from the argument, since the query selects only LABEL and XML.
			apds.id = procDefId;
			apds.label = (String) row[0];
			apds.xmlString = (String) row[1];
			return apds;
		});
	}

	public void createArchivedProcessInstance(ArchivedProcessInstanceStruct apis) throws DbOperationFailed
	{
		// An existing ID makes the insert throw, which becomes 10001.
		run("createArchivedProcessInstance", () -> exec("ArchivedProcessInstance", apis.id,
			"INSERT INTO ARCHIVED_PROC_INST (DEF_ID, LABEL, TIME_CREATED, TIME_COMPLETED, XML, ID) VALUES (?, ?, ?, ?, ?, ?)", archRow(apis)));
	}

	public void updateArchivedProcessInstance(ArchivedProcessInstanceStruct apis) throws DbOperationFailed
	{
		run("updateArchivedProcessInstance", () -> exec("ArchivedProcessInstance", apis.id,
			"UPDATE ARCHIVED_PROC_INST SET DEF_ID = ?, LABEL = ?, TIME_CREATED = ?, TIME_COMPLETED = ?, XML = ? WHERE ID = ?", archRow(apis)));
	}

	private static Object[] archRow(ArchivedProcessInstanceStruct apis)
	{
		// ID is placed last to fit both the INSERT and the UPDATE ... WHERE ID = ?.
		return new Object[] {apis.processDefinitionId, apis.label, apis.timeCreated, apis.timeCompleted, apis.xmlString, apis.id};
	}

	public ArchivedProcessInstanceStruct getArchivedProcessInstance(long procInstId) throws DbOperationFailed
	{
		return (ArchivedProcessInstanceStruct) run("getArchivedProcessInstance", () -> {
			Object[] row = one("ArchivedProcessInstance " + procInstId,
				"SELECT DEF_ID, LABEL, TIME_CREATED, TIME_COMPLETED, XML FROM ARCHIVED_PROC_INST WHERE ID = ?", procInstId);
			ArchivedProcessInstanceStruct apis = new ArchivedProcessInstanceStruct();
			apis.id = procInstId;
			// Number casts accept whatever integral types the driver returns.
			apis.processDefinitionId = ((Number) row[0]).longValue();
			apis.label = (String) row[1];
			apis.timeCreated = ((Number) row[2]).longValue();
			apis.timeCompleted = ((Number) row[3]).longValue();
			apis.xmlString = (String) row[4];
			return apis;
		});
	}

	/** Runs one operation; a DbOperationFailed passes as it is, any other failure becomes 10001. */
	private Object run(String method, Work work) throws DbOperationFailed
	{
		try {
			return work.run();
		} catch (DbOperationFailed e) {
			// Known failures such as 10002 are logged at level 1 and passed on unchanged, so their
			// code survives.
			dLog.prn(1, method + ": " + e.getMessage());
			throw e;
		} catch (Exception e) {
			// Anything else becomes 10001 and is logged at level 0.
			DbOperationFailed dof = new DbOperationFailed(10001, e);
			dLog.prn(0, method + ": " + dof.getMessage());
			throw dof;
		}
	}

	/** Runs an insert, update or delete that must touch a row of what; none touched fails with 10002. */
	private Object exec(String what, Object key, String sql, Object... args) throws Exception
	{
		// A zero update count means no row had the key, for example "ProcessInstance 42".
		if (update(sql, args) == 0)
			throw new DbOperationFailed(10002, what + " " + key);
		return null;
	}

	/** The first row of the query; no row fails with 10002. */
	private Object[] one(Object what, String sql, Object... args) throws Exception
	{
		// All matching rows are fetched, but only the first is returned.
		Vector rows = query(sql, args);
		if (rows.isEmpty())
			throw new DbOperationFailed(10002, String.valueOf(what));
		return (Object[]) rows.get(0);
	}

	private int update(String sql, Object... args) throws SQLException
	{
		// try-with-resources closes the statement even when execution throws.
		try (PreparedStatement ps = prepare(sql, args)) {
			return ps.executeUpdate();
		}
	}

	/** All rows of the query, BLOBs read as byte arrays and CLOBs as strings. */
	private Vector query(String sql, Object... args) throws SQLException
	{
		Vector rows = new Vector();
		// The ResultSet closes before the statement, as the resources close in reverse order.
		try (PreparedStatement ps = prepare(sql, args); ResultSet rs = ps.executeQuery()) {
			int n = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				Object[] row = new Object[n];
				for (int i = 0; i < n; i++) {
					// LOBs are turned into byte[] and String while the ResultSet is still open.
					// The rows then hold plain values that fromBytes and the String casts can use
					// after it closes.
					row[i] = rs.getObject(i + 1);
					if (row[i] instanceof Blob)
						row[i] = rs.getBytes(i + 1);
					else if (row[i] instanceof Clob)
						row[i] = rs.getString(i + 1);
				}
				rows.addElement(row);
			}
		}
		return rows;
	}

	private PreparedStatement prepare(String sql, Object[] args) throws SQLException
	{
		// Values are bound by position with setObject, so they never become part of the SQL text.
		PreparedStatement ps = conn.prepareStatement(sql);
		for (int i = 0; i < args.length; i++)
			ps.setObject(i + 1, args[i]);
		return ps;
	}

	private static byte[] toBytes(Object o) throws Exception
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Closing the ObjectOutputStream flushes it, so toByteArray afterwards holds the whole
		// object.
		try (ObjectOutputStream oos = new ObjectOutputStream(bos)) {
			oos.writeObject(o);
		}
		return bos.toByteArray();
	}

	private static Object fromBytes(Object bytes) throws Exception
	{
		// The column must arrive as byte[], which query ensures for BLOB values.
		try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream((byte[]) bytes))) {
			return ois.readObject();
		}
	}
}

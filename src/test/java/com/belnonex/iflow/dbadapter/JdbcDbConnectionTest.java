/*
 * Exercises the JDBC database layer on a fresh H2 file per test. Each test opens an adapter on a
 * new file in a temporary folder, takes one connection and releases it afterwards. assertFails
 * checks failures by error code: 10002 for a missing row, and 10001 for other failures such as a
 * duplicate key. The tests cover definitions and their version rows, transactions, id allocation,
 * instances, history and archives.
 */
package com.belnonex.iflow.dbadapter;

import static org.junit.Assert.*;

import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.*;
import com.belnonex.iflow.dbadapter.intf.DbConnection;
import com.belnonex.iflow.dbadapter.jdbc.JdbcDbAdapter;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The server's database layer on a temporary H2 file database.
 */
public class JdbcDbConnectionTest
{
	/**
	 * A new folder is used for each test, so no rows carry over between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String url;

	private JdbcDbAdapter adapter;

	private DbConnection db;

	/**
	 * Works like Runnable but may throw checked exceptions, so database calls can be passed in as
	 * lambdas.
	 */
	private interface Call
	{
		void run() throws Exception;
	}

	@Before
	public void open() throws Exception
	{
		url = "jdbc:h2:" + tmp.getRoot() + "/iflow";
		adapter = new JdbcDbAdapter(url);
		db = adapter.getConnection();
	}

	@After
	public void close() throws Exception
	{
		adapter.releaseConnection(db);
	}

	/**
	 * fail throws an AssertionError, which the catch does not take, so a call that succeeds fails
	 * the test. Any exception other than DbOperationFailed also escapes and fails it.
	 */
	private static void assertFails(int code, Call call) throws Exception
	{
		try {
			call.run();
			fail("no failure");
		} catch (DbOperationFailed e) {
			assertEquals(e.getMessage(), code, e.getErrorCode());
		}
	}

	private ProcessDefinitionStruct newDefinition() throws Exception
	{
		ProcessDefinitionStruct pds = ProcessDefinitionStructTest.sample();
		// Replaces the sample's ids with fresh ones from the database, so each call yields a
		// definition whose ids are not yet used.
		pds.changeDefinitionIds(new MappingIdAllocator(old -> db.getNewId(DbObjectTypeEnum.ProcessDefinition)));
		return pds;
	}

	@Test
	public void definitionIsStoredReadVersionedAndDeleted() throws Exception
	{
		ProcessDefinitionStruct v1 = newDefinition();
		db.createProcessDefinition(v1);
		assertEquals(v1, db.getProcessDefinition(v1.processDefinitionId));
		ProcessDefinitionVersionStruct ver = new ProcessDefinitionVersionStruct();
		ver.latestProcessDefinitionId = v1.processDefinitionId;
		ver.latestMajorVersion = 1;
		db.createProcessDefinitionVersion(ver, "Order");

		// The version row points at v1 as major version 1, so asking for version 1.0 of "Order"
		// returns v1's content.
		ProcessDefinitionStruct v2 = db.getProcessDefinitionForVersion("Order", 1, 0);
		assertEquals(v1, v2);
		// v2 starts as a copy of v1 and gets new ids before it is stored as version 2.0. Keeping
		// v1's ids would give a duplicate key.
		v2.changeDefinitionIds(new MappingIdAllocator(old -> db.getNewId(DbObjectTypeEnum.ProcessDefinition)));
		v2.majorVersion = 2;
		v2.parentVersion = "1.0";
		db.createProcessDefinition(v2);
		ver.latestMajorVersion = 2;
		ver.latestProcessDefinitionId = v2.processDefinitionId;
		// After the update, both latestProcessDefinitionId and latestMajorVersion follow v2, while
		// version 1.0 stays readable until v1 is deleted.
		db.updateProcessDefinitionVersion(ver, "Order");
		assertEquals(v2.processDefinitionId, db.getProcessDefinitionVersionStruct("Order").latestProcessDefinitionId);
		assertEquals(2, db.getProcessDefinitionVersionStruct("Order").latestMajorVersion);
		assertEquals(v2, db.getProcessDefinitionForVersion("Order", 2, 0));

		v2.state = 1;
		db.updateProcessDefinition(v2);
		assertEquals(1, db.getProcessDefinition(v2.processDefinitionId).state);
		db.deleteProcessDefinition(v1.processDefinitionId);
		// Deleting v1 also makes its version lookup fail as missing, and v2 is unaffected.
		assertFails(10002, () -> db.getProcessDefinition(v1.processDefinitionId));
		assertFails(10002, () -> db.getProcessDefinitionForVersion("Order", 1, 0));
		assertEquals(v2, db.getProcessDefinition(v2.processDefinitionId));

		// A second adapter on the same file runs the schema again and sees the stored rows.
		JdbcDbAdapter again = new JdbcDbAdapter(url);
		DbConnection other = again.getConnection();
		assertEquals(v2, other.getProcessDefinition(v2.processDefinitionId));
		again.releaseConnection(other);
	}

	@Test
	public void missingRowsFailWith10002AndOtherFailuresWith10001() throws Exception
	{
		ProcessDefinitionStruct pds = newDefinition();
		assertFails(10002, () -> db.getProcessDefinition(pds.processDefinitionId));
		assertFails(10002, () -> db.updateProcessDefinition(pds));
		assertFails(10002, () -> db.deleteProcessDefinition(pds.processDefinitionId));
		assertFails(10002, () -> db.getProcessDefinitionVersionStruct("none"));
		assertFails(10002, () -> db.updateProcessDefinitionVersion(new ProcessDefinitionVersionStruct(), "none"));
		assertFails(10002, () -> db.getProcessInstance(1));
		assertFails(10002, () -> db.deleteProcessInstance(1));
		assertFails(10002, () -> db.getArchivedProcessDefinition(1));
		assertFails(10002, () -> db.getArchivedProcessInstance(1));
		db.createProcessDefinition(pds);
		// Storing the same ids again violates the key and gives 10001, not 10002.
		assertFails(10001, () -> db.createProcessDefinition(pds));
	}

	@Test
	public void rollbackUndoesAndReleaseRollsBackAnOpenTransaction() throws Exception
	{
		ProcessDefinitionStruct pds = newDefinition();
		ProcessDefinitionVersionStruct ver = new ProcessDefinitionVersionStruct();
		db.beginTransaction();
		db.createProcessDefinition(pds);
		db.createProcessDefinitionVersion(ver, "Order");
		// Rollback removes both the definition and the version row written inside the transaction.
		db.rollbackTransaction();
		assertFails(10002, () -> db.getProcessDefinition(pds.processDefinitionId));
		assertFails(10002, () -> db.getProcessDefinitionVersionStruct("Order"));

		db.beginTransaction();
		db.createProcessDefinition(pds);
		// Releasing the connection with the transaction still open rolls it back. db is replaced
		// so that @After releases the new connection.
		adapter.releaseConnection(db);
		db = adapter.getConnection();
		assertFails(10002, () -> db.getProcessDefinition(pds.processDefinitionId));

		db.beginTransaction();
		db.createProcessDefinition(pds);
		db.commitTransaction();
		assertEquals(pds, db.getProcessDefinition(pds.processDefinitionId));
	}

	@Test
	public void idsInstancesHistoryAndArchives() throws Exception
	{
		for (DbObjectTypeEnum type : DbObjectTypeEnum.values())
			assertEquals(db.getNewId(type) + 1, db.getNewId(type));

		int[] states = {2, 8, 10};
		for (int i = 0; i < states.length; i++) {
			ProcessInstanceStruct pis = new ProcessInstanceStruct();
			pis.processInstanceId = db.getNewId(DbObjectTypeEnum.ProcessInstance);
			pis.processDefinitionId = 7;
			// Instances are created in state 1 and then updated, so the later read proves the
			// update was stored. Definition 7 is never created, so no definition row is required.
			pis.state = 1;
			db.createProcessInstance(pis);
			pis.state = states[i];
			db.updateProcessInstance(pis);
			assertEquals(states[i], db.getProcessInstance(pis.processInstanceId).state);
		}
		long[] all = db.getProcessInstanceIds(7, null);
		assertEquals(3, all.length);
		// The filter keeps instances whose state is in the list, in creation order. 11 matches
		// none, and state 2 is left out.
		assertArrayEquals(new long[] {all[1], all[2]}, db.getProcessInstanceIds(7, new int[] {8, 10, 11}));
		assertEquals(0, db.getProcessInstanceIds(8, null).length);

		for (int code = 3; code > 0; code--) {
			HistoryStruct hs = new HistoryStruct();
			hs.processInstanceId = all[0];
			hs.eventCode = code;
			db.createHistory(hs);
		}
		// The rows were written with codes 3, 2, 1, and the read starts with 3 and ends with 1,
		// the order they were written.
		HistoryStruct[] history = db.getProcessHistory(all[0]);
		assertEquals(3, history.length);
		assertEquals(3, history[0].eventCode);
		assertEquals(1, history[2].eventCode);
		// Deleting an instance also deletes its history.
		db.deleteProcessInstance(all[0]);
		assertEquals(0, db.getProcessHistory(all[0]).length);
		assertEquals(2, db.getProcessInstanceIds(7, null).length);

		ArchivedProcessInstanceStruct apis = new ArchivedProcessInstanceStruct();
		apis.id = all[1];
		apis.xmlString = "<a/>";
		db.createArchivedProcessInstance(apis);
		// A second archive for the same id is refused with 10001. update then replaces both
		// xmlString and timeCompleted.
		assertFails(10001, () -> db.createArchivedProcessInstance(apis));
		apis.xmlString = "<b/>";
		apis.timeCompleted = 9;
		db.updateArchivedProcessInstance(apis);
		assertEquals("<b/>", db.getArchivedProcessInstance(all[1]).xmlString);
		assertEquals(9, db.getArchivedProcessInstance(all[1]).timeCompleted);
		ArchivedProcessDefinitionStruct apds = new ArchivedProcessDefinitionStruct();
		apds.id = 7;
		apds.label = "Order";
		apds.xmlString = "<d/>";
		db.createArchivedProcessDefinition(apds);
		assertEquals("<d/>", db.getArchivedProcessDefinition(7).xmlString);
	}
}

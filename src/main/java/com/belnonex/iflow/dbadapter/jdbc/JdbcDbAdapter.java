/*
 * Opens JDBC connections by URL and wraps each in a JdbcDbConnection. Connections come back
 * through releaseConnection, which rolls back any open transaction and keeps them in an idle list
 * for the next getConnection. Both methods are synchronized, so the idle list and the schema flag
 * are shared safely between threads.
 */
package com.belnonex.iflow.dbadapter.jdbc;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.dbadapter.intf.DbAdapter;
import com.belnonex.iflow.dbadapter.intf.DbConnection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * DbAdapter over a JDBC URL of an H2 database. Released connections are kept for reuse, and the
 * first connection runs schema.sql, so the tables exist from then on.
 */
public class JdbcDbAdapter implements DbAdapter
{
	private static DebugLog dLog = new DebugLog("JdbcDbAdapter");

	private String url;

	/**
	 * Set only after the schema script succeeds, so a failed script is run again on the next new
	 * connection.
	 */
	private boolean schemaCreated;

	private Vector idle = new Vector();

	public JdbcDbAdapter(String url)
	{
		this.url = url;
	}

	public synchronized DbConnection getConnection() throws DbOperationFailed
	{
		// The most recently released connection is handed out first.
		if (!idle.isEmpty())
			return (DbConnection) idle.remove(idle.size() - 1);
		try {
			Connection conn = DriverManager.getConnection(url);
			if (!schemaCreated) {
				try (Statement st = conn.createStatement()) {
					// Runs only for the first connection this adapter opens, and under the
					// method's lock, so two threads cannot run the script together.
					st.execute("RUNSCRIPT FROM 'classpath:/com/belnonex/iflow/dbadapter/schema.sql'");
				}
				schemaCreated = true;
			}
			return new JdbcDbConnection(conn);
		} catch (SQLException e) {
			// Any SQL failure, from opening the connection or from the script, becomes code 10001
			// and is logged at level 0.
			DbOperationFailed dof = new DbOperationFailed(10001, e);
			dLog.prn(0, "getConnection: " + dof.getMessage());
			throw dof;
		}
	}

	public synchronized void releaseConnection(DbConnection conn) throws DbOperationFailed
	{
		if (conn != null) {
			((JdbcDbConnection) conn).reset();
			idle.addElement(conn);
		}
	}
}

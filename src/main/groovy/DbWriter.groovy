import java.sql.Connection
import java.sql.DriverManager
import java.sql.PreparedStatement
import java.sql.SQLException
import java.sql.Statement

/**
 * Writer that stores records in a database over JDBC, with the connection's search_path set to the
 * given schema. Each sequence first truncates the record's table, then adds one batched insert per
 * addElement and runs the batch in endSequence. Every SQL error prints a message and exits the
 * process.
 */
class DbWriter extends Writer {
	Connection connection
	PreparedStatement ps

	DbWriter(Properties jdbcParams, String schema) {
		try {
			connection = DriverManager.getConnection(jdbcParams.get("url"), jdbcParams)
			// With auto-commit on, the truncate takes effect on its own, before any batched insert
			// runs.
			connection.setAutoCommit(true)
			Statement statement = connection.createStatement()
			// quotes inside the schema name are doubled to keep it a single literal
			statement.execute("set search_path to '" + schema?.replace("'", "''") + "'")
			statement.close()
		} catch (SQLException ex) {
			System.err.println("Cannot access " + jdbcParams.get("url") + ", schema: " + schema)
			System.err.println(ex.getMessage())
			System.exit(1)
		}
	}

	void open(String scope) {
	}    // noop

	void startSequence(Record record) {
		try {
			String tableName = record.getTableName()
			System.err.println("Save table " + tableName)

			Statement statement = connection.createStatement()
			statement.execute("truncate " + tableName)
			statement.close()

			// The prepared statement is kept in a field, so startSequence must come before
			// addElement and endSequence.
			ps = connection.prepareStatement(record.getInsertStatement())
		} catch (SQLException ex) {
			System.err.println("Cannot access " + record.getTableName())
			System.err.println(ex.getMessage())
			System.exit(1)
		}
	}

	void addElement(Record record) {
		record.addBatchTo(ps)
	}

	void endSequence() {
		try {
			ps.executeBatch()
			// The statement is closed here, so the next table needs a new startSequence.
			ps.close()
		} catch (SQLException ex) {
			System.err.println(ex.getMessage())
			System.exit(1)
		}
	}

	void close() {
		try {
			connection.close()
		} catch (SQLException ex) {
			System.err.println(ex.getMessage())
			System.exit(1)
		}
	}
}

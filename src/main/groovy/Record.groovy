import java.sql.PreparedStatement

/*********************************************************************************
 *
 * Database record
 *
 ********************************************************************************/

abstract class Record {
	/** Returns the table name of the record. */
	abstract String getTableName()
	/** Returns the insert SQL statement. */
	abstract String getInsertStatement()
	/** Populates the insert statement with values of the records. */
	abstract void addBatchTo(PreparedStatement sqlInsert)
	/** Appends the record to the XML data. */
	abstract void appendXmlTo(XmlWriter xml)
}

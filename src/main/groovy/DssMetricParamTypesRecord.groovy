import java.sql.PreparedStatement
import java.sql.SQLException

/**
 * Row type for DSS_METRIC_PARAM_TYPES: the caller sets the six fields, then they are either bound
 * to the insert's placeholders for a JDBC batch or written as XML child elements, both in the
 * table's column order.
 */
class DssMetricParamTypesRecord extends Record {
	Integer metricId
	Integer paramIndex
	Integer objectTypeId
	String paramType
	String paramName
	String paramDescription

	String getTableName() {
		return "DSS_METRIC_PARAM_TYPES"
	}

	String getInsertStatement() {
		return "insert into DSS_METRIC_PARAM_TYPES (METRIC_ID, PARAM_INDEX, OBJECT_TYPE_ID, PARAM_TYPE, PARAM_NAME, PARAM_DESCRIPTION) values (?, ?, ?, ?, ?, ?)"
	}

	void addBatchTo(PreparedStatement ps) {
		try {
			// Placeholder positions 1 to 6 follow the column list in getInsertStatement.
			ps.setInt(1, metricId)
			ps.setInt(2, paramIndex)
			ps.setInt(3, objectTypeId)
			// paramType is stored as a string but parsed to an int for the database; a non-numeric
			// value throws NumberFormatException, which is not caught below.
			ps.setInt(4, Integer.parseInt(paramType))
			ps.setString(5, paramName)
			ps.setString(6, paramDescription)

			ps.addBatch()

		} catch (SQLException ex) {
			System.err.println("Cannot save " + getTableName())
			System.err.println(ex.getMessage())
			System.exit(1)
		}
	}

	void appendXmlTo(XmlWriter writer) {
		writer.writeStartElement("DSS_METRIC_PARAM_TYPES")
		writer.writeInnerElement("METRIC_ID", metricId)
		writer.writeInnerElement("PARAM_INDEX", paramIndex)
		writer.writeInnerElement("OBJECT_TYPE_ID", objectTypeId)
		// In XML, paramType is written as its original string.
		writer.writeInnerElement("PARAM_TYPE", paramType)
		writer.writeInnerElement("PARAM_NAME", paramName)
		writer.writeInnerElement("PARAM_DESCRIPTION", paramDescription)
		writer.writeEndElement()
	}
}

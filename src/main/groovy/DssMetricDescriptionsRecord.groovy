import java.sql.PreparedStatement
import java.sql.SQLException

/**
 * Row type for DSS_METRIC_DESCRIPTIONS: the caller sets the four fields, then they are either
 * bound to the insert's placeholders for a JDBC batch or written as XML child elements, in the
 * same column order.
 */
class DssMetricDescriptionsRecord extends Record {
	Integer metricId
	String descriptionTypeId
	String language
	String metricDescription

	String getTableName() {
		return "DSS_METRIC_DESCRIPTIONS"
	}

	String getInsertStatement() {
		return "insert into DSS_METRIC_DESCRIPTIONS (METRIC_ID, DESCRIPTION_TYPE_ID, LANGUAGE, METRIC_DESCRIPTION) values (?,?,?,?)"
	}

	void addBatchTo(PreparedStatement ps) {
		try {
			ps.setInt(1, metricId)
			// The type id is kept as a string and parsed only for the database; a non-numeric
			// value throws NumberFormatException, which the SQLException handler does not catch.
			ps.setInt(2, Integer.parseInt(descriptionTypeId))
			ps.setString(3, language)
			ps.setString(4, metricDescription)
			ps.addBatch()
		} catch (SQLException ex) {
			System.err.println("Cannot save " + getTableName())
			System.err.println(ex.getMessage())
			System.exit(1)
		}
	}

	void appendXmlTo(XmlWriter writer) {
		writer.writeStartElement("DSS_METRIC_DESCRIPTIONS")
		writer.writeInnerElement("METRIC_ID", metricId)
		// XML output keeps the type id as its original string.
		writer.writeInnerElement("DESCRIPTION_TYPE_ID", descriptionTypeId)
		writer.writeInnerElement("LANGUAGE", language)
		writer.writeInnerElement("METRIC_DESCRIPTION", metricDescription)
		writer.writeEndElement()
	}
}

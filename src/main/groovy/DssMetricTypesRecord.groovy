/*
 * Holds one row of DSS_METRIC_TYPES describing a metric. It queues that row on a JDBC batch
 * through addBatchTo, using the nine placeholders of getInsertStatement in column order, or writes
 * it as an XML element through appendXmlTo.
 */
import java.sql.PreparedStatement
import java.sql.SQLException

class DssMetricTypesRecord extends Record {
    Integer metricId
    String metricName
    String metricDescription
    String metricType
    String metricGroup
    String metricDependsOn
    Integer metricOptions
    Integer scopeId
    Integer propertyId

    @Override
    String getTableName() {
        'DSS_METRIC_TYPES'
    }

    @Override
    String getInsertStatement() {
        'insert into DSS_METRIC_TYPES (' +
                'METRIC_ID, METRIC_NAME, METRIC_DESCRIPTION, METRIC_TYPE, METRIC_GROUP, ' +
                'METRIC_DEPENDS_ON, METRIC_OPTIONS, SCOPE_ID, PROPERTY_ID) ' +
                'values (?, ?, ?, ?, ?, ?, ?, ?, ?)'
    }

    @Override
    void addBatchTo(PreparedStatement ps) {
        try {
            ps.setInt(1, metricId)
            ps.setString(2, metricName)
            ps.setString(3, metricDescription)
            // type and group are kept as text but stored as numbers
            ps.setInt(4, Integer.parseInt(metricType))
            // Integer.parseInt neither trims nor accepts decimals, so ' 5' or '5.0' throws
            // NumberFormatException, and so does null. That exception is not a SQLException, so it
            // bypasses the exit handler and reaches the caller.
            ps.setInt(5, Integer.parseInt(metricGroup))
            ps.setString(6, metricDependsOn)
            ps.setInt(7, metricOptions)
            ps.setInt(8, scopeId)
            ps.setInt(9, propertyId)
            ps.addBatch()
        } catch (SQLException ex) {
            System.err.println("Cannot save ${tableName}")
            System.err.println(ex.getMessage())
            System.exit(1)
        }
    }

    @Override
    void appendXmlTo(XmlWriter writer) {
        writer.writeStartElement('DSS_METRIC_TYPES')
        writer.writeInnerElement('METRIC_ID', metricId)
        writer.writeInnerElement('METRIC_NAME', metricName)
        writer.writeInnerElement('METRIC_DESCRIPTION', metricDescription)
        // The XML keeps the raw text rather than the parsed number. A type held as '007' is
        // written as 007 here but stored as 7 in the table.
        writer.writeInnerElement('METRIC_TYPE', metricType)
        writer.writeInnerElement('METRIC_GROUP', metricGroup)
        writer.writeInnerElement('METRIC_DEPENDS_ON', metricDependsOn)
        writer.writeInnerElement('METRIC_OPTIONS', metricOptions)
        writer.writeInnerElement('SCOPE_ID', scopeId)
        writer.writeInnerElement('PROPERTY_ID', propertyId)
        writer.writeEndElement()
    }
}

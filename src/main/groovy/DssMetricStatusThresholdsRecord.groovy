/*
 * Holds one row of DSS_METRIC_STATUS_THRESHOLDS: a metric, a status index and four threshold
 * values. addBatchTo binds them in the column order of getInsertStatement and queues the row, and
 * appendXmlTo writes the same values as child elements of one XML element.
 */
import java.sql.PreparedStatement
import java.sql.SQLException

class DssMetricStatusThresholdsRecord extends Record {
    Integer metricId
    // stored in the STATUS column
    Integer index
    /**
     * Must hold at least four entries. Elements 0 to 3 become THRESHOLD_1 to THRESHOLD_4 in both
     * outputs, and later ones are ignored. A shorter array throws ArrayIndexOutOfBoundsException,
     * which the SQLException handler does not catch.
     */
    Double[] thresholds

    @Override
    String getTableName() {
        'DSS_METRIC_STATUS_THRESHOLDS'
    }

    @Override
    String getInsertStatement() {
        'insert into DSS_METRIC_STATUS_THRESHOLDS (' +
                'METRIC_ID, ' +
                'STATUS, ' +
                'THRESHOLD_1, ' +
                'THRESHOLD_2, ' +
                'THRESHOLD_3, ' +
                'THRESHOLD_4) ' +
                'values (?, ?, ?, ?, ?, ?)'
    }

    @Override
    void addBatchTo(PreparedStatement ps) {
        try {
            ps.setInt(1, metricId)
            ps.setInt(2, index)
            ps.setDouble(3, thresholds[0])
            ps.setDouble(4, thresholds[1])
            ps.setDouble(5, thresholds[2])
            ps.setDouble(6, thresholds[3])
            ps.addBatch()
        } catch (SQLException ex) {
            // Only a SQLException ends here. It is reported with the table name and then exits the
            // process with status 1.
            System.err.println("Cannot save ${tableName}")
            System.err.println(ex.getMessage())
            System.exit(1)
        }
    }

    @Override
    void appendXmlTo(XmlWriter writer) {
        writer.writeStartElement('DSS_METRIC_STATUS_THRESHOLDS')
        writer.writeInnerElement('METRIC_ID', metricId)
        writer.writeInnerElement('STATUS', index)
        writer.writeInnerElement('THRESHOLD_1', thresholds[0])
        writer.writeInnerElement('THRESHOLD_2', thresholds[1])
        writer.writeInnerElement('THRESHOLD_3', thresholds[2])
        writer.writeInnerElement('THRESHOLD_4', thresholds[3])
        writer.writeEndElement()
    }
}

/*
 * Holds one row of DSS_METRIC_PARAM_VALUES and emits it either as a queued JDBC batch entry or as
 * an XML element. addBatchTo fills the six placeholders of getInsertStatement in the same column
 * order, so the PreparedStatement it receives must be prepared from that text.
 */
import java.sql.PreparedStatement
import java.sql.SQLException

class DssMetricParamValuesRecord extends Record {
    Integer metricId
    Integer paramIndex
    Integer objectTypeId
    Number paramNumValue
    String paramCharValue
    Integer paramOrder

    @Override
    String getTableName() {
        'DSS_METRIC_PARAM_VALUES'
    }

    @Override
    String getInsertStatement() {
        'insert into DSS_METRIC_PARAM_VALUES (' +
                'METRIC_ID, ' +
                'PARAM_INDEX, ' +
                'OBJECT_TYPE_ID, ' +
                'PARAM_NUM_VALUE, ' +
                'PARAM_CHAR_VALUE, ' +
                'PARAM_ORDER) ' +
                'values (?, ?, ?, ?, ?, ?)'
    }

    @Override
    void addBatchTo(PreparedStatement ps) {
        try {
            ps.setInt(1, metricId)
            ps.setInt(2, paramIndex)
            ps.setInt(3, objectTypeId)
            // Any Number subtype, such as Integer or BigDecimal, is narrowed to double here. A
            // null value throws NullPointerException, which is not a SQLException and so reaches
            // the caller.
            ps.setDouble(4, paramNumValue.doubleValue())
            ps.setString(5, paramCharValue)
            ps.setInt(6, paramOrder)
            ps.addBatch()
        } catch (SQLException ex) {
            // A SQLException from binding or queuing prints the table name and the driver message
            // to stderr, then ends the whole JVM with status 1 instead of returning.
            System.err.println("Cannot save ${tableName}")
            System.err.println(ex.getMessage())
            System.exit(1)
        }
    }

    @Override
    void appendXmlTo(XmlWriter writer) {
        writer.writeStartElement('DSS_METRIC_PARAM_VALUES')
        writer.writeInnerElement('METRIC_ID', metricId)
        writer.writeInnerElement('PARAM_INDEX', paramIndex)
        writer.writeInnerElement('OBJECT_TYPE_ID', objectTypeId)
        writer.writeInnerElement('PARAM_NUM_VALUE', paramNumValue)
        writer.writeInnerElement('PARAM_CHAR_VALUE', paramCharValue)
        writer.writeInnerElement('PARAM_ORDER', paramOrder)
        writer.writeEndElement()
    }
}

/*
 * Holds one row of the DSS_METRIC_VALUE_TYPES table and writes it out in one of two forms. It can
 * queue the row as a batch entry on a PreparedStatement built from the insert statement, or write
 * it as an XML element through an XmlWriter. Both outputs list the nine columns in the same order.
 */
import java.sql.PreparedStatement
import java.sql.SQLException

public class DssMetricValueTypesRecord extends Record {
    Integer metricId
    Integer valueIndex
    String valueName
    String valueDescription
    String valueProcedureName
    String aggregateOperator
    String valueProcedureName2
    String aggregateOperator2
    String valueType

    @Override
    String getTableName() {
        return 'DSS_METRIC_VALUE_TYPES'
    }

    /**
     * The nine placeholders are bound by position in addBatchTo, so the column list and the setter
     * indices there must keep the same order.
     */
    @Override
    String getInsertStatement() {
        return 'insert into DSS_METRIC_VALUE_TYPES (METRIC_ID, METRIC_VALUE_INDEX, METRIC_VALUE_NAME, METRIC_VALUE_DESCRIPTION, METRIC_VALUE_PROCEDURE_NAME, METRIC_AGGREGATE_OPERATOR, METRIC_VALUE_PROCEDURE_NAME_2, METRIC_AGGREGATE_OPERATOR_2, METRIC_VALUE_TYPE) values (?, ?, ?, ?, ?, ?, ?, ?, ?)'
    }

    @Override
    void addBatchTo(PreparedStatement ps) {
        try {
            ps.setInt(1, this.metricId)
            ps.setInt(2, this.valueIndex)
            ps.setString(3, this.valueName)
            ps.setString(4, this.valueDescription)
            ps.setString(5, this.valueProcedureName)
            // The two aggregate operators and the value type are kept as text but stored as
            // integers, so each must hold decimal digits such as "3". Integer.parseInt throws
            // NumberFormatException on any other text, including null, and that exception does not
            // reach the SQLException handler below.
            ps.setInt(6, Integer.parseInt(this.aggregateOperator))
            ps.setString(7, this.valueProcedureName2)
            ps.setInt(8, Integer.parseInt(this.aggregateOperator2))
            ps.setInt(9, Integer.parseInt(this.valueType))
            // addBatch only queues the row on this statement; it is sent when the statement's
            // batch is executed.
            ps.addBatch()
        } catch (SQLException ex) {
            // Any SQL error while binding prints the table name and driver message to standard
            // error, then ends the whole process with exit status 1.
            System.err.println("Cannot save " + getTableName())
            System.err.println(ex.getMessage())
            System.exit(1)
        }
    }

    @Override
    void appendXmlTo(XmlWriter writer) {
        writer.writeStartElement('DSS_METRIC_VALUE_TYPES')
        writer.writeInnerElement('METRIC_ID', this.metricId)
        writer.writeInnerElement('METRIC_VALUE_INDEX', this.valueIndex)
        writer.writeInnerElement('METRIC_VALUE_NAME', this.valueName)
        writer.writeInnerElement('METRIC_VALUE_DESCRIPTION', this.valueDescription)
        writer.writeInnerElement('METRIC_VALUE_PROCEDURE_NAME', this.valueProcedureName)
        // The operator and type fields are written here as their stored strings, not as the parsed
        // integers used for the insert.
        writer.writeInnerElement('METRIC_AGGREGATE_OPERATOR', this.aggregateOperator)
        writer.writeInnerElement('METRIC_VALUE_PROCEDURE_NAME_2', this.valueProcedureName2)
        writer.writeInnerElement('METRIC_AGGREGATE_OPERATOR_2', this.aggregateOperator2)
        writer.writeInnerElement('METRIC_VALUE_TYPE', this.valueType)
        writer.writeEndElement()
    }
}

/*
 * Holds one parent–child link of DSS_METRIC_TYPE_TREES, with the child's position, weight, two
 * scope procedure names and a critical flag value. The same seven values leave through two paths.
 * addBatchTo binds them to a PreparedStatement built from getInsertStatement and queues the row.
 * appendXmlTo writes them as child elements named after the table columns.
 */
import java.sql.PreparedStatement
import java.sql.SQLException

class DssMetricTypeTreesRecord extends Record {
    Integer metricParentId
    Integer metricId
    Integer metricIndex
    /**
     * Written to the AGGREGATE_WEIGHT column and element, not to anything named WEIGHT.
     */
    Integer weight
    String scopeProcedureName
    String scopeProcedureName2
    /**
     * Written as METRIC_CRITICAL in both the insert and the XML.
     */
    Integer critical

    @Override
    String getTableName() {
        'DSS_METRIC_TYPE_TREES'
    }

    @Override
    String getInsertStatement() {
        'insert into DSS_METRIC_TYPE_TREES (' +
                'METRIC_PARENT_ID, ' +
                'METRIC_ID, ' +
                'METRIC_INDEX, ' +
                'AGGREGATE_WEIGHT, ' +
                'METRIC_SCOPE_PROCEDURE_NAME, ' +
                'METRIC_SCOPE_PROCEDURE_NAME_2, ' +
                'METRIC_CRITICAL) ' +
                'values (?, ?, ?, ?, ?, ?, ?)'
    }

    @Override
    void addBatchTo(PreparedStatement ps) {
        try {
            // Placeholder positions 1 to 7 follow the column list in getInsertStatement exactly.
            // Reordering one side without the other puts values into the wrong columns without any
            // error when the types happen to match.
            ps.setInt(1, metricParentId)
            ps.setInt(2, metricId)
            ps.setInt(3, metricIndex)
            ps.setInt(4, weight)
            ps.setString(5, scopeProcedureName)
            ps.setString(6, scopeProcedureName2)
            ps.setInt(7, critical)
            ps.addBatch()
        } catch (SQLException ex) {
            System.err.println("Cannot save ${tableName}")
            System.err.println(ex.getMessage())
            System.exit(1)
        }
    }

    @Override
    void appendXmlTo(XmlWriter writer) {
        writer.writeStartElement('DSS_METRIC_TYPE_TREES')
        writer.writeInnerElement('METRIC_PARENT_ID', metricParentId)
        writer.writeInnerElement('METRIC_ID', metricId)
        writer.writeInnerElement('METRIC_INDEX', metricIndex)
        writer.writeInnerElement('AGGREGATE_WEIGHT', weight)
        writer.writeInnerElement('METRIC_SCOPE_PROCEDURE_NAME', scopeProcedureName)
        writer.writeInnerElement('METRIC_SCOPE_PROCEDURE_NAME_2', scopeProcedureName2)
        writer.writeInnerElement('METRIC_CRITICAL', critical)
        writer.writeEndElement()
    }
}

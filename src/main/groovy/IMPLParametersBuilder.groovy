/**
 * Writes every parameter of every metric to an XML file as a flat list of metric elements, one per
 * parameter and filter pair. Each element repeats the metric's id, type and original name next to
 * the parameter's name, type, index, description and filter. Iteration goes metric, then
 * parameter, then filter, so a metric with two parameters of three filters each yields six
 * elements. Each element holds two child elements with the filter's values in a form chosen by the
 * parameter type, where 'N/A' marks an empty slot; IMPLParametersHandler reads this layout back.
 */
class IMPLParametersBuilder extends Builder {
    // ---------------------------------------------------------------------
    // Constructor(s)
    // ---------------------------------------------------------------------
    IMPLParametersBuilder( def filePath, def metrics ) {
        super( filePath )

        // Attribute values are quoted with double quotes, and the XML declaration is written
        // before the root element opens.
        setDoubleQuotes( true )
        mkp.xmlDeclaration( version:'1.0', encoding:'utf-8' )
        root {
            for( dict in metrics.map ) {
                def metricItem = dict.value
                def id = dict.key
                def type = metricItem.getType()

                // ---------------------------------------------------------
                // Iterate over parameters
                // ---------------------------------------------------------
                for( parameter in metricItem.getAllParameters() ) {
                    // filters are written in ascending order of their numeric code
                    for( filterDict in parameter.filters.sort { it.key.toInteger() } ) {
                        // Filter keys are strings compared as integers, so '10' and '2' come out
                        // as 2 then 10 rather than in string order.
                        def values = filterDict.value
                        metric( id:id, type:type,
                                originalName:metricItem.properties.originalName,
                                parameterName:parameter.name,
                                parameterType:parameter.type,
                                parameterIndex:parameter.index,
                                filter:filterDict.key,
                                filterLabel:INI.getFilterLabel( filterDict.key ),
                                parameterDescription:parameter.description?:'N/A' )
                                {
                            // -----------------------------------------
                            // depending on the datatype, write the
                            // expected parameter values
                            // -----------------------------------------
                            switch( parameter.type ) {
                                case 'text-list':
                                case 'integer-list':
                                case 'float-list':
                                    defaultValue( 'N/A' )
                                    // List types join all values with single spaces, so
                                    // ['1','2','3'] becomes '1 2 3', which the handler splits back
                                    // on spaces; defaultValue stays 'N/A' for these types.
                                    defaultValuesList( values.isEmpty()?'N/A':values.join(' ') )
                                    break

                                default:
                                    // Scalar types keep only the first value, so any further
                                    // values for the filter are not written.
                                    defaultValue( values.isEmpty()?'N/A':values[0] )
                                    defaultValuesList( 'N/A' )
                                    break
                            }
                        }
                    }
                }
            }
        }
    }
}

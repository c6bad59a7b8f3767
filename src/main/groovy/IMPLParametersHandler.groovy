/*
 * Reads the parameters XML back through SAX callbacks and rebuilds parameters, filters and default
 * values on the shared metrics object. Each metric element looks up the metric by id and type,
 * finds or adds its parameter, checks the filter label against INI and adds the filter. Its
 * defaultValue and defaultValuesList children are gathered as text and become parameter values
 * when they close. The later calls name no metric or parameter, so they act on whatever the
 * earlier lookups left on metrics.
 */
import org.xml.sax.Attributes

class IMPLParametersHandler extends MasterHandler {

    IMPLParametersHandler( def metrics ) {
        super(metrics)
    }

    void startElement( final String ns,
                       final String localName,
                       final String qName,
                       final Attributes atts) {

        switch( localName ) {

            case 'metric' :
                def id = decode( atts, 'id' )
                def type = decode( atts, 'type' )

                // #########################################################
                // Find the metric
                // #########################################################
                metrics.findMetric( id, type )

                // #########################################################
                // Decode attributes, find or create parameter,
                // and add filter
                // #########################################################
                metrics.findOrAddParameter(
                        decode( atts, 'parameterType' ),
                        decode( atts, 'parameterName' ),
                        decode( atts, 'parameterDescription' ),
                        decode( atts, 'parameterIndex' ) )

                def filterCode = decode( atts, 'filter' )
                def filterLabel = decode( atts, 'filterLabel' )
                // A filter code that is not numeric makes toInteger throw.
                def code = filterCode.toInteger()
                def expectedLabel = INI.getFilterLabel( code )

                // When INI has no label for the code ('NO LABEL'), the label read from the file is
                // adopted. Otherwise a mismatch is reported, for example code '3' read with label
                // 'A' where INI holds 'B'. The filter is added in every case.
                if( expectedLabel != filterLabel ) {
                    if( expectedLabel == 'NO LABEL' ) {
                        INI.setFilterLabel( code, filterLabel )
                    }
                    else {
                        metrics.error( "Metric ${id}, filter label '${filterLabel}' does not match filter code '${filterCode}', expected ${expectedLabel}")
                    }
                }
                metrics.addParameterFilter( filterCode )
                break

            case 'defaultValuesList' :
            case 'defaultValue' :
                // A fresh buffer is started for each value element, so text from an earlier
                // element is not carried over.
                text = new StringBuilder()
                break
        }
    }

    void endElement( final String ns,
                     final String localName,
                     final String qName ) {

        switch( localName ) {

            case 'defaultValuesList' :
                def desc = text.toString()
                // 'N/A' marks an empty list as the builder writes it. Otherwise each
                // space-separated token becomes its own value, so '1 2 3' gives three values.
                if( desc != 'N/A' ) {
                    for( value in desc.split(' ') ) {
                        metrics.addParameterValue( value, 'N/A' )
                    }
                }
                break

            case 'defaultValue' :
                // #########################################################
                // Update metric according to what has been found
                // during parsing of sub-elements
                // #########################################################
                def desc = text.toString()

                // A scalar value is added whole, without splitting.
                if( desc != 'N/A' ) {
                    metrics.addParameterValue( desc, 'N/A' )
                }
                break

            case 'metric' :
                // Runs when the metric element closes, after its value children have been added.
                metrics.checkParameterRequiredValues()
                break
        }
    }
}

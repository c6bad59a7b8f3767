/*
 * Reads quality distribution category metrics from SAX events and attaches each one to its parent
 * distribution on the shared metrics object. Only metric elements of type
 * 'quality-distribution-category' are handled. A wrong parent type and a missing parent id or
 * category rank are reported as fatal. The parent is looked up first so the category can be added
 * as its child; then the category itself is looked up so that the property, operations and result
 * type set afterwards apply to it.
 */
import org.xml.sax.Attributes

class IMPLQualityCategoryDistributionsHandler extends MasterHandler {

    /**
     * Pairs each of the three operation attribute names read below with a procedure name.
     */
    def attributesAlias = [ 'localSiteInitialize':'consolidationLocalProcedure',
                            'localSiteCountItems':'localProcedure',
                            'centralSiteCountItems':'centralProcedure' ]

    IMPLQualityCategoryDistributionsHandler( def metrics ) {
        super( metrics )
    }

    void startElement( final String ns,
                       final String localName,
                       final String qName,
                       final Attributes atts ) {

        if( localName in 'metric' ) {
            def id = decode( atts, 'id' )
            def type = decode( atts, 'type' )

            // Metrics of any other type are skipped.
            if( type != 'quality-distribution-category' ) {
                return
            }

            def parentType = decode( atts, 'parentType' )
            if( parentType != 'quality-distribution' ) {
                metrics.fatal( "Metric ${id}, unexpected parent type '${parentType}', parent type 'quality-distribution' was expected")
            }

            def parentId = decode( atts, 'parentId' )
            if( parentId == null )
                metrics.fatal( " Metric ${id}, missing parent id" )

            def categoryRank = decode( atts, 'categoryRank' )
            if( categoryRank == null )
                metrics.fatal( "Metric ${id}, missing category rank" )

            // First find the parent metric
            metrics.findMetric( parentId, parentType )

            // Add the current category as a child of its parent
            metrics.addChild( id, type, categoryRank )

            // Last, find the category metric
            metrics.findMetric( id, type )

            metrics.setMetricProperty('executionLocation', decode( atts, 'executionLocation' ) )

            // Operation values are read with decodeAttribute rather than decode, unlike the other
            // attributes.
            metrics.addOperation( 'localSiteInitialize', decodeAttribute( atts, 'localSiteInitialize' ) )
            metrics.addOperation( 'localSiteCountItems', decodeAttribute( atts, 'localSiteCountItems' ) )
            metrics.addOperation( 'centralSiteCountItems', decodeAttribute( atts, 'centralSiteCountItems' ) )

            metrics.setResultType( decode( atts, 'resultType' ) )
        }
    }

}

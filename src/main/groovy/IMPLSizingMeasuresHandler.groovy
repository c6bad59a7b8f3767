/*
 * Reads sizing-measure metric elements from a SAX stream into the shared metrics object that is
 * passed to the constructor and held by the MasterHandler base. For each metric element, the
 * handler first links it to its parent when a parentId is given. It then sets the metric's
 * execution location and precedence constraint, its four site operations and its result type.
 */
import org.xml.sax.Attributes

/**
 * SAX handler reading sizing measure metrics.
 *
 * @see MasterHandler
 *
 */
class IMPLSizingMeasuresHandler extends MasterHandler
{
    // Pairs each operation name used here with a second attribute name; localSitePrepare has no
    // entry, as this handler reads no such operation.
    def attributesAlias = ['localSiteInitialize' : 'consolidationLocalProcedure',
                           'localSiteCalculate'  : 'localProcedure',
                           'centralSiteInitialize' : 'consolidationCentralProcedure',
                           'centralSiteCalculate': 'centralProcedure'
                           ]

    IMPLSizingMeasuresHandler (metrics)
    {
        super(metrics)
    }

    @Override
    void startElement(String uri, String localName,String qName,
             Attributes attributes) {
        if (localName in "metric") {
            def id = decode(attributes, 'id')
            def type = decode(attributes, 'type')

            def parentId = decode(attributes, 'parentId')
            // The parent is looked up before addChild, and the metric's own findMetric runs after
            // it, so the property, operation and result-type calls below follow that lookup; keep
            // this call order when editing.
            if (parentId != null) {
                def parentType = decode(attributes, 'parentType')
                metrics.findMetric(parentId, parentType)
                metrics.addChild(id, type, 'N/A')
            }
            metrics.findMetric(id, type)
            metrics.setMetricProperty('executionLocation', decode(attributes, 'executionLocation'))
            metrics.setMetricProperty('executionPrecedenceConstraint', decode(attributes, 'executionPrecedenceConstraint'))
            metrics.addOperation('localSiteInitialize', decodeAttribute(attributes, 'localSiteInitialize'))
            metrics.addOperation('localSiteCalculate', decodeAttribute(attributes, 'localSiteCalculate'))
            metrics.addOperation('centralSiteInitialize', decodeAttribute(attributes, 'centralSiteInitialize'))
            metrics.addOperation('centralSiteCalculate', decodeAttribute(attributes, 'centralSiteCalculate'))
            metrics.setResultType(decode(attributes, 'resultType'))
        }
    }


}

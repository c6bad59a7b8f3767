/*
 * Reads system metric elements from a SAX stream into the shared metrics object held by the
 * MasterHandler base. When parentId is present, each metric element is linked to its parent, and
 * it then receives its execution location and precedence constraint. Unless its id is "-1", the
 * metric also gets the operations and result type that its type calls for. Types not named in the
 * switch get only the parent link and the execution properties.
 */
import org.xml.sax.Attributes

/**
 * SAX handler reading system metrics.
 *
 * @see MasterHandler
 *
 */
class IMPLSystemMetricsHandler extends MasterHandler
{
    // Pairs each operation name with a second attribute name; localSitePrepare and
    // localSiteInitialize share the same second name.
    def attributesAlias = ['localSiteInitialize': 'consolidationLocalProcedure',
                           'localSiteCalculate': 'localProcedure',
                           'localSitePrepare'  : 'consolidationLocalProcedure',
                           'centralSiteInitialize'  : 'consolidationCentralProcedure',
                           'centralSiteCalculate': 'centralProcedure'
                           ]

	IMPLSystemMetricsHandler(metrics)
	{
		super(metrics)
	}

    @Override
    void startElement(String uri, String localName,String qName,
             Attributes attributes) {
        // With a String operand, in compares by equality, so only elements whose local name is
        // exactly metric are handled.
        if (localName in "metric") {

             def id = decode(attributes, 'id')
             def type = decode(attributes, 'type')

            def parentId = decode(attributes, 'parentId')
            // The parent is found first and the child is registered under it with 'N/A' as third
            // argument, before the metric itself is found for the calls below.
            if (parentId != null) {
                def parentType = decode(attributes, 'parentType')
                metrics.findMetric(parentId, parentType)
                metrics.addChild(id, type, 'N/A')
            }
            metrics.findMetric(id, type)
            metrics.setMetricProperty('executionLocation', decode(attributes, 'executionLocation'))
            metrics.setMetricProperty('executionPrecedenceConstraint', decode(attributes, 'executionPrecedenceConstraint'))
            // A metric with id "-1" keeps its parent link and execution properties but gets no
            // operations and no result type.
            if (id != "-1") {
                // Decoded once here but set only by the branches that call setResultType; folder
                // metrics and cost metrics other than 65005 get none.
                def resultType = decode(attributes, 'resultType')

                // Operations read depend on the metric type
                switch (type) {
                    case "technical-criterion":
                    case "business-criterion":
                        metrics.addOperation('localSiteInitialize', decodeAttribute(attributes, 'localSiteInitialize'))
                        metrics.addOperation('localSiteCalculate', decodeAttribute(attributes, 'localSiteCalculate'))
                        metrics.addOperation('centralSiteInitialize', decodeAttribute(attributes, 'centralSiteInitialize'))
                        metrics.addOperation('centralSiteCalculate', decodeAttribute(attributes, 'centralSiteCalculate'))
                        metrics.setResultType(resultType)
                        break

                    // Folders get only the two initialize operations and no result type.
                    case "folder":
                        metrics.addOperation('localSiteInitialize', decodeAttribute(attributes, 'localSiteInitialize'))
                        metrics.addOperation('centralSiteInitialize', decodeAttribute(attributes, 'centralSiteInitialize'))
                        break

                    case "delta":
                        metrics.addOperation('localSiteInitialize', decodeAttribute(attributes, 'localSiteInitialize'))
                        metrics.addOperation('centralSiteCalculate', decodeAttribute(attributes, 'centralSiteCalculate'))
                        metrics.setResultType(resultType)
                        break

                    case "user":

                        metrics.addOperation('centralSiteCalculate', decodeAttribute(attributes, 'centralSiteCalculate'))
                        metrics.setResultType(resultType)
                        break

                    case "cost":
                        // Cost metric 65005 is computed locally and has a result type
                        if (id == "65005") {
                            metrics.addOperation('localSiteCalculate', decodeAttribute(attributes, 'localSiteCalculate'))
                            metrics.addOperation('localSiteInitialize', decodeAttribute(attributes, 'localSiteInitialize'))
                            metrics.setResultType(resultType)
                        } else {
                            // Every other cost metric gets only the prepare operation, which the
                            // builder writes as localSitePrepare.
                            metrics.addOperation('localSitePrepare', decodeAttribute(attributes, 'localSitePrepare'))
                        }
                        break

                }
            }
        }
    }
}

/*
 * Reads the background-fact XML back through SAX and applies background-fact defaults from INI to
 * the shared metrics collection. For a metric element that has a parentId, the parent is looked up
 * first and the child is added. The metric itself is then looked up and given its execution
 * location, central-site operation and result type.
 */
import org.xml.sax.Attributes

class IMPLBackgroundFactsHandler extends MasterHandler {
    public IMPLBackgroundFactsHandler(def metrics) {
        super(metrics)
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes atts) {
        // Only metric elements are handled; the root and any other element pass through with no
        // effect.
        switch (localName) {
            case "metric":
                def id = decode(atts, 'id')
                def type = decode(atts, 'type')
                def parentId = decode(atts, 'parentId')
                if (parentId != null) {
                    def parentType = decode(atts, 'parentType')
                    metrics.findMetric(parentId, parentType)
                    metrics.addChild(id, type, "N/A")
                }

                // The three setters below take no id, so they act on the metric this lookup
                // selects; this lookup must therefore come after the parent branch.
                metrics.findMetric(id, type)

                metrics.setMetricProperty('executionLocation', INI.defaultValues.backgroundFactExecutionLocation)
                metrics.addOperation('centralSiteCalculate', INI.defaultValues.backgroundFactCentralProcedure)
                metrics.setResultType(INI.defaultValues.backgroundFactResultType)
        }
    }
}

/*
 * Reads quality-distribution metric elements from a SAX stream back into the shared metrics
 * registry. For each accepted element it checks and links the parent folder and selects the
 * metric. It then stores the metric's execution location, three operations and result type.
 */
import org.xml.sax.Attributes

public class IMPLQualityDistributionsHandler extends MasterHandler
{
    // Pairs each operation attribute read below with a procedure name.
    def attributesAlias = [ localSiteInitialize : 'consolidationLocalProcedure', localSiteCalculate : 'localProcedure', centralSiteCalculate : 'centralProcedure' ]

    IMPLQualityDistributionsHandler(metrics)
    {
        super(metrics)
    }

    public void startElement(String ns, String localName, String qName, Attributes atts)
    {
        switch (localName)
        {
            case 'metric':
                def id = this.decode(atts, 'id')
                def type = this.decode(atts, 'type')
                // Elements of any other type are ignored before anything in metrics is changed.
                if ( type != 'quality-distribution' ) return
                def parentId = this.decode(atts, 'parentId')
                // A distribution without a parentId skips both the folder check and the addChild
                // call.
                if ( parentId != null )
                {
                    def parentType = this.decode(atts, 'parentType')
                    if ( parentType != 'folder' )
                        // Only a folder is accepted as parent; any other parent type is reported
                        // through metrics.fatal.
                        this.metrics.fatal("Metric ${id}, unexpected parent type '${parentType}', parent type 'folder' was expected")
                    this.metrics.findMetric(parentId, parentType)
                    this.metrics.addChild(id, type, 'N/A')
                }
                // The setters below take no metric argument, so they act on what metrics holds
                // after this lookup; moving them above it would change which metric they update.
                this.metrics.findMetric(id, type)
                this.metrics.setMetricProperty('executionLocation', this.decode(atts, 'executionLocation'))

                // Only the calculate operations are read here; the count-items operations that the
                // builder writes on category elements are not.
                this.metrics.addOperation('localSiteInitialize', this.decodeAttribute(atts, 'localSiteInitialize'))
                this.metrics.addOperation('localSiteCalculate', this.decodeAttribute(atts, 'localSiteCalculate'))
                this.metrics.addOperation('centralSiteCalculate', this.decodeAttribute(atts, 'centralSiteCalculate'))
                this.metrics.setResultType(this.decode(atts, 'resultType'))
        }
    }
}

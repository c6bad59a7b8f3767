/*
 * Reads metric elements from a SAX stream into the metrics registry as quality measures. The
 * initialize operation comes from the element itself, and the two calculate operations come from
 * INI defaults.
 */
import org.xml.sax.Attributes

public class IMPLQualityMeasuresHandler extends MasterHandler
{
    def attributesAlias = [ localSiteInitialize : 'localProcedure' ]

    IMPLQualityMeasuresHandler(metrics)
    {
        super(metrics)
    }

    public void startElement(String ns, String localName, String qName, Attributes atts)
    {
        switch (localName)
        {
            case 'metric':
                def id = this.decode(atts, 'id')
                // Unlike the distribution handler, there is no type filter or parent handling;
                // every metric element is selected, and the setters below update it.
                this.metrics.findMetric(id, this.decode(atts, 'type'))
                this.metrics.setMetricProperty('executionLocation', this.decode(atts, 'executionLocation'))
                this.metrics.addOperation('localSiteInitialize', this.decodeAttribute(atts, 'localSiteInitialize'))
                // These procedures come from INI.defaultValues for every metric, whatever the
                // element itself contains.
                this.metrics.addOperation('localSiteCalculate', INI.defaultValues.adgLocalProcedure)
                this.metrics.addOperation('centralSiteCalculate', INI.defaultValues.qualityMeasureCentralProcedure)
                this.metrics.setResultType(this.decode(atts, 'resultType'))
        }
    }
}

/*
 * Reads a thresholds XML file of the form SPECThresholdsBuilder writes and copies each metric
 * element's four threshold attributes into the shared metrics object.
 */
import org.xml.sax.Attributes

/**
 * class SPECThresholdsHandler
 * 
 * The class is a SAX XML parser which takes an XML file with metric thresholds and
 * passes the thresholds to the metrics of a Metrics object.
 */
class SPECThresholdsHandler extends MasterHandler {
  
  SPECThresholdsHandler(def metrics) {
	super(metrics)
  }
  
  /**
   * @brief A metric-tag sets the thresholds for the metric.
   */
  public void startElement(String ns, String localName, String qName, Attributes atts)  {
    
	// For a String, in compares for equality, so only elements named exactly metric match.
	if (localName in 'metric') {
	  // setMetricThresholds takes no id, so the lookup must come first to pair the thresholds with
	  // this metric.
	  metrics.findMetric(decode(atts, 'id'), decode(atts, 'type'))
	  metrics.setMetricThresholds(decode(atts, 'thresholdToGet1'), decode(atts, 'thresholdToGet2'),
		decode(atts, 'thresholdToGet3'), decode(atts, 'thresholdToGet4'))
	}
  }
// End-of-class
}

/*
 * Reads a metrics directory XML file back into the metrics model. For each metric element, it adds
 * the metric by id and type, then sets its properties from the element's attributes. The active
 * and detached attributes are checked against the metric's kind. For a non-internal metric, any
 * value only gives a warning. For an internal metric, the type decides whether the value is
 * required or must be N/A, and a mismatch is fatal. The decoded values are stored after the
 * checks, whatever their outcome.
 */
import com.castsoftware.metricscompiler.pivot.Metric
import org.xml.sax.Attributes

class MetricsDirectoryHandler extends MasterHandler {
	
	/*
	** Constructor
	*/
	MetricsDirectoryHandler(metrics) {
		super(metrics)
	}
	
	/*
	** uuid
	*/
	def uuid() {
		return 'uuid:'+UUID.randomUUID()
	}
	
	/*
	** startElement
	*/
	@Override
	void startElement(String ns, String localName, String qName, Attributes atts) {
		/*
		** Element : metric
		*/ 
		if (localName in "metric") {
			// Add the metric
			def id=decode(atts,"id")
			def type=decode(atts,"type")
			// setMetricProperty takes no id, so it acts on the metric added here; this call must
			// come before every property call below.
			metrics.addMetric(id,type)
			metrics.setMetricProperty("originalName",decode(atts,"originalName"))
			
			// Check active and detached attributes according to the metric kind
			def active=decodeBoolean(atts,"active")
			def detached=decodeBoolean(atts,"detached")
			def ignored=decodeBoolean(atts,"ignored")
			// Non-internal metrics are expected to carry no active or detached value, but a value
			// only produces a warning.
			if( !metrics.currentMetric.internal ) 
			{
				if( active != null )
					metrics.warning("Metric ${id} ${type}, 'active' status should be 'N/A'")
				if( detached != null )
					metrics.warning("Metric ${id} ${type}, 'detached' status should be 'N/A'")
			}
			else
			{
				// Internal metrics of an activated type need active set to TRUE or FALSE; every
				// other internal type must leave it unset.
				if( Metric.isActivatedMetric(type))
				{
					if( active == null )
						metrics.fatal("Metric ${id} ${type}, 'active' status must be TRUE or FALSE") 	
				}
				else
				{
					if( active != null )
						metrics.fatal("Metric ${id} ${type}, 'active' status must be 'N/A'") 
				}
				// The same rule applies to detached, keyed on whether the type is an attachment
				// metric.
				if( Metric.isAttachmentMetric(type))
				{
					if( detached == null )
						metrics.fatal("Metric ${id} ${type}, 'detached' status must be TRUE or FALSE")
				}
				else
				{
					if( detached != null )
						metrics.fatal("Metric ${id} ${type}, 'detached' status must be 'N/A'")
				}
			}
			// The ignored attribute is stored without any check against the metric kind.
			metrics.setMetricProperty("active",active)
			metrics.setMetricProperty("detached",detached)
			metrics.setMetricProperty("ignored",ignored)
			metrics.setMetricProperty("uuid",decode(atts,"uuid"))
			
			// Metrics description
			metrics.setMetricProperty("originalDescription","See Metric Documentation")
	 	}					
	}	
}

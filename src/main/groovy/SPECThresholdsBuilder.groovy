/**
 * class SPECThresholdsBuilder
 * 
 * The class is an XML Groovy builder that takes a metrics container and the constructor
 * generates a file with the thresholds of its internal quality metrics in XML format.
 */
class SPECThresholdsBuilder extends Builder {

  SPECThresholdsBuilder(def filePath, def metrics) {
	super(filePath)
	/**
	 * Makes the builder quote the attribute values with double quotes.
	 */
	setDoubleQuotes(true)

	// Fallback applied only to 'quality-rule' metrics whose first threshold is null; the other
	// known types keep their null thresholds and only get a warning.
	def defaultRuleThresholds = [10.0, 70.0, 90.0, 99.0]
	
	// Written before the root closure so the declaration heads the generated file.
	mkp.xmlDeclaration(version:'1.0', encoding:'utf-8')

	root {
	  def metric, type, thresholds, id
      // Each map entry pairs the metric id (key) with the metric object (value).
      for (dict in metrics.map) {
		metric = dict.value
		
		// Ignores the non-internal metrics.
		if (!metric.internal) { continue }
		
		type = metric.getType()
		
		// Ignores the metrics of unknown type.
		if (type in ['quality-rule', 'quality-measure', 'quality-distribution-category']) {
			id = dict.key
			
			// Sets default thresholds for rules whose first threshold is missing.
			if ((thresholds = metric.thresholds)[0] == null) {
			  if (type == 'quality-rule') {
				thresholds = defaultRuleThresholds
				metrics.warning("Metric $id: Set default thresholds for $thresholds")
			  }
			  else {
				metrics.warning("Missing thresholds for $type '$id': $thresholds")
			  }
			}
			
			// The local variable metric shadows the builder's dynamic element name, so this.metric
			// is needed to emit a metric element; each null threshold becomes the string 'N/A'.
			this.metric(
			  id        : id,
			  type	    : type,
			  originalName: metric.properties.originalName,
			  thresholdToGet1: (thresholds[0] != null)? thresholds[0]: 'N/A',
			  thresholdToGet2: (thresholds[1] != null)? thresholds[1]: 'N/A',
			  thresholdToGet3: (thresholds[2] != null)? thresholds[2]: 'N/A',
			  thresholdToGet4: (thresholds[3] != null)? thresholds[3]: 'N/A'
			) {}
		//  end of the identifying of the metric type if
		}
		//  end of the metric for loop
	  }
	//  end of the root-closure
	}
	//	end of the constructor
  }

//	end of the class
}

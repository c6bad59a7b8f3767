/*
** MetricsDirectoryBuilder : build metrics.xml
*/
 	
class MetricsDirectoryBuilder extends Builder
{	
	// Writes one metric element per entry in metrics.map, in the map's iteration order, keeping
	// only metrics that are required or ignored.
	MetricsDirectoryBuilder(filePath,metrics)
	{
		// Build the document
		super(filePath)
		setDoubleQuotes(true)
		mkp.xmlDeclaration(version:"1.0", encoding:'utf-8')	
		// Every kept metric becomes a child of the single root element.
		root
		{	
			for (entry in metrics.map) {
				def metric=entry.value
				
				// Skip metrics that are neither required nor ignored
				if (!(metric.required || metric.properties.ignored)) continue
				
				// Complete missing metric properties
				if (metric.properties.originalName==null) metric.properties.originalName=metric.documentation.english.name
				
				// metric
				def atts=null
				def active=metric.properties.active
				def detached=metric.isDetached()
				def ignored=metric.properties.ignored
				// Only null is replaced by N/A for active, detached and ignored, so false is
				// written as false. Type and originalName use the Elvis operator, so any
				// Groovy-false value there also becomes N/A.
				atts=['id':metric.properties.id,
					  'type':metric.getType()?:"N/A",
					  'originalName':metric.properties.originalName?:"N/A",
					  'active':active!=null ? active : "N/A",
					  'detached':detached!=null ? detached : "N/A",
					  'ignored':ignored!=null ? ignored : "N/A"
				]
				// UUID
				if ( MasterModelsBuilder.options.uuid ) atts.uuid=metric.properties.uuid
				// Builder element, not the local metric variable
				this.metric(atts) {
				}
			}
		}
	}
}

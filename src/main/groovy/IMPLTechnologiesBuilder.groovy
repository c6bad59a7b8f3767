/*
 * Writes the technology entries XML file, with double-quoted attributes, from a metrics
 * collection. Each internal quality rule becomes one metric element per technology it covers, and
 * each entry's label comes from INI's technology table.
 */
import com.castsoftware.metricscompiler.pivot.MetricType

// generate the IMPLTechnologies.xml file from the "metrics" MasterHandler

class IMPLTechnologiesBuilder extends Builder
{
	IMPLTechnologiesBuilder( filePath, metrics )
	{
		super( filePath )
		setDoubleQuotes( true )
		
		mkp.xmlDeclaration( version : '1.0', encoding : 'utf-8'  )
		root {
			// only internal quality rules go to the IMPLTechnologies file, one entry per technology
			for( dict in metrics.map )
			{
				def currentMetric = dict.value
				if( currentMetric.internal )
				{
					def id = dict.key
					def type = currentMetric.getType()
					if( currentMetric.getMetricType() == MetricType.QUALITY_RULE )
						if( !currentMetric.isTechnologySpecific() )
							// A rule that is not tied to a technology gets a single entry with
							// filter 0, which INI labels 'ALL TECHNOLOGIES'.
							metric( id		   : id,
									type	   : type,
									originalName : currentMetric.properties.originalName,
									filter 		: 0,
									filterLabel : INI.getFilterLabel(0) )
						else
							for( technoID in currentMetric.technologies.sort() )
								// Technology codes are sorted so the output order is stable; a
								// rule with technologies [140029, -5] gives filter -5 first, then
								// 140029.
								metric( id		   : id,
										type	   : type,
										originalName : currentMetric.properties.originalName,
										filter 		: technoID,
										filterLabel : INI.getFilterLabel(technoID) )
				}
			}
		}
	}
}

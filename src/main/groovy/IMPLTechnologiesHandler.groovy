/*
 * Reads a technology entries file through SAX and checks each metric element's filter label
 * against INI's technology table. Each element's filter code is handed to the metrics collection,
 * and once the document ends the collection checks its quality rule technologies.
 */
import org.xml.sax.Attributes

class IMPLTechnologiesHandler extends MasterHandler
{
	IMPLTechnologiesHandler( metrics )
	{
		super( metrics )
	}
	
	@Override
	void startElement( String ns, String localName, String qName, Attributes atts )
	{
		switch( localName )
		{		
			case 'metric' : def id = decode( atts, 'id' )
							def type = decode( atts, 'type' )
							
							metrics.findMetric( id, type )
							
							def filterCode = decode( atts, 'filter' )
							def filterLabel = decode( atts, 'filterLabel' )
							
							// The code is parsed to an integer because the table's keys are
							// integers, so the string would find no label; a non-numeric filter
							// throws here.
							def code = filterCode.toInteger()
							def expectedLabel = INI.getFilterLabel( code )
							
							// an unknown filter code takes the label found in the file
							if( expectedLabel != filterLabel )
								// An unknown code, say 999, takes the label from the file, so
								// later lookups, including the builder's, return that label.
								if( expectedLabel == 'NO LABEL' )
									INI.setFilterLabel( code, filterLabel )
								else
									metrics.error( "Metric $id, filter label '$filterLabel' does not match filter code '$filterCode', expected $expectedLabel" )
									
							metrics.addTechnology( filterCode )
							break
		}
	}
	
	@Override
	void endDocument()
	{
		metrics.checkQualityRuleTechnologies()
	}
}

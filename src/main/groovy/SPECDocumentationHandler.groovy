/*
 * Parses the documentation XML back: a metric element finds or creates its metric and remembers
 * the section, then each child's text is stored under that language.
 */
import org.xml.sax.Attributes

class SPECDocumentationHandler extends MasterHandler {
	// Current section being read
	def section

	SPECDocumentationHandler(metrics) {
		super(metrics)
	}

	@Override
	void startElement(String ns, String localName, String qName, Attributes atts) {
		if (localName in 'metric') {
			metrics.findOrAddMetric(decode(atts, 'id'), decode(atts, 'type'))
			section = decode(atts, 'section')
		}
		else text = new StringBuilder()
	}

	@Override
	void endElement(String ns, String localName, String qName) {
		// Only language elements reach this; their buffer was created in startElement.
		if (!(localName in 'root') && !(localName in 'metric')) {
			metrics.setMetricDocumentation(localName, section, text.toString())
			text = null
		}
	}
}

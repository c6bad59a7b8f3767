/*
 * Parses the contributors XML back: each metric element picks its criterion by id and type, then
 * adds a contributor from the element's attributes.
 */
import org.xml.sax.Attributes

class SPECContributorsHandler extends MasterHandler {
	SPECContributorsHandler(metrics) {
		super(metrics)
	}

	@Override
	void startElement(String ns, String localName, String qName, Attributes atts) {
		// `in` on a String compares by equality, so only elements named exactly metric are
		// handled.
		if (localName in 'metric') {
			metrics.findMetric(decode(atts, 'id'), decode(atts, 'type'))
			metrics.addContributor(	decode(atts, 'contributorId'),
									decode(atts, 'contributorType'),
									decode(atts, 'weight'),
									decode(atts, 'critical'),
									'N/A')
		}
	}
}

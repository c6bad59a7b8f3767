/*
 * Base SAX handler that collects element text and decodes attributes; every decoder reads the
 * literal 'N/A' as an absent value and returns null.
 */
import org.xml.sax.Attributes
import org.xml.sax.helpers.DefaultHandler

class MasterHandler extends DefaultHandler {
    StringBuilder text
    def metrics

    MasterHandler(metrics) {
        this.metrics = metrics
    }

    @Override
    void characters(char[] chars, int offset, int length) {
        // Character data is kept only while text is non-null, so setting or clearing text decides
        // which element content is collected.
        if (text == null) {
            return
        }
        def s = new String(chars, offset, length)

        text.append s
    }

    def decode(Attributes atts, String name) {
        def val = atts.getValue(name)
        if (val == 'N/A') {
            return null
        }
        val
    }

	def decodeAttribute(atts, name) {
		
		def val = decode(atts, name)
		
		if (val == null) {
			
			// When the attribute is absent or 'N/A', the lookup is retried under the name that
			// attributesAlias maps it to.
			def alias = attributesAlias[name]
			
			if (alias != null) {
				
				val = decode(atts, alias)
			}
		}
		val
	}

    def decodeBoolean(Attributes atts, String name) {
        def val = atts.getValue(name)
        if (val == 'N/A') {
            return null
        }
        if (val == null) {
            metrics.fatal("Metric ${atts.getValue('id')}, missing value for attribute '${name}'")
        }
        return val.toBoolean()
    }

    def decodeInteger(Attributes atts, String name) {
        def val = atts.getValue(name)
        if (val == 'N/A') {
            return null
        }
        if (val == null) {
            // A missing attribute is reported through metrics.fatal, with the metric id in the
            // message.
            metrics.fatal("Metric ${atts.getValue('id')}, missing value for attribute '${name}'")
        }
        return val.toInteger()
    }
}

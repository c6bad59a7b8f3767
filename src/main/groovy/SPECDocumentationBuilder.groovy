/*********************************************************************************
 *
 * Builds the XML file that contains SPEC documentation.
 *
 ********************************************************************************/

class SPECDocumentationBuilder extends Builder {
	SPECDocumentationBuilder(def filePath, def metrics) {
		super(filePath)
		setDoubleQuotes(true)

		mkp.xmlDeclaration(version: '1.0', encoding: 'utf-8')

		root {
			for(metric in metrics.map) {
				def id = metric.key
				metric = metric.value
				// Non-internal metrics produce no documentation elements.
				if (!metric.internal) continue
				// Metrics keyed -1 and children of the metric with id 60002 are skipped.
				if (id == -1) continue
				if (metric.parent != null && metric.parent.properties.id == 60002) continue
				def documentation = metric.documentation
				// A missing English name falls back to the original name, so a name section is
				// still written.
				if (documentation.english.name == null) documentation.english.name = metric.properties.originalName
				// Sections come only from English keys, so sections documented only in other
				// languages are never written; sorting keeps output order stable.
				def sections = documentation.english.keySet().sort()
				for(section in sections) {
					this.metric(id: id,
								type: metric.getType(),
								originalName: metric.properties.originalName,
								section: section) {
									// Each language with text for this section adds one child
									// element; nulls are omitted.
									for(language in documentation) {
										def text = language.value[section]
										// One element per language, named after the language key
										if (text != null)
											"${language.key}"(language.value[section])
									}
								}
				}
			}
		}
	}
}

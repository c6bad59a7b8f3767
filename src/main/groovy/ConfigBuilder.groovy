/*
 * Writes metric documentation as DSS_METRIC_DESCRIPTIONS rows through a Writer that goes either to
 * an XML file or to a database schema, depending on which constructor is used. The static block
 * reverses the handler's language map and caches its section names. append_METRIC_DESCRIPTIONS
 * wraps all rows in one startSequence/endSequence pair.
 */
import com.castsoftware.metricscompiler.ConfigDescHandler
import com.castsoftware.metricscompiler.Metrics
import com.castsoftware.metricscompiler.pivot.Metric

class ConfigBuilder {
	static Map<String, String> languages = new HashMap<>()
	static Map<String, String> sectionsNames
	Writer writer
	static {
		// reverse the handler's language map
		for (Map.Entry dict : ConfigDescHandler.getLanguages().entrySet()) languages.put(dict.getValue(), dict.getKey())
		sectionsNames = ConfigDescHandler.getSectionsNames()
	}

	ConfigBuilder(String filePath) {
		System.err.println("Dump " + filePath)
		writer = new XmlWriter(filePath)
	}

	ConfigBuilder(Properties jdbcParams, String schema) {
		writer = new DbWriter(jdbcParams, schema)
	}

	void append_METRIC_DESCRIPTIONS(Metrics metrics) {
		// One record object is refilled and handed to the writer for every row.
		DssMetricDescriptionsRecord record = new DssMetricDescriptionsRecord()
		writer.startSequence(record)
		for (Map.Entry dict : metrics.getMap().entrySet()) {    // id -> Metric
			Metric metric = dict.getValue()

			// Only metrics marked internal are written, and ignored ones are dropped even if
			// internal.
			if (!metric.isInternal()) continue
			if (metric.isIgnored()) continue

			int id = dict.getKey()
			for (Map.Entry langDict : metric.getDocumentation().entrySet()) {
				Map sections = langDict.getValue()
				// Each section entry maps a description type id (key) to the section name used in
				// the documentation map (value).
				for (Map.Entry section : sectionsNames.entrySet()) {
					String v = sections.get(section.getValue())
					if (v == null) continue    // ignore missing section
					record.metricId = id
					record.descriptionTypeId = section.getKey()
					// Map.get gives null if the documentation language is not in the handler's
					// map.
					record.language = languages.get(langDict.getKey())
					record.metricDescription = v
					writer.addElement(record)
				}
			}
		}
		writer.endSequence()
	}
}

package com.castsoftware.metricscompiler

/**
 * SAX pass over a config description file, or over a plugin file: each DSS_METRIC_DESCRIPTIONS
 * row becomes one section of a metric's documentation in one language. Its static maps give the
 * codes of the LANGUAGE and DESCRIPTION_TYPE_ID columns.
 */
class ConfigDescHandler extends ConfigDataHandler1 {
	static Map<String, String> languages = ['en': 'english', 'fr': 'french', 'de': 'german', 'it': 'italian', 'es': 'spanish']
	static Map<String, String> sectionsNames = ['1': 'name', '2': 'description', '3': 'rationale', '4': 'reference',
		'5': 'remediation', '6': 'remediationSample', '7': 'output', '8': 'sample', '9': 'total', '10': 'shortName',
		'11': 'associatedValueName']

	ConfigDescHandler(Metrics metrics) {
		super(metrics)
	}

	void handleRow(String table, Map<String, String> row) {
		if (table != 'DSS_METRIC_DESCRIPTIONS') return
		select(row.METRIC_ID)
		metrics.setMetricDocumentation(languages[row.LANGUAGE], sectionsNames[row.DESCRIPTION_TYPE_ID], row.METRIC_DESCRIPTION)
	}
}

package com.castsoftware.metricscompiler.pivot

/**
 * The metric kinds, each with the type name used in master and config files.
 */
enum MetricType {
	BUSINESS_CRITERION('business-criterion'),
	TECHNICAL_CRITERION('technical-criterion'),
	QUALITY_RULE('quality-rule'),
	QUALITY_MEASURE('quality-measure'),
	QUALITY_DISTRIBUTION('quality-distribution'),
	QUALITY_DISTRIBUTION_CATEGORY('quality-distribution-category'),
	BACKGROUND_FACT('background-fact'),
	SIZING_MEASURE('sizing-measure'),
	DELTA('delta'),
	FOLDER('folder'),
	COST('cost'),
	USER('user'),
	DIAGNOSIS('diagnosis')

	final String label

	MetricType(String label) {
		this.label = label
	}

	static MetricType fromLabel(String label) {
		values().find { it.label == label }
	}
}

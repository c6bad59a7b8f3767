package com.castsoftware.metricscompiler

import com.castsoftware.metricscompiler.pivot.Metric
import org.xml.sax.Attributes
import org.xml.sax.helpers.DefaultHandler

/**
 * First SAX pass over a config data file: adds a metric for each DSS_METRIC_TYPES row, with the
 * properties that the row carries. It gathers every row of the file, whatever its table, into a
 * map of column -> text, where the null marker and 'null' are read as null, and hands it to
 * handleRow, which the second pass and the description handler override. Its static maps give
 * the codes of the METRIC_TYPE and METRIC_GROUP columns.
 */
class ConfigDataHandler1 extends DefaultHandler {
	static final String NULL_TEXT = '$n$u$l$l$'
	static Map<String, String> metricLocations = ['1': 'local', '2': 'central', '3': 'local-central']
	static Map<String, String> metricGroups = ['1': 'business-criterion', '2': 'technical-criterion', '3': 'quality-rule',
		'4': 'diagnosis', '5': 'quality-measure', '6': 'user', '7': 'quality-distribution', '8': 'quality-distribution-category',
		'9': 'sizing-measure', '10': 'delta', '11': 'folder', '12': 'cost', '13': 'background-fact']
	// Operations that the master handlers take from INI.defaultValues for a type: operation -> INI key
	static final Map DEFAULT_OPERATIONS = [
		'quality-rule': [localSiteCalculateRatioGrades: 'qualityRuleGradeLocalProcedure',
			centralSiteCalculateRatioGrades: 'qualityRuleGradeCentralProcedure', localSiteFinalize: 'dssLocalProcedure'],
		'quality-measure': [localSiteCalculate: 'adgLocalProcedure', centralSiteCalculate: 'qualityMeasureCentralProcedure'],
		'background-fact': [centralSiteCalculate: 'backgroundFactCentralProcedure']]
	Metrics metrics
	Map<String, String> row
	StringBuilder text
	int depth

	ConfigDataHandler1(Metrics metrics) {
		this.metrics = metrics
	}

	// DATA holds the rows, and each row holds its columns
	void startElement(String ns, String localName, String qName, Attributes atts) {
		if (++depth == 2) row = [:]
		else if (depth == 3) text = new StringBuilder()
	}

	void characters(char[] chars, int offset, int length) {
		text?.append(chars, offset, length)
	}

	void endElement(String ns, String localName, String qName) {
		int level = depth--
		if (level == 3) {
			String value = text.toString()
			row[qName] = (value == NULL_TEXT || value == 'null') ? null : value
			text = null
		}
		else if (level == 2) handleRow(qName, row)
	}

	/** Selects the metric that a row names; a fragment may name base metrics that it does not define. */
	Metric select(id, String type = null) {
		metrics.isPlugin() ? metrics.findOrAddMetric(id, type) : metrics.findMetric(id, type)
	}

	void handleRow(String table, Map<String, String> row) {
		if (table != 'DSS_METRIC_TYPES') return
		String type = metricGroups[row.METRIC_GROUP], location = row.METRIC_TYPE
		// A quality rule makes its diagnosis itself, and the builder gives it fixed values
		if (type == 'diagnosis') return
		if (metrics.isPlugin()) metrics.findOrAddMetric(row.METRIC_ID, type)
		else metrics.addMetric(row.METRIC_ID, type)
		metrics.setMetricProperty('originalName', row.METRIC_NAME)
		metrics.setMetricProperty('originalDescription', row.METRIC_DESCRIPTION)
		metrics.setMetricProperty('ignored', false)
		// An inactive metric is written with type '0' in place of its location
		if (Metric.isActivatedMetric(type)) metrics.setMetricProperty('active', location != '0')
		metrics.setMetricProperty('executionLocation', metricLocations[location])
		metrics.setMetricProperty('executionPrecedenceConstraint', row.METRIC_DEPENDS_ON)
		if (type == 'quality-rule') {
			// 1: xxl, 2: not xxl, 4: not unify, 8: unify; neither bit of a pair: not set
			int options = row.METRIC_OPTIONS.toInteger()
			metrics.setMetricProperty('xxl', (options & 3) ? (options & 1) != 0 : null)
			metrics.setMetricProperty('unify', (options & 12) ? (options & 8) != 0 : null)
		}
		Integer scopeID = row.SCOPE_ID?.toInteger() ?: 0, propertyID = row.PROPERTY_ID?.toInteger() ?: 0
		// As in the master files, zero for both means no scope
		if (scopeID != 0 || propertyID != 0) {
			metrics.setMetricProperty('scopeID', scopeID)
			metrics.setMetricProperty('scopeLabel', INI.getSetLabel(scopeID))
			metrics.setMetricProperty('propertyID', propertyID)
		}
		DEFAULT_OPERATIONS[type]?.each { name, key -> metrics.addOperation(name, INI.defaultValues[key]) }
		if (type == 'background-fact') {
			metrics.setMetricProperty('executionLocation', INI.defaultValues.backgroundFactExecutionLocation)
			metrics.setResultType(INI.defaultValues.backgroundFactResultType)
		}
	}
}

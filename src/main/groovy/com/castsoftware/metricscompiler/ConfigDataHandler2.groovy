package com.castsoftware.metricscompiler

import com.castsoftware.metricscompiler.pivot.Metric

/**
 * Second SAX pass over a config data file, once every metric is known: links parents to children
 * and contributors (DSS_METRIC_TYPE_TREES), fills implementations (DSS_METRIC_VALUE_TYPES),
 * technologies and parameters (DSS_METRIC_PARAM_TYPES, DSS_METRIC_PARAM_VALUES) and thresholds
 * (DSS_METRIC_STATUS_THRESHOLDS). Rows of a quality rule's diagnosis (the rule's id plus one)
 * go to the rule. Its static maps give the codes of the value type, operator and parameter type
 * columns.
 */
class ConfigDataHandler2 extends ConfigDataHandler1 {
	static Map<String, String> valueTypes = ['0': null, '1': 'float', '2': 'percentage', '3': 'text', '4': 'object',
		'5': 'date', '6': 'integer', '7': 'no-value', '8': 'path', '9': 'group']
	static Map<String, String> operators = ['0': null, '1': 'sum', '2': 'count', '3': 'count-distinct', '4': 'average',
		'5': 'min', '6': 'max']
	// '0' is the row of a technology filter
	static Map<String, String> parameterTypes = ['0': 'technology', '1': 'text', '2': 'float', '3': 'integer',
		'4': 'text-list', '5': 'float-list', '6': 'integer-list']
	// METRIC_VALUE_INDEX -> implementation
	static final List IMPLEMENTATIONS = ['grade', 'detail', 'total']
	// Type of a parent that a fragment names without defining it, by the type of its child
	static final Map PARENT_TYPES = ['technical-criterion': 'business-criterion', 'quality-rule': 'technical-criterion',
		'quality-measure': 'technical-criterion', 'quality-distribution-category': 'quality-distribution', 'sizing-measure': 'folder']

	ConfigDataHandler2(Metrics metrics) {
		super(metrics)
	}

	/** The quality rule whose diagnosis has this id, or null. */
	Metric ruleOf(Integer id) {
		Metric rule = metrics.map[id - 1]
		(metrics.map[id] == null && rule?.type == 'quality-rule') ? rule : null
	}

	/** Selects the metric that owns the rows of this id: a diagnosis' rows belong to its rule. */
	Metric selectOwner(Integer id) {
		Metric rule = ruleOf(id)
		rule != null ? metrics.findMetric(rule.id, null) : select(id)
	}

	void handleRow(String table, Map<String, String> row) {
		Integer id = row.METRIC_ID.toInteger()
		switch (table) {
			case 'DSS_METRIC_TYPE_TREES':
				Integer parentId = row.METRIC_PARENT_ID.toInteger()
				// The link of a rule to its diagnosis carries the diagnosis scope
				if (ruleOf(id)?.id == parentId) {
					select(parentId)
					metrics.setImplementation('diagnosisScope', null, row.METRIC_SCOPE_PROCEDURE_NAME, null, null)
					break
				}
				// A child's scope procedures are written on its parent's row
				Metric child = select(id)
				metrics.setImplementation('scope', null, row.METRIC_SCOPE_PROCEDURE_NAME, row.METRIC_SCOPE_PROCEDURE_NAME_2, null)
				Metric parent = select(parentId, metrics.map[parentId]?.type ?: PARENT_TYPES[child.type])
				switch (parent.type) {
					case ['business-criterion', 'technical-criterion']:
						metrics.addContributor(id, null, row.AGGREGATE_WEIGHT, row.METRIC_CRITICAL, 'N/A')
						break
					case 'quality-distribution':
						metrics.addChild(id, null, row.METRIC_INDEX)
						break
					default:
						metrics.addChild(id, null, 'N/A')
				}
				break

			case 'DSS_METRIC_VALUE_TYPES':
				String name = IMPLEMENTATIONS[row.METRIC_VALUE_INDEX.toInteger()]
				String resultType = valueTypes[row.METRIC_VALUE_TYPE]
				Metric rule = ruleOf(id)
				if (rule != null) {
					metrics.findMetric(rule.id, null)
					metrics.setResultType(resultType)
					break
				}
				Metric metric = select(id)
				// Only quality rules have a grade; the grade row of another metric is the builder's default one
				if (name == 'grade' && metric.type != 'quality-rule') break
				metrics.setImplementation(name, row.METRIC_VALUE_NAME, row.METRIC_VALUE_PROCEDURE_NAME,
						row.METRIC_VALUE_PROCEDURE_NAME_2, operators[row.METRIC_AGGREGATE_OPERATOR])
				metric.implementation(name).resultType = resultType
				break

			case 'DSS_METRIC_PARAM_TYPES':
				if (row.PARAM_TYPE == '0') {
					select(id)
					metrics.addTechnology(row.OBJECT_TYPE_ID)
					break
				}
				selectOwner(id)
				metrics.findOrAddParameter(parameterTypes[row.PARAM_TYPE], row.PARAM_NAME, row.PARAM_DESCRIPTION, row.PARAM_INDEX)
				metrics.addParameterFilter(row.OBJECT_TYPE_ID)
				break

			case 'DSS_METRIC_PARAM_VALUES':
				Integer index = row.PARAM_INDEX?.toInteger()
				def parameter = selectOwner(id).allParameters.find { it.index == index }
				if (parameter == null) {
					metrics.error("Metric ${id}, no parameter of index ${index} for a parameter value")
					break
				}
				metrics.findOrAddParameter(parameter.type, parameter.name, null, null)
				metrics.addParameterValue(parameter.type in ['text', 'text-list'] ? row.PARAM_CHAR_VALUE : row.PARAM_NUM_VALUE,
						row.OBJECT_TYPE_ID)
				break

			case 'DSS_METRIC_STATUS_THRESHOLDS':
				Metric metric = select(id)
				// A distribution's rows are those of its categories, by category rank
				if (metric.type == 'quality-distribution') {
					Metric category = metric.children[row.STATUS?.toInteger()]
					if (category == null) {
						metrics.error("Metric ${id}, no category of rank ${row.STATUS} for thresholds")
						break
					}
					metrics.findMetric(category.id, null)
				}
				metrics.setMetricThresholds(row.THRESHOLD_1, row.THRESHOLD_2, row.THRESHOLD_3, row.THRESHOLD_4)
				break
		}
	}
}

package com.castsoftware.metricscompiler

import com.castsoftware.metricscompiler.pivot.Contributor
import com.castsoftware.metricscompiler.pivot.Metric
import com.castsoftware.metricscompiler.pivot.Parameter

import org.xml.sax.SAXException

/**
 * The model: metrics by id, in id order, with the metric, parameter and filter that the parsers
 * are filling. The parsers' calls name no metric; they act on currentMetric, which addMetric and
 * findMetric select. In a FRAGMENT model only the metrics over one million are the fragment's own
 * (internal); a BASE model's metrics are not written out until something requires them.
 * Findings: a warning is printed; an error is a warning under LAX, stops under STRICT and is
 * printed under ANALYSIS (-check); a fatal finding stops unless under ANALYSIS.
 */
class Metrics {
	static final int FRAGMENT_MIN_ID = 1000000

	Map<Integer, Metric> map = new TreeMap<>()
	Metric currentMetric
	Parameter currentParameter
	Integer currentFilter
	ModelType modelType
	ParserSeverity severity
	// ids of the quality rules that IMPLTechnologies named
	Set<Integer> technologiesRead = new HashSet<>()

	Metrics(ModelType modelType, ParserSeverity severity) {
		this.modelType = modelType
		this.severity = severity
	}

	Metrics(ParserSeverity severity) {
		this(ModelType.FULL, severity)
	}

	boolean isPlugin() { modelType == ModelType.FRAGMENT }

	boolean getCheckMode() { severity == ParserSeverity.ANALYSIS }

	void warning(message) {
		System.err.println("WARNING: " + message)
	}

	void error(message) {
		if (severity == ParserSeverity.LAX) warning(message)
		else if (severity == ParserSeverity.ANALYSIS) System.err.println("ERROR: " + message)
		else throw new SAXException(message.toString())
	}

	void fatal(message) {
		if (severity == ParserSeverity.ANALYSIS) System.err.println("ERROR: " + message)
		else throw new SAXException(message.toString())
	}

	boolean exist(String type) {
		map.values().any { it.type == type }
	}

	Metric addMetric(id, String type) {
		Integer key = id.toString().toInteger()
		if (map.containsKey(key)) {
			error("Metric ${id} is defined twice")
			return findMetric(id, type)
		}
		boolean internal = modelType != ModelType.FRAGMENT || key >= FRAGMENT_MIN_ID
		currentMetric = map[key] = new Metric(key, type, internal, modelType != ModelType.BASE)
	}

	/** Selects a metric and marks it required; an unknown id is an error, and the metric is added. */
	Metric findMetric(id, String type) {
		Metric metric = map[id.toString().toInteger()]
		if (metric == null) {
			error("Metric ${id} ${type}, not found in the metrics directory")
			return addMetric(id, type)
		}
		if (type != null && metric.type == null) metric.type = type
		else if (type != null && metric.type != type) error("Metric ${id}, type '${type}' does not match '${metric.type}'")
		metric.required = true
		currentMetric = metric
	}

	Metric findOrAddMetric(id, String type) {
		map.containsKey(id.toString().toInteger()) ? findMetric(id, type) : addMetric(id, type)
	}

	void setMetricProperty(String name, value) { currentMetric.setAnyProperty(name, value) }

	void setResultType(String resultType) { currentMetric.setResultType(resultType) }

	void addOperation(String name, String procedure) { currentMetric.addOperation(name, procedure) }

	void setImplementation(String name, String resultName, String sqlLocalProcedure, String sqlCentralProcedure, String operator1) {
		currentMetric.setImplementation(name, resultName, sqlLocalProcedure, sqlCentralProcedure, operator1)
	}

	void setMetricThresholds(t1, t2, t3, t4) {
		currentMetric.thresholds = [t1, t2, t3, t4].collect { it in [null, ''] ? null : it.toString().toDouble() }
	}

	void setMetricDocumentation(String language, String section, String text) {
		def sections = currentMetric.documentation[language]
		if (sections == null) sections = currentMetric.documentation[language] = [:]
		sections[section] = text
	}

	void resetMetricDocumentation() { currentMetric.documentation = [english: [:]] }

	void resetContributors() { currentMetric.contributorsMap.clear() }

	/** Links a child to the current metric; a numeric rank becomes the child's index. */
	void addChild(id, String type, rank) {
		Metric parent = currentMetric
		Metric child = findOrAddMetric(id, type)
		currentMetric = parent
		child.parent = parent
		if (rank != null && rank != 'N/A') child.properties.index = rank.toString().toInteger()
		parent.children[child.properties.index ?: child.id] = child
	}

	/** Adds to the current criterion the contributor that id names. */
	void addContributor(id, String type, weight, critical, aggregate) {
		Metric criterion = currentMetric
		Metric metric = findMetric(id, type)
		currentMetric = criterion
		criterion.contributorsMap[metric.id] = new Contributor(metric: metric,
				weight: weight?.toString()?.toInteger(), critical: critical?.toString()?.toBoolean(),
				index: criterion.contributorsMap.size() + 1)
	}

	void setContributor(id, String type, weight, critical, aggregate) { addContributor(id, type, weight, critical, aggregate) }

	void addTechnology(code) {
		Integer technology = code.toString().toInteger()
		technologiesRead << currentMetric.id
		if (technology != 0) currentMetric.technologies << technology
	}

	void findOrAddParameter(String type, String name, String description, index) {
		currentParameter = currentMetric.parameters[name]
		if (currentParameter == null) setParameter(type, name, description, index)
	}

	void setParameter(String type, String name, String description, index) {
		currentParameter = currentMetric.parameters[name] = new Parameter(type: type, name: name, description: description,
				index: (index == null || index == 'N/A') ? null : index.toString().toInteger())
	}

	void addParameterFilter(code) {
		currentFilter = code.toString().toInteger()
		if (currentParameter.filters[currentFilter] == null) currentParameter.filters[currentFilter] = []
	}

	/** Adds a value, typed as the parameter, to the filter given or, with 'N/A', to the current one. */
	void addParameterValue(String value, filter) {
		Integer code = filter == 'N/A' ? currentFilter : filter.toString().toInteger()
		def values = currentParameter.filters[code]
		if (values == null) values = currentParameter.filters[code] = []
		switch (currentParameter.type) {
			case ['integer', 'integer-list']: values << value.toBigDecimal().intValue(); break
			case ['float', 'float-list']: values << value.toDouble(); break
			default: values << value
		}
	}

	void checkParameterRequiredValues() {
		if (currentParameter.filters[currentFilter]?.isEmpty())
			error("Metric ${currentMetric.id}, parameter '${currentParameter.name}' has no value for filter ${currentFilter}")
	}

	void checkQualityRuleRequiredProperties() {
		def operations = currentMetric.getOperations()
		def required = [executionLocation: currentMetric.properties.executionLocation,
				localSiteDiagnose: operations.localSiteDiagnose.name, localSiteCountTotal: operations.localSiteCountTotal.name]
		// A rule computed on a scope needs no procedures of its own
		if (currentMetric.getIntegerProperty('scopeID', 0) != 0 || currentMetric.getIntegerProperty('propertyID', 0) != 0)
			required = [executionLocation: required.executionLocation]
		required.findAll { it.value == null }.each { error("Metric ${currentMetric.id}, missing value for '${it.key}'") }
	}

	void checkQualityRuleTechnologies() {
		for (metric in map.values())
			if (metric.type == 'quality-rule' && metric.internal && !(metric.id in technologiesRead))
				error("Metric ${metric.id}, no technology defined")
	}

	/** Warns about the attachment metrics of this model that no criterion or folder holds and that are not detached. */
	void checkAttachments() {
		def attached = new HashSet<Metric>()
		for (metric in map.values()) {
			attached.addAll(metric.allContributors*.metric)
			attached.addAll(metric.children.values())
		}
		for (metric in map.values())
			if (metric.internal && Metric.isAttachmentMetric(metric.type) && !metric.isDetached() && !metric.isIgnored()
					&& !(metric in attached) && metric.type != 'technical-criterion')
				warning("Metric ${metric.id} ${metric.type}, not attached although 'detached' is false")
	}

	/** A metric computed on the local site cannot wait for one computed on the central site. */
	void checkExecutionLocation() {
		for (metric in map.values()) {
			def constraint = metric.properties.executionPrecedenceConstraint
			if (constraint == null) continue
			for (id in constraint.toString().split(',')) {
				def required = map[id.trim().toInteger()]
				if (required == null)
					error("Metric ${metric.id}, unknown metric '${id}' in executionPrecedenceConstraint")
				else if (metric.properties.executionLocation == 'local' && required.properties.executionLocation == 'central')
					error("Metric ${metric.id} runs on the local site but requires metric ${id}, which runs on the central site")
			}
		}
	}

	void setModelType(ModelType modelType) { this.modelType = modelType }

	/** The metrics read so far become the base that a fragment hooks into: not its own, not written unless required. */
	void toggleHookMetrics() {
		for (metric in map.values()) {
			metric.internal = false
			metric.required = false
		}
	}

	/** true keeps only the EFP metrics internal, false only the others. */
	void toggleEFPMetrics(boolean enabled) {
		for (metric in map.values()) metric.efpSelection = enabled
	}
}

package com.castsoftware.metricscompiler.pivot

/**
 * One metric of an assessment model. Its values live in implementations (scope, grade, detail,
 * total, diagnosisScope, finalize); the operations that the master files name are a view of the
 * same procedures, mapped through OPERATIONS. A quality rule owns a diagnosis sub-metric, written
 * under the rule's id plus one, whose detail holds the diagnosis value type.
 */
class Metric {
	static final List ACTIVATED_TYPES = ['business-criterion', 'technical-criterion', 'quality-rule', 'quality-measure',
		'quality-distribution', 'sizing-measure', 'delta', 'folder']
	static final List ATTACHMENT_TYPES = ['technical-criterion', 'quality-rule', 'quality-measure', 'quality-distribution',
		'sizing-measure', 'delta']
	// Metrics of these types go to the EFP config files, all the others to the ADG ones
	static final List EFP_TYPES = ['folder', 'cost', 'user']

	// operation name -> implementation name and field
	static final Map OPERATIONS = [
		localSiteInitialize            : ['scope', 'sqlLocalProcedure'],
		localSitePrepare               : ['scope', 'sqlLocalProcedure'],
		localSiteDiagnose              : ['diagnosisScope', 'sqlLocalProcedure'],
		localSiteCountViolations       : ['detail', 'operator1'],
		localSiteCountTotal            : ['total', 'sqlLocalProcedure'],
		localSiteCalculateRatioGrades  : ['grade', 'sqlLocalProcedure'],
		localSiteCalculate             : ['detail', 'sqlLocalProcedure'],
		localSiteCountItems            : ['detail', 'sqlLocalProcedure'],
		centralSiteInitialize          : ['scope', 'sqlCentralProcedure'],
		centralSiteCalculateRatioGrades: ['grade', 'sqlCentralProcedure'],
		centralSiteCalculate           : ['detail', 'sqlCentralProcedure'],
		centralSiteCountItems          : ['detail', 'sqlCentralProcedure'],
		localSiteFinalize              : ['finalize', 'sqlLocalProcedure']
	]
	static final List QUALITY_RULE_OPERATIONS = ['localSiteInitialize', 'localSiteDiagnose', 'localSiteCountViolations',
		'localSiteCountTotal', 'localSiteCalculateRatioGrades', 'centralSiteInitialize', 'centralSiteCalculateRatioGrades',
		'localSiteFinalize']
	static final List CATEGORY_OPERATIONS = ['localSiteInitialize', 'localSiteCountItems', 'centralSiteCountItems']
	static final List PREPARE_OPERATIONS = ['localSitePrepare']
	static final List OTHER_OPERATIONS = ['localSiteInitialize', 'localSiteCalculate', 'centralSiteInitialize', 'centralSiteCalculate']

	String type
	Map properties = [:]
	Map<String, Map<String, String>> documentation = [english: [:]]
	List<Double> thresholds = [null, null, null, null]
	Set<Integer> technologies = new TreeSet<>()
	Map<Integer, Contributor> contributorsMap = new LinkedHashMap<>()
	Map<String, Parameter> parameters = new LinkedHashMap<>()
	Map<String, Implementation> implementations = new LinkedHashMap<>()
	// category rank, or the child's id when it has none -> child
	Map<Object, Metric> children = new LinkedHashMap<>()
	Metric parent
	Metric diagnosis
	// false for the metrics of the base model that a fragment hooks into
	boolean own = true
	// null: every metric; true: only EFP metrics; false: only the other ones
	Boolean efpSelection

	Metric(Integer id, String type, boolean internal, boolean required) {
		properties.id = id
		properties.required = required
		this.own = internal
		setType(type)
	}

	static boolean isActivatedMetric(type) { type in ACTIVATED_TYPES }

	static boolean isAttachmentMetric(type) { type in ATTACHMENT_TYPES }

	/** A quality rule gets its fixed implementations, operations and diagnosis when its type is known. */
	void setType(String type) {
		this.type = type
		if (type != 'quality-rule' || diagnosis != null) return
		implementation('grade').resultType = INI.defaultValues.qualityRuleGradeResultType
		implementation('detail').resultType = INI.defaultValues.qualityRuleFailedChecksResultType
		implementation('total').resultType = INI.defaultValues.qualityRuleTotalChecksResultType
		implementation('diagnosisScope')
		diagnosis = new Metric(getId() + 1, 'diagnosis', own, false)
		diagnosis.implementation('detail')
	}

	Implementation implementation(String name) {
		implementations[name] ?: (implementations[name] = new Implementation())
	}

	Integer getId() { properties.id }
	String getName() { documentation.english?.name }
	String getOriginalName() { properties.originalName }
	String getOriginalDescription() { properties.originalDescription }
	Boolean isActive() { properties.active }
	Boolean isIgnored() { properties.ignored == true }
	Boolean isXXL() { properties.xxl }
	Boolean getUnifyFlag() { properties.unify }
	boolean getRequired() { properties.required }
	void setRequired(boolean required) { properties.required = required }
	MetricType getMetricType() { MetricType.fromLabel(type) }
	Map getEnglishDocumentation() { documentation.english }

	/** An attachment metric is attached unless marked detached; other metrics keep what was read. */
	Boolean isDetached() {
		isAttachmentMetric(type) ? properties.detached == true : properties.detached
	}

	boolean isInternal() {
		own && (efpSelection == null || (type in EFP_TYPES) == efpSelection)
	}

	void setInternal(boolean internal) { own = internal }

	boolean isRegular() { isInternal() }

	boolean isTechnologySpecific() { !technologies.isEmpty() }

	def getAnyProperty(String name) { properties[name] }

	void setAnyProperty(String name, value) { properties[name] = value }

	Integer getIntegerProperty(String name, Integer defaultValue) {
		def value = properties[name]
		value == null ? defaultValue : value.toString().toInteger()
	}

	/** The metric's own uuid, made once when none was read. */
	String uuid() {
		properties.uuid ?: (properties.uuid = 'uuid:' + UUID.randomUUID())
	}

	Collection<Contributor> getAllContributors() { contributorsMap.values() }

	/** Contributor id -> weight and critical flag, as -inspect prints them. */
	Map getContributors() {
		contributorsMap.collectEntries { id, c -> [(id): [weight: c.weight, critical: c.critical]] }
	}

	Collection<Parameter> getAllParameters() { parameters.values() }

	Set<Metric> getAllChildren() { new LinkedHashSet<>(children.values()) }

	Implementation getImplementation(String name) { implementations[name] }

	String getSqlLocalProcedureOrNull(String name) { implementations[name]?.sqlLocalProcedure }

	String getSqlCentralProcedureOrNull(String name) { implementations[name]?.sqlCentralProcedure }

	String getResultType() {
		(type == 'quality-rule' ? diagnosis : this).implementations.detail?.resultType
	}

	void setResultType(String resultType) {
		if (resultType == null) return
		(type == 'quality-rule' ? diagnosis : this).implementation('detail').resultType = resultType
	}

	void addOperation(String name, String procedure) {
		def target = OPERATIONS[name]
		if (target == null || procedure == null) return
		implementation(target[0])[target[1]] = procedure
	}

	void setImplementation(String name, String resultName, String sqlLocalProcedure, String sqlCentralProcedure, String operator1) {
		def implementation = implementation(name)
		if (resultName != null) implementation.resultName = resultName
		if (sqlLocalProcedure != null) implementation.sqlLocalProcedure = sqlLocalProcedure
		if (sqlCentralProcedure != null) implementation.sqlCentralProcedure = sqlCentralProcedure
		if (operator1 != null) implementation.operator1 = operator1
	}

	/** The operations that this kind of metric runs; a quality rule lists all of its own, named or not. */
	Map<String, Operation> getOperations() {
		def names = type == 'quality-rule' ? QUALITY_RULE_OPERATIONS :
				type == 'quality-distribution-category' ? CATEGORY_OPERATIONS :
				(type == 'cost' && getId() != 65005) ? PREPARE_OPERATIONS : OTHER_OPERATIONS
		Map<String, Operation> operations = new LinkedHashMap<>()
		for (name in names) {
			def target = OPERATIONS[name]
			def procedure = implementations[target[0]]?."${target[1]}"
			if (procedure != null || type == 'quality-rule') operations[name] = new Operation(name: procedure)
		}
		operations
	}

	/** How a sizing measure aggregates, read from its detail procedure. */
	String getAggregationType() {
		if (type == 'delta') return 'delta'
		switch (implementations.detail?.sqlLocalProcedure) {
			case 'APM_RESULT_COUNT': return 'count'
			case 'APM_RESULT_SUM': return 'sum'
		}
		null
	}
}

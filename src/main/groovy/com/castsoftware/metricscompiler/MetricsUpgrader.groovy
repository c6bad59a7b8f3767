package com.castsoftware.metricscompiler

import com.castsoftware.metricscompiler.pivot.Contributor
import com.castsoftware.metricscompiler.pivot.Metric
import com.castsoftware.metricscompiler.pivot.Parameter

/**
 * The -upgrade and -upgrade-fragment jobs: merges a new factory model into a customer model. The
 * factory's metrics are added or take over the definition of the customer's ones (documentation,
 * implementations, technologies, parameters, contributors and children); the customer's settings
 * (active flag, thresholds, contributor weights and critical flags, parameter values) are kept in
 * conservative mode, where a new quality rule is also added inactive, and the factory's win in
 * progressive mode. Customer metrics that the factory lacks stay. Only the factory's internal
 * metrics and their links are merged, so a fragment's hook metrics bring nothing else. Links are
 * made between metric objects of the customer model.
 */
class MetricsUpgrader {
	Map<Integer, Metric> customerMap
	Map<Integer, Metric> factoryMap

	MetricsUpgrader(customerMap, factoryMap) {
		this.customerMap = customerMap
		this.factoryMap = factoryMap
	}

	void merge(customerMetrics, factoryMetrics, boolean conservative) {
		def internals = factoryMap.values().findAll { it.isInternal() }
		for (factory in internals) {
			Metric customer = customerMap[factory.id]
			boolean keep = conservative && customer != null
			if (customer == null) customer = customerMetrics.addMetric(factory.id, factory.type)
			else customer.setType(factory.type)
			def properties = new LinkedHashMap(factory.properties)
			properties.uuid = customer.properties.uuid ?: properties.uuid
			properties.required = true
			if (keep) properties.active = customer.properties.active
			else if (conservative && factory.type == 'quality-rule') properties.active = false
			customer.properties = properties
			customer.documentation = factory.documentation.collectEntries { language, sections -> [(language): new LinkedHashMap(sections)] }
			customer.implementations = new LinkedHashMap(factory.implementations)
			if (factory.diagnosis != null) customer.diagnosis.implementations = new LinkedHashMap(factory.diagnosis.implementations)
			customer.technologies = new TreeSet(factory.technologies)
			if (!keep) customer.thresholds = new ArrayList(factory.thresholds)
			customer.parameters = factory.parameters.collectEntries { name, p ->
				def filters = keep && customer.parameters[name] != null ? customer.parameters[name].filters : p.filters
				[(name): new Parameter(index: p.index, name: name, type: p.type, description: p.description, filters: new LinkedHashMap(filters))]
			}
		}
		// links, once every internal factory metric has its customer metric
		for (factory in factoryMap.values()) {
			Metric customer = customerMap[factory.id]
			if (customer == null) continue
			def contributors = new LinkedHashMap<Integer, Contributor>()
			for (c in factory.allContributors) {
				Metric metric = customerMap[c.metric.id]
				if (metric == null || !(factory.isInternal() || c.metric.isInternal())) continue
				Contributor old = customer.contributorsMap[metric.id]
				contributors[metric.id] = conservative && old != null ? new Contributor(metric: metric, weight: old.weight, critical: old.critical)
						: new Contributor(metric: metric, weight: c.weight, critical: c.critical)
			}
			customer.contributorsMap.each { id, c -> if (!contributors.containsKey(id) && kept(factory, id)) contributors[id] = c }
			contributors.values().eachWithIndex { c, i -> c.index = i + 1 }
			customer.contributorsMap = contributors
			def children = new LinkedHashMap()
			factory.children.each { key, child ->
				Metric metric = customerMap[child.id]
				if (metric != null && (factory.isInternal() || child.isInternal())) children[key] = metric
			}
			customer.children.each { key, child -> if (!children.containsKey(key) && !children.containsValue(child) && kept(factory, child.id)) children[key] = child }
			children.values().each { it.parent = customer }
			customer.children = children
		}
	}

	// A customer link stays unless the factory defines it: a link to a metric the factory lacks, or
	// between two hook metrics of a fragment.
	private boolean kept(Metric factory, Integer id) {
		Metric metric = factoryMap[id]
		metric == null || (!factory.isInternal() && !metric.isInternal())
	}
}

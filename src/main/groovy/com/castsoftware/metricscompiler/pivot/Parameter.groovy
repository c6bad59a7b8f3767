package com.castsoftware.metricscompiler.pivot

/**
 * A contextual parameter of a metric. filters maps a technology or object type code (0 for the
 * default) to the list of values that apply to it.
 */
class Parameter {
	Integer index
	String name
	String type
	String description
	String uuid
	Map<Integer, List> filters = new LinkedHashMap<>()
}

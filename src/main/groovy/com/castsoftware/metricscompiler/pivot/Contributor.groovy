package com.castsoftware.metricscompiler.pivot

/**
 * A metric that contributes to a criterion's grade, with its weight, critical flag and position.
 */
class Contributor {
	Metric metric
	Integer weight
	Boolean critical
	Integer index
}

package com.castsoftware.metricscompiler.pivot

/**
 * One named step of a metric's computation; name holds the SQL procedure or operator it runs.
 */
class Operation {
	String name
}

package com.castsoftware.metricscompiler

/**
 * How parse findings are handled: LAX turns errors into warnings, STRICT stops at the first error,
 * ANALYSIS reports every finding and goes on (-check).
 */
enum ParserSeverity {
	LAX, STRICT, ANALYSIS
}

package com.castsoftware.metricscompiler.pivot

/**
 * One value of a metric (scope, grade, detail, total, diagnosisScope): its result name, type and
 * description, and the local and central SQL procedures with their aggregate operators.
 */
class Implementation {
	String resultName
	String resultDescription
	String resultType
	String sqlLocalProcedure
	String operator1
	String sqlCentralProcedure
	String operator2
}

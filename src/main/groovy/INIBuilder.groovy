/*
 * Writes quality-rule definitions as INI-style text, one block of sections per rule. build first
 * inverts the contributor links of every metric into a map from each contributing metric to the
 * aggregating metrics and their contributor records. It then walks the metrics again, skipping key
 * -1 and anything that is not a quality rule, and passes each rule with a running index and its
 * inverted contributions to printQualityRule. The shared out stream is set only by build, so
 * printQualityRule depends on build running first.
 */
import com.castsoftware.metricscompiler.pivot.Contributor
import com.castsoftware.metricscompiler.pivot.Metric
import com.castsoftware.metricscompiler.pivot.MetricType
import com.castsoftware.metricscompiler.pivot.Parameter

class INIBuilder {

	/**
	 * Null until build assigns it, so calling printQualityRule before build fails on the first
	 * out.println.
	 */
	static PrintStream out

	static String getSetComment(int technoID) {
		return ' # ' + INI.getSetLabel(technoID)
	}

	static String getTechnologyName(int technoID) {
		return INI.getFilterLabel(technoID) + " # Technology ID: $technoID"
	}

	/**
	 * no prefixes every key, so rule 0 yields keys like metrics.0.id; contributions maps
	 * aggregating Metric to Contributor and is null when nothing aggregates this rule.
	 */
	static void printQualityRule(no, metric, contributions) {

		out.println()
		out.println('###########################################')
		out.println('### ' + metric.getId() + ': ' + metric.getName())
		out.println('###########################################')

		//TODO FOR UNIFICATION WIP and XXL
		def unify = metric.getAnyProperty('unify') ?: 'N/A'
		def xxl = metric.getAnyProperty('xxl') ?: 'N/A'

		// convenient objects
		def thresholds = metric.getThresholds()
		def diagnosis = metric.getDiagnosis()
		def properties = metric.properties
		def resultType = diagnosis.getResultType()

		out.println()
		out.println('[Identity]')
		out.println("metrics.${no}.id=" + metric.getId())
		out.println("metrics.${no}.type=" + metric.getType())
		out.println("metrics.${no}.name=" + metric.getName())
		out.println("metrics.${no}.active=" + metric.isActive())
		out.println("metrics.${no}.detached=" + metric.isDetached())
		out.println("metrics.${no}.unify=" + unify)

		// TODO check INI.getTechnoIDs() ?
		def ait = 0
		for (t in metric.getTechnologies()) {
			out.println("metrics.${no}.applicableTechnologies.${ait}.name=" + INIBuilder.getTechnologyName(t))
			ait++
		}

		out.println()
		out.println('[Diagnosis]')
		out.println("metrics.${no}.xxl=" + xxl)
		// scopeID is followed by an INI comment naming its set, so it must convert with toInteger.
		out.println("metrics.${no}.scopeID=" + (properties.scopeID == null ? 'N/A' : properties.scopeID + INIBuilder.getSetComment(properties.scopeID.toInteger())))
		out.println("metrics.${no}.propertiesID=" + (properties.propertiesID ?: 'N/A'))
		out.println("metrics.${no}.valueType=" + (resultType ?: 'no-value'))

		for (Parameter p in metric.getAllParameters()) {
			//TODO adpative suffix
			out.println("metrics.${no}.parameters.${p.getIndex()}.name=" + p.getName())
			out.println("metrics.${no}.parameters.${p.getIndex()}.type=" + p.getType())
			int ti = 0
			for (f in p.getFilters().entrySet()) {
				out.println("metrics.${no}.parameters.${p.getIndex()}.technologies.${ti}.defaultValue=" + f.value)
				out.println("metrics.${no}.parameters.${p.getIndex()}.technologies.${ti}.name=" + INIBuilder.getTechnologyName(f.key))
				ti++
			}
		}

		out.println()
		out.println('[Execution]')
		out.println("metrics.${no}.executionLocation="+ (properties.executionLocation ?: 'N/A'))
		out.println("metrics.${no}.executionPrecedenceConstraint=" + (properties.executionPrecedenceConstraint ?: 'N/A'))
		for (op in metric.getOperations()) {
			out.println("metrics.${no}.operations.${op.key}=${op.value.name}")
		}
		out.println()
		out.println('[Thresholds]')
		// Grades are written from highest to lowest, so index 3 gives grade 4 and index 0 gives
		// grade 1.
		out.println("metrics.${no}.thresholdToGetGrade4=" + thresholds[3])
		out.println("metrics.${no}.thresholdToGetGrade3=" + thresholds[2])
		out.println("metrics.${no}.thresholdToGetGrade2=" + thresholds[1])
		out.println("metrics.${no}.thresholdToGetGrade1=" + thresholds[0])

		// quality rule contributions
		out.println()
		out.println('[Contributions]')
		int ci = 0
		// With no contributions, the section header is written with no entries beneath it.
		if (contributions != null) {
			for (c in contributions.entrySet()) {
				Metric aggr = (c.key)
				Contributor cont = c.value
				out.println("metrics.${no}.contributions.${ci}.metric=" + aggr.id + ' #' + aggr.originalName)
				out.println("metrics.${no}.contributions.${ci}.weight=" + cont.weight)
				out.println("metrics.${no}.contributions.${ci}.critical=" + cont.critical)
				ci++
			}
		}

		// print additional sections from INI documentation
		out.println()
		out.println('[Documentation]')
		def documentation = metric.getEnglishDocumentation()
		for (section in documentation) {
			out.println 'metrics.' + no + '.' + section.key + '=' + INIBuilder.toText(section.value)
		}
	}

	// multi-line text is wrapped in triple quotes
	static toText(String text) {
		// For 'a\nb' this returns a newline, triple quotes, the text, triple quotes and a newline,
		// so the value starts on its own line; single-line text is returned unchanged.
		return (text.contains('\n') || text.contains('\r') ?
				'\n"""' + text + '"""\n' :
				text)
	}

	/**
	 * Print the quality rules in INI format to standard output.
	 *
	 * @param metrics
	 * @return null
	 */
	static build(metrics) {

		out = System.out

		// collect, for each contributing metric, the aggregating metrics it contributes to
		def metric2contributions = [:]
		// If metric B lists a contributor C whose metric is A, this stores
		// metric2contributions[A][B] = C, so A's output names B with C's weight and critical flag;
		// a second contributor for the same pair overwrites the first.
		for (dict in metrics.map) {
			def id = dict.key
			// Key -1 is skipped here and in the printing loop.
			if (id == -1) continue
			def metric = dict.value
			for (Contributor contributor in metric.getAllContributors()) {
				Metric contributorMetric = contributor.getMetric()
				def contributions = metric2contributions[contributorMetric]
				if (contributions == null) {
					contributions = [:]
					metric2contributions[contributorMetric] = contributions
				}
				contributions[metric] = contributor
			}
		}

		// QUALITY RULES
		int no = 0

		for (dict in metrics.map) {
			def id = dict.key
			if (id == -1) continue
			def metric = dict.value
			if (metric.getMetricType() != MetricType.QUALITY_RULE) continue
			// no advances only for printed rules, so indices run contiguously from 0.
			INIBuilder.printQualityRule(no++, metric, metric2contributions[metric])
		}

		return null
	}
}

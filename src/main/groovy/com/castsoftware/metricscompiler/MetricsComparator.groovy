package com.castsoftware.metricscompiler

import com.castsoftware.metricscompiler.pivot.Metric

/**
 * The -diff job: reports the differences between two models as CSV lines, one per metric present on
 * one side only and per type, name, active flag, threshold, xxl or unify flag, technology,
 * contributor weight or critical flag and parameter value that differs. Only what PMX files, config
 * data and master files all carry is compared, so that a PMX file and the master files it was
 * encoded from give no difference line.
 */
class MetricsComparator {
	// the metric types that a PMX file holds
	static final List COMPARED_TYPES = ['business-criterion', 'technical-criterion', 'quality-rule', 'quality-measure',
		'quality-distribution', 'quality-distribution-category', 'background-fact', 'sizing-measure', 'delta']
	static final List THRESHOLD_TYPES = ['quality-rule', 'quality-measure', 'quality-distribution-category']
	// the folders of the sizing measures that a PMX file holds
	static final List SIZING_FOLDERS = [60003, 60004, 68000, 69016]

	static void wideCompare(left, right, PrintStream out, technologies) {
		out.println('sep=;')
		out.println('Metric ID;Metric Name;Metric Type;Difference;Left Value;Right Value')
		Map leftMap = compared(left.map), rightMap = compared(right.map)
		for (id in new TreeSet(leftMap.keySet() + rightMap.keySet())) {
			Metric l = leftMap[id], r = rightMap[id], m = l ?: r
			def report = { what, lv, rv ->
				if (lv != rv) out.println([id, toCSV(m.getName() ?: m.getOriginalName()), toCSV(m.type), toCSV(what.toString()), toCSV(lv), toCSV(rv)].join(';'))
			}
			if (l == null || r == null) {
				report('metric', l != null, r != null)
				continue
			}
			report('type', l.type, r.type)
			report('name', l.getName(), r.getName())
			if (Metric.isActivatedMetric(l.type)) report('active', l.isActive() == true, r.isActive() == true)
			if (l.type in THRESHOLD_TYPES) (0..3).each { report("threshold ${it + 1}", l.thresholds[it], r.thresholds[it]) }
			if (l.type == 'quality-rule') {
				report('xxl', l.properties.xxl, r.properties.xxl)
				report('unify', l.properties.unify, r.properties.unify)
				(l.technologies + r.technologies).each { report("technology ${technologies[it] ?: it}", it in l.technologies, it in r.technologies) }
			}
			Map lc = contributors(l), rc = contributors(r)
			// a contributor whose metric is on one side only is told by that metric's line
			for (cid in new TreeSet(lc.keySet() + rc.keySet()).findAll { leftMap.containsKey(it) && rightMap.containsKey(it) }) {
				report("contributor ${cid} weight", lc[cid]?.weight, rc[cid]?.weight)
				report("contributor ${cid} critical", lc[cid]?.critical, rc[cid]?.critical)
			}
			for (name in new LinkedHashSet(l.parameters.keySet() + r.parameters.keySet())) {
				Map lf = l.parameters[name]?.filters ?: [:], rf = r.parameters[name]?.filters ?: [:]
				for (code in new TreeSet(lf.keySet() + rf.keySet())) report("parameter ${name} filter ${code}", lf[code] ?: null, rf[code] ?: null)
			}
		}
	}

	// The metrics that a PMX file would hold: not ignored, not the wildcard -1
	private static Map compared(Map map) {
		map.findAll { id, m -> id != -1 && !m.isIgnored() && m.type in COMPARED_TYPES &&
				(!(m.type in ['sizing-measure', 'delta']) || m.parent?.id in SIZING_FOLDERS) }
	}

	// The contributors that a PMX file would hold: neither detached nor ignored
	private static Map contributors(Metric metric) {
		metric.contributorsMap.findAll { id, c -> !c.metric.properties.detached && !c.metric.isIgnored() }
	}

	/**
	 * null gives N/A, a boolean TRUE or FALSE, a list its values joined by spaces. Text is quoted as
	 * CSVBuilder does: line feeds become a literal backslash-n, carriage returns are dropped, and text
	 * holding a semicolon or double quote is wrapped in quotes with inner quotes doubled.
	 */
	private static String toCSV(value) {
		if (value == null) return 'N/A'
		if (value instanceof Boolean) return value ? 'TRUE' : 'FALSE'
		String text = (value instanceof List ? value.join(' ') : value.toString()).replace("\n", "\\n").replace("\r", "")
		(text.contains(';') || text.contains('"')) ? '"' + text.replace('"', '""') + '"' : text
	}
}

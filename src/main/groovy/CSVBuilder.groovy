/*
 * Writes a metrics model to standard output as a semicolon-separated table, one row per
 * combination of business criterion, technical criterion, quality indicator and technology. build
 * sets the shared static stream and writes the two header lines. It then walks each business
 * criterion's contributors and their own contributors, passing every combination to printRow.
 * printRow formats each field with the private helpers, which turn booleans, nulls, metric types
 * and thresholds into fixed words and quote risky text. out must be set, as build does, before
 * printTitles or printRow runs.
 */
import com.castsoftware.metricscompiler.pivot.Contributor
import com.castsoftware.metricscompiler.pivot.MetricType

class CSVBuilder {
    /**
     * Shared by every print method and null until build assigns it.
     */
    static PrintStream out

    static void printTitles() {
        out.println("Business Criterion (BC);BC Key;TC Critical contribution;TC Weight;TC Key;Technical Criterion (TC);QRDM Critical contribution;QRDM Weight;QRDM Key;Quality Rule/Distrution/Measure (QRDM);Applicable Technology;Rationale;Reference;XXL;Unified;Active;Type;Grade 4.00 Threshold;Grade 3.00 Threshold;Grade 2.00 Threshold;Grade 1.00 Threshold")
    }

    static void printRow(bc, tcContributor, tc, qiContributor, qi, technology, documentation) {
        def xxl = qi.isXXL()
        def unify = qi.getAnyProperty('unify')
        def active = qi.isActive()
        // The thresholds are read at indexes 0 to 3, so the list needs at least four entries.
        def thresholds = qi.getThresholds()
        
        // Columns must keep the order of printTitles. Rationale falls back to the documentation
        // name, and a missing reference falls back to a fixed text. Null xxl, unify or active
        // flags print N/A. Thresholds are written from index 3 down to 0, filling the Grade 4.00
        // to 1.00 columns.
        out.println(toCSV(bc.getName()) + ";" + bc.getId() + ";"  +
                    booleanToCSV(tcContributor.critical) + ";" + tcContributor.weight + ";" + tc.getId() + ";" + toCSV(tc.getName()) + ";" +
                    booleanToCSV(qiContributor.critical) + ";" + qiContributor.weight + ";" + qi.getId() + ";" + toCSV(qi.getName()) + ";" +
                        technology + ";" + toCSV(documentation.rationale ?: documentation.name) + ";" +
                        toCSV(documentation.reference ?: 'Acme expertise & customer feedback')  + ";" +
                        ( xxl != null ? xxlToCSV(xxl) : "N/A") + ";" +
                        ( unify != null ? unifyToCSV((Boolean) unify) : "N/A" ) + ";" +
                        ( active != null ? booleanToCSV(active) : "N/A" ) + ";" +
                        MetricTypeToCSV(qi.getMetricType()) + ";" + thresholdToCSV(thresholds[3]) + ";" + thresholdToCSV(thresholds[2]) + ";" + thresholdToCSV(thresholds[1]) + ";" + thresholdToCSV(thresholds[0]))
    }
    
    private static def MetricTypeToCSV(MetricType type) {
        switch(type) {
            case MetricType.QUALITY_RULE:
                return 'Quality Rule'
            case MetricType.QUALITY_DISTRIBUTION:
                return 'Quality Distribution'
            case MetricType.QUALITY_MEASURE:
                return 'Quality Measure'
            default:
                // Any other type prints as its enum name.
                return type.toString()
        }
    }
    
    /**
     * Null and false both give non-Unified, but printRow already prints N/A for null.
     */
    private static def unifyToCSV(Boolean unify) {
        if (unify == Boolean.TRUE) {
            return "Unified"
        } else {
            return "non-Unified"
        }
    }
    
    private static def xxlToCSV(Boolean xxl) {
        if (xxl == Boolean.TRUE) {
            return "XXL"
        } else {
            return "non-XXL"
        }
    }
    
    private static def thresholdToCSV(Double threshold) {
        if (threshold == null) {
            return "N/A"
        } else {
            return threshold.toString()
        }
    }
    
    
    /**
     * Line feeds become a literal backslash-n and carriage returns are dropped. Only text holding
     * a semicolon or double quote is wrapped in quotes, with inner quotes doubled, so a"b;c
     * becomes "a""b;c". Text with just a line break stays unquoted, and null text returns null.
     */
    private static String toCSV(String text) {
        if (text == null)
            return null
        boolean linefeed = text.contains("\n") || text.contains("\r")
        boolean escape = text.contains(";") || text.contains("\"")
        if (!linefeed && !escape)
            return text

        if (linefeed)
            text = text.replace("\n", "\\n").replace("\r", "")
        if (!escape)
            return text

        text = text.replace("\"", "\"\"")
        return '"' + text + '"'
    }

    /**
     * Null and false both give FALSE.
     */
    private static String booleanToCSV(Boolean val) {
        if (val == Boolean.TRUE)
            return "TRUE"
        else
            return "FALSE"
    }


    static def build(metrics) {
        out = System.out
        // Names the separator for spreadsheet tools and must come before the header row.
        out.println("sep=;")
        printTitles()

        for (metric_dict in metrics.map) {
            def id = metric_dict.key
            // The entry keyed -1 is skipped.
            if (id == -1)
                continue
            def metric = metric_dict.value
			// Metric must represent a Business Criterion
            if (metric.getMetricType() != MetricType.BUSINESS_CRITERION) {
                continue
			}
			// Walk each TC of the BC and each QI of the TC
            for (Contributor tcContributor in metric.getAllContributors()) {
                def tc = tcContributor.getMetric()
                for (Contributor contributor in tc.getAllContributors()) {

                    def qi = contributor.getMetric()
                    def technologies = qi.getTechnologies()
					// A quality indicator with no technologies gets one row labelled ALL.
					// Otherwise it gets one row per technology id, labelled through
					// INI.getFilterLabel.
					if (technologies.isEmpty()) {
                        printRow(metric, tcContributor, tc, contributor, qi, "ALL", qi.getEnglishDocumentation())
                    } else {
						for (Integer technoID in technologies) {
							printRow(metric, tcContributor, tc, contributor, qi, INI.getFilterLabel(technoID), qi.getEnglishDocumentation())
                        }
                    }
                }
            }
        }
        // The result is only the printed text.
        return null
    }

}

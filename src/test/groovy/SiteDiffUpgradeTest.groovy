/*
 * The database, -diff and -upgrade jobs. The database test runs against the PostgreSQL server that
 * .ci/run starts: user metrics/metrics with the metric tables in schema metricsdb.
 */
import java.sql.DriverManager

import org.junit.jupiter.api.Test

import static org.junit.jupiter.api.Assertions.*

class SiteDiffUpgradeTest {
	// The -diff output begins with this line naming the separator and then the column titles; each
	// expected output below is this header plus one line per difference, so the header alone means
	// the two sides match.
	static final String HEADER = 'sep=;\nMetric ID;Metric Name;Metric Type;Difference;Left Value;Right Value\n'

	// a new version of the test model: weight and threshold of 7002 changed, rule 7004 added
	static File factoryMasters() {
		// Each replace rewrites every match in every copied file, so this relies on the two
		// strings occurring only for 7002. That holds if the diffs below report exactly the weight
		// change from 5 to 6 and the threshold 2 change from 70.0 to 75.0.
		def dir = Run.masters { it.replace('critical="false" weight="5"', 'critical="false" weight="6"').replace('thresholdToGet2="70.0"', 'thresholdToGet2="75.0"') }
		// The line goes just before the closing root tag, so it becomes the last child; the file
		// is rewritten inside the fresh copy, never in the shared masters.
		def add = { name, line -> new File(dir, name).with { text = text.replace('</root>', line + '\n</root>') } }
		// Rule 7004 needs an entry in three files: the directory, a contributor edge under 61001
		// with weight 1, and a technology filter of -5 labelled Java.
		add('MetricsDirectory.xml', '  <metric id="7004" type="quality-rule" originalName="Avoid goto" active="true" detached="false" ignored="false" />')
		add('SPECContributors.xml', '  <metric id="61001" type="technical-criterion" originalName="Architecture - Robustness" contributorId="7004" contributorType="quality-rule" contributorOriginalName="Avoid goto" critical="false" weight="1" />')
		add('IMPLTechnologies.xml', '  <metric id="7004" type="quality-rule" originalName="Avoid goto" filter="-5" filterLabel="Java" />')
		dir
	}

	// Names the PMX file in the folder that LegacyJobsTest.encoded returns for the given master
	// folder.
	static File pmx(File masters) { new File(LegacyJobsTest.encoded(masters), 'cast72assessmentmodel.pmx') }

	@Test
	void encodeToASiteFillsTheMetricTables() {
		// The site is one argument of four comma-separated parts: JDBC URL, user, password and
		// schema.
		def run = Run.main('-encode', '-inputdir', Run.MASTERS.path, '-outputsite', 'jdbc:postgresql://localhost:5432/postgres,metrics,metrics,metricsdb')
		assertEquals(0, run.status, run.err)
		def connection = DriverManager.getConnection('jdbc:postgresql://localhost:5432/postgres', 'metrics', 'metrics')
		// Joins each result row's columns with spaces, so a row holding 7000 and 50 compares as
		// '7000 50'.
		def rows = { sql ->
			def result = connection.createStatement().executeQuery(sql), list = []
			while (result.next()) list << (1..result.metaData.columnCount).collect { result.getString(it) }.join(' ')
			list
		}
		try {
			assertEquals(['7000', '7001', '7002', '7003', '10151', '60003', '60017', '61001'], rows('select metric_id from metricsdb.dss_metric_types order by metric_id'))
			assertEquals(['7000 50 90 95 99', '7002 10 70 90 99'], rows('select metric_id, threshold_1, threshold_2, threshold_3, threshold_4 from metricsdb.dss_metric_status_thresholds order by metric_id'))
			// The check uses containsAll without ordering, so the tree table may hold more edges
			// than these two.
			assertTrue(rows('select metric_id, metric_parent_id, aggregate_weight from metricsdb.dss_metric_type_trees').containsAll(['7000 61001 8', '7002 61001 5']))
			// Ordering by object_type_id puts -5 before 0, so the Java value 60 comes ahead of the
			// default value 100.
			assertEquals(['-5 60', '0 100'], rows('select object_type_id, param_num_value from metricsdb.dss_metric_param_values where metric_id = 7003 order by object_type_id'))
			assertEquals(['en Avoid empty catch blocks', 'fr Eviter les blocs catch vides'], rows('select language, metric_description from metricsdb.dss_metric_descriptions where metric_id = 7000 and description_type_id = 1 order by language'))
			['dss_metric_value_types', 'dss_metric_param_types'].each { assertFalse(rows("select 1 from metricsdb.$it").isEmpty()) }
		} finally {
			// Closing in finally keeps a failed assertion from leaving the connection open before
			// the second run.
			connection.close()
		}
		// Nothing listens on port 1, so the run must exit with status 1 and name both the URL and
		// the schema.
		run = Run.main('-encode', '-inputdir', Run.MASTERS.path, '-outputsite', 'jdbc:postgresql://localhost:1/postgres,metrics,metrics,metricsdb')
		assertEquals(1, run.status)
		assertTrue(run.err.contains('Cannot access jdbc:postgresql://localhost:1/postgres, schema: metricsdb'))
	}

	@Test
	void diffReportsEachDifferenceAsACsvLine() {
		// The left side is the unchanged masters and the right side is the new version, so each
		// line shows the old value before the new one, ordered by metric id.
		def run = Run.main('-diff', Run.MASTERS.path, factoryMasters().path)
		assertEquals(HEADER + '7002;Avoid long methods;quality-rule;threshold 2;70.0;75.0\n7004;Avoid goto;quality-rule;metric;FALSE;TRUE\n'
				+ '61001;Architecture - Robustness;technical-criterion;contributor 7002 weight;5;6\n', run.out.normalize())
		// a PMX file holds what its master files hold
		assertEquals(HEADER, Run.main('-diff', pmx(Run.MASTERS).path, Run.MASTERS.path).out.normalize())
	}

	@Test
	void upgradeKeepsTheCustomerSettingsOnlyWhenConservative() {
		// The customer model is the PMX of the unchanged masters, and the factory model is the PMX
		// of the edited copy.
		def customer = pmx(Run.MASTERS).path, factory = pmx(factoryMasters()).path, output = Run.folder()
		def conservative = new File(output, 'conservative.pmx'), progressive = new File(output, 'progressive.pmx')
		// The arguments are the mode, then the customer, factory and output paths.
		assertEquals(0, Run.main('-upgrade', 'conservative', customer, factory, conservative.path).status)
		assertEquals(0, Run.main('-upgrade', 'progressive', customer, factory, progressive.path).status)
		// Conservative keeps the customer's inactive 7004 and its threshold 2 of 70.0.
		assertEquals('false', Run.rule(conservative, '7004').@activeStatus.text())
		assertEquals('70.0', Run.rule(conservative, '7002').@threshold2.text())
		// progressive takes the factory's values where conservative keeps the customer's
		assertEquals(HEADER + '7002;Avoid long methods;quality-rule;threshold 2;70.0;75.0\n7004;N/A;quality-rule;active;FALSE;TRUE\n'
				+ '61001;Architecture - Robustness;technical-criterion;contributor 7002 weight;5;6\n',
				Run.main('-diff', conservative.path, progressive.path).out.normalize())
	}

	@Test
	void upgradeFragmentAddsTheFragmentRules() {
		def customer = pmx(Run.MASTERS).path, output = new File(Run.folder(), 'upgraded.pmx')
		// The fragment's rules are merged into the customer model and written to a new file,
		// leaving the customer file as the diff's left side.
		assertEquals(0, Run.main('-upgrade-fragment', 'progressive', customer, LegacyJobsTest.fragment().path, output.path).status)
		assertEquals(HEADER + '1020000;Avoid empty catch blocks;quality-rule;metric;FALSE;TRUE\n', Run.main('-diff', customer, output.path).out.normalize())
		assertEquals('true', Run.rule(output, '1020000').@activeStatus.text())
	}
}

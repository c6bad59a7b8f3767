/*
 * One test a job that reads master files, run as the command line runs them.
 */
import org.junit.jupiter.api.Test

import static org.junit.jupiter.api.Assertions.*

class MasterJobsTest {

	@Test
	void sortRewritesMasterFilesInTheirOrder() {
		// shuffle the lines of the files of one line a metric: sort must give the fixture back
		def input = Run.masters { text -> text.readLines().with { it[2..-2].every { it.endsWith('/>') } ? ([it[0], it[1]] + it[2..-2].reverse() + [it[-1]]).join('\n') : text } }
		def output = Run.folder()
		assertEquals(0, Run.main('-sort', '-inputdir', input.path, '-outputdir', output.path).status)
		def run = Run.main('-xmlDiff', '-inputdir', output.path, '-outputdir', Run.MASTERS.path)
		assertEquals(0, run.status)
		// Nine successes mean that every master file came back identical to the fixture.
		assertEquals(9, run.err.count('SUCCESS'))
		// a mistyped input directory is an error, and leaves the output as it was
		run = Run.main('-sort', '-inputdir', input.path + '/typo', '-outputdir', output.path)
		assertEquals(1, run.status)
		// The error names MetricsDirectory.xml, the file that the sort looked for first in the
		// mistyped folder.
		assertTrue(run.err.contains("ERROR: File not found: ${input.path}/typo/MetricsDirectory.xml"))
		// The output of the first sort still matches the fixture, so the failed run wrote nothing
		// over it.
		assertEquals(0, Run.main('-xmlDiff', '-inputdir', output.path, '-outputdir', Run.MASTERS.path).status)
	}

	@Test
	void encodeWritesConfigAndPmxFiles() {
		def output = Run.folder()
		assertEquals(0, Run.main('-encode', '-inputdir', Run.MASTERS.path, '-outputdir', output.path, '-strict', 'no').status)
		def adg = new XmlSlurper().parse(new File(output, 'ADG_ConfigData.xml'))
		// Metric 60003 is a folder, one of Metric.EFP_TYPES, so it is written to the EFP file and
		// never to the ADG one.
		assertEquals(['7000', '7001', '7002', '7003', '10151', '60017', '61001'], adg.DSS_METRIC_TYPES.METRIC_ID*.text())
		def efp = new XmlSlurper().parse(new File(output, 'EFP_ConfigData.xml'))
		assertEquals(['60003'], efp.DSS_METRIC_TYPES.METRIC_ID*.text())
		def thresholds = adg.DSS_METRIC_STATUS_THRESHOLDS.find { it.METRIC_ID.text() == '7000' }
		// The four thresholds are read from the elements THRESHOLD_1 to THRESHOLD_4 and keep the
		// order they have in the master files.
		assertEquals(['50.0', '90.0', '95.0', '99.0'], (1..4).collect { thresholds."THRESHOLD_$it".text() })
		def rule = Run.rule(new File(output, 'cast72assessmentmodel.pmx'), '7000')
		assertEquals('Avoid empty catch blocks', rule.@name.text())
		assertEquals('DIAG_ALL_CATCH', rule.computingConfiguration.'assessmentmodel.SQLComputingType'.@totalProcedure.text())

		// rule 7002 takes a float list, also for an object type; a background fact and a delta measure outside any
		// folder, which PMX writes without parameters, have one each; a distribution has an ignored category; the
		// model name holds an ampersand
		def input = Run.masters { it.replace('integer" parameterIndex', 'float-list" parameterIndex').replaceAll(/<defaultValue>(\d+)<\/defaultValue>\s*<defaultValuesList>N\/A/, '<defaultValue>N/A</defaultValue><defaultValuesList>$1 7') }
		// Appends the lines before the closing root tag, starting from an empty root when the file
		// does not exist yet.
		def add = { name, lines -> new File(input, name).with { text = (exists() ? text : '<root></root>').replace('</root>', lines.join('\n') + '</root>') } }
		def metric = { id, type, more -> "<metric id=\"$id\" type=\"$type\" originalName=\"M$id\" $more />" }
		// Builds a metric line with parameter attributes and turns it into an element holding a
		// default of 5 and no list.
		def parameter = { id, type, more -> metric(id, type, "parameterName=\"P$id\" parameterIndex=\"1\" parameterDescription=\"P\" $more").replace(' />', '><defaultValue>5</defaultValue><defaultValuesList>N/A</defaultValuesList></metric>') }
		// Activated types get real status values, while the background fact and the categories get
		// N/A, as they are not activated metrics.
		def status = 'active="true" detached="false" ignored', na = 'active="N/A" detached="N/A" ignored'
		add('MetricsDirectory.xml', [metric(20000, 'background-fact', "$na=\"false\""), metric(10200, 'delta', "$status=\"false\""),
				metric(66000, 'quality-distribution', "$status=\"false\""), metric(66001, 'quality-distribution-category', "$na=\"false\""), metric(66002, 'quality-distribution-category', "$na=\"true\"")])
		add('IMPLBackgroundFacts.xml', [metric(20000, 'background-fact', '')])
		add('IMPLSizingMeasures.xml', [metric(10200, 'delta', 'parentId="N/A" resultType="integer" centralSiteCalculate="DELTA_CALC"')])
		add('IMPLQualityDistributions.xml', [metric(66000, 'quality-distribution', 'parentId="60003" parentType="folder" resultType="float" localSiteInitialize="QD_INIT"')] +
				[66001, 66002].collect { metric(it, 'quality-distribution-category', "categoryRank=\"${it - 66000}\" parentId=\"66000\" parentType=\"quality-distribution\" resultType=\"integer\" localSiteInitialize=\"C$it\"") })
		// Both categories get the thresholds 10.0, 20.0, 30.0 and 40.0.
		add('SPECThresholds.xml', [66001, 66002].collect { metric(it, 'quality-distribution-category', (1..4).collect { n -> "thresholdToGet$n=\"${n}0.0\"" }.join(' ')) })
		add('IMPLParameters.xml', [parameter(20000, 'background-fact', 'parameterType="integer" filter="0" filterLabel="ALL TECHNOLOGIES"'), parameter(10200, 'delta', 'parameterType="integer" filter="0" filterLabel="ALL TECHNOLOGIES"'),
				parameter(7002, 'quality-rule', 'parameterType="float-list" filter="1234567" filterLabel="NO LABEL"').replace('"M7002" parameterName="P7002"', '"Avoid long methods" parameterName="Maximum lines"')])
		// The ampersand is escaped once in the template, so reading back R&D shows that encode
		// does not escape it a second time.
		new File(input, 'Config.xml.template').text = '<DATA model="R&amp;D"/>'
		output = Run.folder()
		def run = Run.main('-encode', '-inputdir', input.path, '-outputdir', output.path, '-strict', 'no')
		assertEquals(0, run.status, run.err)
		adg = new XmlSlurper().parse(new File(output, 'ADG_ConfigData.xml'))
		assertEquals('R&D', adg.@model.text())
		// 7003 is 7002 plus one, the diagnosis sub-metric that holds the rule's parameter values;
		// each list "60 7" or "100 7" is written as values 60 and 7 (or 100 and 7) with orders 0
		// and 1.
		assertEquals(['60 0', '7 1', '100 0', '7 1', '5 0'], adg.DSS_METRIC_PARAM_VALUES.findAll { it.METRIC_ID.text() == '7003' }.collect { it.PARAM_NUM_VALUE.text() + ' ' + it.PARAM_ORDER.text() })
		// Only 66001 hangs under the distribution, because 66002 is marked ignored.
		assertEquals(['66001'], adg.DSS_METRIC_TYPE_TREES.findAll { it.METRIC_PARENT_ID.text() == '66000' }.METRIC_ID*.text())
		assertEquals(['1'], adg.DSS_METRIC_STATUS_THRESHOLDS.findAll { it.METRIC_ID.text() == '66000' }.STATUS*.text())
		def pmx = new XmlSlurper().parse(new File(output, 'cast72assessmentmodel.pmx'))
		// Only the rule's parameter appears, as the background fact and the delta sit outside any
		// folder.
		assertEquals(['Maximum lines'], pmx.'**'.findAll { it.name().endsWith('ContextualParameter') }*.@name*.text())
		assertEquals(['1234567'], pmx.'**'.findAll { it.name() == 'amtmetamodel.ObjectType' }*.@amtId*.text())
		assertEquals(['66001'], pmx.'**'.findAll { it.name() == 'assessmentmodel.QualityDistributionCategory' }*.@externalID*.text())
	}

	@Test
	void encodeFragmentWritesOneConfigFileOfTheFragmentMetrics() {
		def input = Run.masters { it.replace('"7000"', '"1020000"') }
		def output = Run.folder()
		assertEquals(0, Run.main('-encodeUA', '-inputdir', input.path, '-outputdir', output.path, '-filename', 'UA.xml').status)
		assertEquals(['UA.xml'], output.list() as List)
		def data = new XmlSlurper().parse(new File(output, 'UA.xml'))
		// 1020001 is the rule's id plus one, the diagnosis sub-metric that every quality rule
		// owns.
		assertEquals(['1020000', '1020001'], data.DSS_METRIC_TYPES.METRIC_ID*.text())
		// the fragment's rule hooks into the base technical criterion
		def tree = data.DSS_METRIC_TYPE_TREES.find { it.METRIC_ID.text() == '1020000' }
		// The critical flag is written as 1, and the weight 8 comes from the base contribution
		// that rule 7000 had.
		assertEquals(['61001', '8', '1'], [tree.METRIC_PARENT_ID.text(), tree.AGGREGATE_WEIGHT.text(), tree.METRIC_CRITICAL.text()])
	}

	@Test
	void checkReportsEveryFindingAndGoesOn() {
		def input = Run.masters { it.replace('executionPrecedenceConstraint="7000"', 'executionPrecedenceConstraint="7000,9999"')
				.replace('executionLocation="local" executionPrecedenceConstraint="N/A" scopeID="0"', 'executionLocation="central" executionPrecedenceConstraint="N/A" scopeID="0"') }
		def run = Run.main('-check', '-inputdir', input.path)
		// -check reports the errors but still ends with status 0, since ANALYSIS goes on after
		// every finding.
		assertEquals(0, run.status)
		assertTrue(run.err.contains("ERROR: Metric 7002, unknown metric '9999' in executionPrecedenceConstraint"))
		assertTrue(run.err.contains('ERROR: Metric 7002 runs on the local site but requires metric 7000, which runs on the central site'))
		// The untouched fixture gives no error, so both errors above come from the two edits.
		assertFalse(Run.main('-check', '-inputdir', Run.MASTERS.path).err.contains('ERROR'))
	}

	@Test
	void addQualityRuleReadsTheNameFromTheConsole() {
		def dir = Run.masters()
		def java = "${System.getProperty('java.home')}/bin/java -cp ${System.getProperty('java.class.path')} MetricsCompiler"
		// Running the program under script gives it a terminal to read from, and the name is then
		// written to its standard input.
		def process = ['script', '-qec', "$java -add-quality-rule -inputdir $dir.path", '/dev/null'].execute()
		process.withWriter { it.write('Avoid goto\n') }
		assertEquals(0, process.waitFor())
		// The new rule takes id 7004, the next one after 7003, and starts as ignored.
		assertTrue(new File(dir, 'MetricsDirectory.xml').text.contains('<metric id="7004" type="quality-rule" originalName="Avoid goto" active="true" detached="false" ignored="true" />'))
		assertTrue(new File(dir, 'SPECContributors.xml').text.contains('contributorId="7004" contributorType="quality-rule" contributorOriginalName="Avoid goto" critical="false" weight="1"'))
	}

	@Test
	void exportWritesOneCsvRowPerRuleAndTechnology() {
		def lines = Run.main('-export', Run.MASTERS.path).out.readLines()
		assertEquals('sep=;', lines[0])
		// Besides the sep line, the export holds a header and one row for each of the two rules of
		// the fixture.
		assertEquals(4, lines.size())
		// A field holding a semicolon is quoted and its quotes doubled, and the thresholds come
		// out from 99.0 down to 50.0, the reverse of their order in the master files.
		assertEquals('Total Quality Index;60017;FALSE;1;61001;Architecture - Robustness;TRUE;8;7000;Avoid empty catch blocks;Java;"Errors are lost; see ""docs""";Acme expertise & customer feedback;non-XXL;Unified;TRUE;Quality Rule;99.0;95.0;90.0;50.0', lines[2])
		assertEquals('Total Quality Index;60017;FALSE;1;61001;Architecture - Robustness;FALSE;5;7002;Avoid long methods;ALL;Avoid long methods;Acme expertise & customer feedback;N/A;N/A;FALSE;Quality Rule;99.0;90.0;70.0;10.0', lines[3])
	}

	@Test
	void exportIniWritesEachRuleWithItsParametersAndContributions() {
		def out = Run.main('-export-ini', Run.MASTERS.path).out
		assertTrue(out.contains('metrics.0.id=7000\n'))
		assertTrue(out.contains('metrics.0.applicableTechnologies.0.name=Java # Technology ID: -5\n'))
		assertTrue(out.contains('metrics.1.scopeID=100 # SET_Cobol\n'))
		assertTrue(out.contains('metrics.1.parameters.1.technologies.0.name=Java # Technology ID: -5\n'))
		assertTrue(out.contains('metrics.1.contributions.0.metric=61001 #Architecture - Robustness\nmetrics.1.contributions.0.weight=5\n'))
		assertTrue(out.contains('metrics.0.operations.localSiteCountTotal=DIAG_ALL_CATCH\n'))
	}

	@Test
	void encodePotAndPo2jsonCarryTheTranslations() {
		def dir = Run.folder()
		def pot = new File(dir, 'metrics.pot')
		// A line break is put into the rationale to check how a multi-line text is carried through
		// the POT file.
		assertEquals(0, Run.main('-encode-pot', Run.masters { it.replace('lost; see', 'lost;\nsee') }.path, pot.path).status)
		assertTrue(pot.text.contains('# Total - procedure - DIAG_ALL_CATCH\nmsgid "metric.7000.total"\nmsgstr "Number of catch blocks"\n'))
		// The break splits the msgstr into a continuation string, with its quotes escaped.
		assertTrue(pot.text.contains('msgstr "Errors are lost;"\n"see \\"docs\\""'))
		def po = new File(dir, 'fr.po')
		// Only the name is translated, so the other texts in the JSON keep their English values.
		po.text = pot.text.replace('msgstr "Avoid empty catch blocks"', 'msgstr "Eviter les blocs catch vides"')
		assertEquals(0, Run.main('-po2json', po.path, dir.path).status)
		// The rationale keeps its line break as an escaped newline in the JSON string.
		assertEquals('{"associatedValueName":"Empty blocks","name":"Eviter les blocs catch vides","rationale":"Errors are lost;\\nsee \\"docs\\"","total":"Number of catch blocks"}',
				new File(dir, 'metric-7000.json').text)
		assertTrue(new File(dir, 'metrics-directory.json').text.startsWith('{\n"7000": "Eviter les blocs catch vides",\n"7002": "Avoid long methods"'))
	}

	@Test
	void inspectPrintsOneMetricAsJson() {
		def json = new groovy.json.JsonSlurper().parseText(Run.main('-inspect', '-inputdir', Run.MASTERS.path, '-metric', '7002').out)
		assertEquals(7002, json.id)
		assertEquals([10.0, 70.0, 90.0, 99.0], json.thresholds)
		assertEquals([id: 100, label: 'SET_Cobol'], json.scope)
		// The filter keys are strings because JSON object keys are always strings: -5 is Java and
		// 0 is the default filter.
		assertEquals(['-5': [60], '0': [100]], json.parameters['Maximum lines'].filters)
		assertEquals('ADG_RESULT_DIAG_STATUS', json.operations.localSiteCalculateRatioGrades.name)
	}

	@Test
	void recoverRewritesMasterFilesFromAnyLocation() {
		def output = Run.folder()
		// -recover also accepts a master folder as its source, and the masters it writes must
		// match the fixture.
		assertEquals(0, Run.main('-recover', Run.MASTERS.path, output.path).status)
		assertEquals(0, Run.main('-xmlDiff', '-inputdir', output.path, '-outputdir', Run.MASTERS.path).status)
	}

	@Test
	void xmlDiffFailsOnADifferentLine() {
		def changed = Run.masters { it.replace('weight="5"', 'weight="6"') }
		def run = Run.main('-xmlDiff', '-inputdir', changed.path, '-outputdir', Run.MASTERS.path)
		assertEquals(1, run.status)
		assertTrue(run.err.contains("SPECContributors.xml with ${Run.MASTERS.path}/SPECContributors.xml: FAIL"))
		// The report shows the differing line itself, not just the name of the file.
		assertTrue(run.err.contains('weight="6"'))
	}

	@Test
	void testUpgradeEncodesOriginalAndSortedMastersAlike() {
		def base = Run.folder()
		def dir = new File(base, 'testUpgrade')
		['inputMasters', 'outputLegacy', 'outputMasters', 'outputLegacy2', 'outputLegacyReference'].each { new File(dir, it).mkdirs() }
		Run.MASTERS.eachFile { new File(dir, 'inputMasters/' + it.name).text = it.text }
		// The reference legacy output is encoded straight from the fixture, and its status is not
		// checked here.
		Run.main('-encode', '-inputdir', dir.path + '/inputMasters', '-outputdir', dir.path + '/outputLegacyReference', '-strict', 'no')
		def run = Run.main('-testUpgrade', base.path)
		assertEquals(0, run.status)
		// Fifteen successes are expected over the comparisons that -testUpgrade runs in its
		// folders.
		assertEquals(15, run.err.count('SUCCESS'))
	}
}

/*
 * One test a job that reads legacy config files, on files that the tests encode from the fixture.
 */
import org.junit.jupiter.api.Test

import static org.junit.jupiter.api.Assertions.*

class LegacyJobsTest {
	// What config data cannot carry: an inactive rule's location and a folder's procedures
	static final Closure LOSSY = { it.replace('executionLocation="local" executionPrecedenceConstraint="7000"', 'executionLocation="N/A" executionPrecedenceConstraint="7000"').replace('FOLDER_INIT', 'N/A') }

	// Encodes the given master folder into a new folder with -strict no; the assertion stops the
	// calling test at a failed encode, so no later step reads a half-written folder.
	static File encoded(File masters = Run.MASTERS) {
		def dir = Run.folder()
		assertEquals(0, Run.main('-encode', '-inputdir', masters.path, '-outputdir', dir.path, '-strict', 'no').status)
		dir
	}

	/** A fragment config file UA.xml, encoded from the fixture where rule 7000 is the fragment's 1020000. */
	static File fragment() {
		def dir = Run.folder()
		// Every quoted "7000" in every master file becomes "1020000", so the rule and every
		// reference to it move together into the fragment range above one million; -encodeUA then
		// writes only the file named by -filename.
		assertEquals(0, Run.main('-encodeUA', '-inputdir', Run.masters { it.replace('"7000"', '"1020000"') }.path, '-outputdir', dir.path, '-filename', 'UA.xml').status)
		new File(dir, 'UA.xml')
	}

	@Test
	void decodeReadsConfigAndPmxBackIntoMasterFiles() {
		def output = Run.folder()
		// The PMX file is given by bare name because the encoded folder holds a file of that name
		// next to the config files.
		assertEquals(0, Run.main('-decode', '-inputdir', encoded().path, '-pmx', 'cast72assessmentmodel.pmx', '-outputdir', output.path).status)
		// Decoded masters are compared with the fixture after LOSSY, because config data cannot
		// carry an inactive rule's location or a folder's procedures.
		def run = Run.main('-xmlDiff', '-inputdir', output.path, '-outputdir', Run.masters(LOSSY).path)
		// the PMX file carries English documentation only, and a count operator for every rule
		assertEquals(['IMPLQualityRules.xml', 'SPECDocumentation.xml'], run.err.findAll(/(\w+\.xml): FAIL/) { it[1] }.sort())
		// Seven successes plus the two failures above account for all nine master files.
		assertEquals(7, run.err.count('SUCCESS'))
	}

	@Test
	void decodeUAReadsAFragmentOverItsBaseMasters() {
		def base = Run.masters()
		// The fragment is dropped into a copy of the base masters, so -decodeUA reads it over them
		// from one input folder.
		new File(base, 'UA.xml').text = fragment().text
		def output = Run.folder()
		assertEquals(0, Run.main('-decodeUA', '-inputdir', base.path, '-filename', 'UA.xml', '-outputdir', output.path).status)
		// The contributor line links the base criterion 61001 to the fragment's rule 1020000 and
		// keeps the weight and critical flag that rule 7000 had.
		assertTrue(new File(output, 'SPECContributors.xml').text.contains('<metric id="61001" type="technical-criterion" originalName="Architecture - Robustness" contributorId="1020000" contributorType="quality-rule" contributorOriginalName="Avoid empty catch blocks" critical="true" weight="8" />'))
		assertTrue(new File(output, 'SPECThresholds.xml').text.contains('<metric id="1020000" type="quality-rule" originalName="Avoid empty catch blocks" thresholdToGet1="50.0" thresholdToGet2="90.0" thresholdToGet3="95.0" thresholdToGet4="99.0" />'))
		// Base rule 7000 is still in the input masters, so its absence shows that only the
		// fragment's thresholds are written.
		assertFalse(new File(output, 'SPECThresholds.xml').text.contains('"7000"'))
	}

	@Test
	void recoverAndExportIniReadAConfigFile() {
		def ua = fragment()
		def output = Run.folder()
		// -recover takes the config file and the output folder as plain positional arguments.
		assertEquals(0, Run.main('-recover', ua.path, output.path).status)
		assertTrue(new File(output, 'IMPLQualityRules.xml').text.contains('<metric id="1020000" type="quality-rule" originalName="Avoid empty catch blocks" xxl="false" unify="true" executionLocation="local"'))
		def ini = Run.main('-export-ini', ua.path).out
		assertTrue(ini.contains('metrics.0.id=1020000\nmetrics.0.type=quality-rule\nmetrics.0.name=Avoid empty catch blocks\nmetrics.0.active=true'))
		assertTrue(ini.contains('metrics.0.operations.localSiteDiagnose=DIAG_EMPTY_CATCH'))
	}

	@Test
	void testCycleGivesTheSameMasterFilesTwice() {
		def base = Run.folder(), cycle = new File(base, 'testCycle')
		// Only the files whose names contain Config are copied, so the PMX file stays behind; the
		// with block creates the testCycle folder on first use and returns it.
		encoded().eachFile { if (it.name.contains('Config')) new File(cycle.with { mkdirs(); it }, it.name).text = it.text }
		['Step2-MasterFiles', 'Step3-ConfigData', 'Step4-MasterFiles'].each { new File(cycle, it).mkdirs() }
		// renameTo moves the rewritten fixture into place as the reference that the last step is
		// compared against.
		Run.masters(LOSSY).renameTo(new File(cycle, 'Step4-MasterFilesReference'))
		def run = Run.main('-testCycle', base.path)
		assertEquals(0, run.status, run.err)
		assertEquals(18, run.err.count('SUCCESS'))
	}

	@Test
	void testConfigRunsTheLegacyAndFragmentRoundTrips() {
		def base = Run.folder(), legacy = encoded(), ua = fragment()
		def testConfig = new File(base, 'testConfig')
		['inputLegacy', 'outputMasters', 'outputLegacy'].each { new File(testConfig, it).mkdirs() }
		legacy.eachFile { if (it.name.contains('Config')) new File(testConfig, 'inputLegacy/' + it.name).text = it.text }
		Run.masters(LOSSY).renameTo(new File(testConfig, 'outputMastersReference'))
		for (name in ['testSHELL', 'testPHP']) {
			def dir = Run.masters()
			new File(dir, 'ADG_ConfigData.xml').text = ua.text
			['outputMasters', 'outputConfig', 'outputConfigReference', 'outputMastersReference'].each { new File(dir, it).mkdirs() }
			new File(dir, 'outputConfigReference/ADG_ConfigData.xml').text = ua.text
			// the fragment's rule alone, as the fragment masters hold it
			for (file in ['SPECThresholds.xml', 'IMPLQualityRules.xml'])
				// readLines drops the line ends, so the kept lines are joined again; dropping
				// every line with "7002" leaves only the rule that becomes 1020000.
				new File(dir, 'outputMastersReference/' + file).text = new File(Run.MASTERS, file).readLines().findAll { !it.contains('"7002"') }.join('\r\n').replace('"7000"', '"1020000"')
			dir.renameTo(new File(base, name))
		}
		def run = Run.main('-testConfig', base.path)
		assertEquals(0, run.status, run.err)
		// The terms add up to 19 successes over both fragment folders and the legacy round trip.
		assertEquals(4 + 9 + 1 + 2 + 1 + 2, run.err.count('SUCCESS'))
	}

	@Test
	void testFullDecodesConfigAndPmxThenEncodesThemAgain() {
		def base = Run.folder(), full = new File(base, 'testFull')
		['outputMasters', 'outputLegacy', 'outputLegacyReference'].each { new File(full, it).mkdirs() }
		encoded().renameTo(new File(full, 'inputLegacy'))
		// the files that the PMX file's English-only documentation and count operators leave as they were
		for (name in ['ADG_ConfigData.xml', 'EFP_ConfigData.xml', 'EFP_ConfigDesc.xml'])
			new File(full, 'outputLegacyReference/' + name).text = new File(full, 'inputLegacy/' + name).text
		// The two master files that the PMX file cannot restore are deleted from the reference, so
		// they are not compared.
		Run.masters(LOSSY).with { new File(it, 'SPECDocumentation.xml').delete(); new File(it, 'IMPLQualityRules.xml').delete(); renameTo(new File(full, 'outputMastersReference')) }
		def run = Run.main('-testFull', base.path)
		assertEquals(0, run.status, run.err)
		// Seven successes are the nine master files minus the two deleted ones, and three are the
		// legacy files copied above.
		assertEquals(7 + 3, run.err.count('SUCCESS'))
	}

	@Test
	void aMissingOrMalformedConfigFileEndsWithTheErrorMessage() {
		// An empty input folder has no config file, so decode ends with status 1 and the not-found
		// message.
		def run = Run.main('-decode', '-inputdir', Run.folder().path, '-outputdir', Run.folder().path)
		assertEquals(1, run.status)
		assertTrue(run.err.contains('ERROR: File not found: '))
		def bad = new File(Run.folder(), 'bad.xml')
		// The XML is cut off inside its elements, so the message checked below comes from the XML
		// parser itself.
		bad.text = '<DATA><DSS_METRIC_TYPES><METRIC_ID>7000'
		run = Run.main('-export-ini', bad.path)
		assertEquals(1, run.status)
		assertTrue(run.err.contains('ERROR: XML document structures must start and end within the same entity.'))
	}
}

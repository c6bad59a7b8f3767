/*
 * The help, the usage errors, the switches that setOptions reads, and how the parser severity
 * treats a finding.
 */
import com.castsoftware.metricscompiler.Metrics
import com.castsoftware.metricscompiler.ModelType
import com.castsoftware.metricscompiler.ParserSeverity

import org.junit.jupiter.api.Test
import org.xml.sax.SAXException

import static org.junit.jupiter.api.Assertions.*

class UsageTest {

	@Test
	void helpAndUsageErrors() {
		// Help prints to stderr, begins with the program version, and still exits with status 0.
		def help = Run.main('-help')
		assertEquals(0, help.status)
		assertTrue(help.err.startsWith(INI.version))
		assertTrue(help.err.contains('usage: MetricsCompiler -diff             LOCATION1 LOCATION2'))
		assertTrue(Run.main('-test').out.startsWith('Usage:\n-testConfig BASEDIR'))
		// Each pair holds arguments and the start of the expected stderr. Every case must exit
		// with status 1, and -testCycle is rejected even though -test is accepted.
		[[[], 'Error: a command is required'],
		 [['-nothing'], "Error: unknown command '-nothing'"],
		 [['-testCycle'], "Error: unknown command '-testCycle'"],
		 [['-sort', '-input', 'x', '-outputdir', 'y'], "Error: unknown command line switch '-input'"],
		 [['-diff', 'a'], "Error: missing argument for switch '-diff'"],
		 [['-sort', '-inputdir', 'x', '-outputdir'], "Error: missing argument for switch '-outputdir'"],
		 [['-upgrade', 'fast', 'a', 'b', 'c'], 'Error: unknown upgrade mode'],
		 [['-upgrade-fragment', 'fast', 'a', 'b', 'c'], 'Error: unknown upgrade mode']].each { args, message ->
			def run = Run.main(args as String[])
			// Passing the arguments as the message identifies which case failed.
			assertEquals(1, run.status, args.toString())
			assertTrue(run.err.startsWith(message), run.err)
		}
		def bad = Run.main('-export-ini', '/no/such/place')
		assertEquals(1, bad.status)
		assertTrue(bad.err.contains("This path '/no/such/place' does not locate an Assessment Model"))
	}

	@Test
	void setOptionsFillsSingleAndListSwitches() {
		// A single switch maps to a string; a list switch maps to a list with one slot per
		// argument it takes.
		def options = ['-inputdir': 'in', '-strict': 'yes', '-diff': ['', '']]
		// From -1, -diff fills both slots from a and b and -strict is overwritten, while -inputdir
		// keeps 'in' since no argument names it.
		MetricsCompiler.setOptions(['-diff', 'a', 'b', '-strict', 'no'] as String[], -1, options)
		assertEquals(['-inputdir': 'in', '-strict': 'no', '-diff': ['a', 'b']], options)
		MetricsCompiler.setOptions(['-sort', '-inputdir', 'x'] as String[], 0, options)
		assertEquals('x', options['-inputdir'])
		// A copy is used so the defaults that Run.main restores stay untouched.
		options = new HashMap(Run.OPTIONS)
		MetricsCompiler.setOptions(['-inspect', '-metric', '7000'] as String[], 0, options)
		assertEquals('7000', options['-metric'])
	}

	@Test
	void severityDecidesWhatAFindingDoes() {
		def strict = new Metrics(ModelType.FULL, ParserSeverity.STRICT)
		strict.addMetric('7000', 'quality-rule')
		// Strict mode turns a second definition of the same id into an exception.
		def e = assertThrows(SAXException) { strict.addMetric('7000', 'quality-rule') }
		assertEquals('Metric 7000 is defined twice', e.message)
		def lax = new Metrics(ParserSeverity.LAX)
		lax.addMetric('7000', 'quality-rule')
		// Lax mode returns the metric already stored under the integer key 7000 instead of
		// failing.
		assertSame(lax.map[7000], lax.addMetric('7000', 'quality-rule'))
		assertThrows(SAXException) { lax.fatal('stop') }
		// Under analysis severity, fatal neither throws nor stops; it only sets checkMode.
		def analysis = new Metrics(ModelType.FULL, ParserSeverity.ANALYSIS)
		analysis.fatal('go on')
		assertTrue(analysis.checkMode)
		// a duplicated id in the master files stops a strict run with the program's message
		def input = Run.masters { !it.contains('detached=') ? it : it.replace('</root>', '<metric id="7000" type="quality-rule" originalName="x" active="true" detached="false" ignored="false" /></root>') }
		def run = Run.main('-encode', '-inputdir', input.path, '-outputdir', Run.folder().path)
		assertEquals(1, run.status)
		assertTrue(run.err.contains('ERROR: Metric 7000 is defined twice'))
		// The same input encodes with status 0 once -strict is no.
		assertEquals(0, Run.main('-encode', '-inputdir', input.path, '-outputdir', Run.folder().path, '-strict', 'no').status)
	}

	@Test
	void fragmentModelOwnsOnlyMetricsOverOneMillion() {
		def metrics = new Metrics(ModelType.BASE, ParserSeverity.LAX)
		metrics.addMetric('61001', 'technical-criterion')
		assertFalse(metrics.map[61001].required)
		// After the hook toggle and the switch to FRAGMENT, the contributor edge makes 61001
		// required but not internal, while the new 1020000 is internal and the model counts as a
		// plugin.
		metrics.toggleHookMetrics()
		metrics.setModelType(ModelType.FRAGMENT)
		metrics.addMetric('1020000', 'quality-rule')
		metrics.findMetric('61001', 'technical-criterion')
		metrics.addContributor('1020000', 'quality-rule', '3', 'true', 'N/A')
		assertFalse(metrics.map[61001].internal)
		assertTrue(metrics.map[61001].required)
		assertTrue(metrics.map[1020000].internal)
		assertTrue(metrics.isPlugin())
	}
}

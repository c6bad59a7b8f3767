/*
 * Runs MetricsCompiler.main in this JVM as the command line does, with its output captured and
 * System.exit turned into a return code, and lays out copies of the master files of the tests.
 */
import java.nio.file.Files

class Run {
	static final Map OPTIONS = INI.options.collectEntries { k, v -> [(k): v instanceof List ? new ArrayList(v) : v] }
	static final File MASTERS = new File(Run.getResource('/masters').toURI())

	static class Exit extends SecurityException {
		int status
	}

	int status
	String out
	String err

	/** Runs one command line; the options map is reset first, as a new process would have it. */
	static Run main(String... args) {
		INI.options.clear()
		OPTIONS.each { k, v -> INI.options[k] = v instanceof List ? new ArrayList(v) : v }
		def run = new Run()
		def outBytes = new ByteArrayOutputStream(), errBytes = new ByteArrayOutputStream()
		def stdout = System.out, stderr = System.err
		System.setOut(new PrintStream(outBytes, true, 'UTF-8'))
		System.setErr(new PrintStream(errBytes, true, 'UTF-8'))
		System.setSecurityManager(new SecurityManager() {
			void checkPermission(java.security.Permission p) {}
			void checkExit(int status) { throw new Exit(status: status) }
		})
		try {
			MetricsCompiler.main(args)
		} catch (Exit e) {
			run.status = e.status
		} finally {
			System.setSecurityManager(null)
			System.setOut(stdout)
			System.setErr(stderr)
		}
		run.out = outBytes.toString('UTF-8')
		run.err = errBytes.toString('UTF-8')
		run
	}

	/** A fresh folder holding a copy of the test master files, each text passed through edit. */
	static File masters(Closure edit = { it }) {
		def dir = Files.createTempDirectory('masters').toFile()
		MASTERS.eachFile { new File(dir, it.name).text = edit(it.text) }
		dir
	}

	static File folder() { Files.createTempDirectory('out').toFile() }

	/** The quality rule of that external id in a PMX file. */
	static rule(File pmx, String id) {
		new XmlSlurper().parse(pmx).'**'.find { it.name() == 'assessmentmodel.QualityRule' && it.@externalID == id }
	}
}

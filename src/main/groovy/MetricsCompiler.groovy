/*
 * Command-line tool that converts assessment models between directories of master files, config
 * data files and PMX files, and also sorts, checks, compares, exports, upgrades and translates
 * them. start picks a command from argv[0], fills the shared INI.options map through setOptions,
 * then builds a Metrics model with a chosen model type and parser severity, runs one or more
 * parsers into it and hands it to a builder. When master files are read, setSettingsFromTemplates
 * first copies template values into the global INI settings and into the technology and set label
 * maps. discoverAndParse picks a parser from the shape of a location. xmlDiff and its helpers
 * compare generated files line by line for the built-in test commands. Usage errors and failed
 * comparisons end the process with exit code 1.
 */
import com.castsoftware.metricscompiler.LegacyConfigParser
import com.castsoftware.metricscompiler.Metrics
import com.castsoftware.metricscompiler.MetricsComparator
import com.castsoftware.metricscompiler.MetricsUpgrader
import com.castsoftware.metricscompiler.ModelType
import com.castsoftware.metricscompiler.ParserSeverity

import groovy.json.JsonOutput

import org.xml.sax.SAXException

/**
 * All members that start uses are static, and state moves between calls only through the Metrics
 * objects and the global INI maps.
 */
class MetricsCompiler {

	/**
	 * Resolves path2 relative to path1 with File(parent, child) and returns the joined path. For
	 * example ('conf', 'model.pmx') gives 'conf/model.pmx' with the platform separator.
	 */
	static String combine(String path1, String path2) {
		File file1 = new File(path1)
		File file2 = new File(file1, path2)
		return file2.getPath()
	}

	/**
	 * Chooses a parser from the location: a .pmx file gives a FULL model, a .xml file gives a
	 * FRAGMENT model, and a directory holding MetricsDirectory.xml gives a FULL model read from
	 * master files. All three use LAX severity.
	 */
	static discoverAndParse(String location) {
		if (location.endsWith('.pmx')) {
			def pmxMetrics = new Metrics(ModelType.FULL, ParserSeverity.LAX)
			LegacyPMXParser.parse(location, pmxMetrics)
			return pmxMetrics
		}
		// The plugin parser takes a directory and a file name separately, so the path is split
		// into its parent and its name.
		if (location.endsWith('.xml')) {
			def metrics = new Metrics(ModelType.FRAGMENT, ParserSeverity.LAX)
			def file = new File(location)
			LegacyConfigParser.parsePlugin(file.getAbsoluteFile().getParent(), file.getName(), metrics)
			return metrics
		}
		// Only a directory that contains MetricsDirectory.xml counts as a master-file directory.
		// Its templates are loaded into INI before it is parsed.
		def subFile = new File(location+"/MetricsDirectory.xml")
		if (subFile.exists()) {
			MetricsCompiler.setSettingsFromTemplates(location)
			def metrics = new Metrics(ModelType.FULL, ParserSeverity.LAX)
			MasterModelsParser.parse(location, metrics)
			return metrics
		}
		// Any other location ends the process, so callers never receive a value from this branch.
		System.err.println("This path '${location}' does not locate an Assessment Model")
		return System.exit(1)
	}

	// Reads the switches that follow position argi in argv into options; list-valued options take several arguments
	static setOptions(argv, argi, options) {
		// argi always points at the last consumed argument, and each read pre-increments it.
		// Passing -1 makes argv[0] itself a key, so positional arguments after a command such as
		// -diff fill that command's list. For example, ['-diff','A','B'] reads key '-diff' at
		// index 0 and then 'A' and 'B' into its list.
		int last = argv.size() - 1
		// The loop runs only while an unread argument follows argi; a switch in the final position
		// is read as a key and then reported as missing its argument.
		while(argi < last) {
			def key = argv[++argi]
			// Only keys already present in the options map are accepted. The type of the stored
			// default decides whether the switch takes one value or several.
			def defaultArgs = options[key]
			if (defaultArgs == null) {
				System.err.println("Error: unknown command line switch '${key}'; use -help for more information")
				System.exit(1)
			}
			// A String default means a single value, which replaces the default in the shared map.
			if (defaultArgs instanceof String) {
				String arg = ++argi <= last ? argv[argi] : null
				if (arg == null) {
					System.err.println("Error: missing argument for switch '${key}'; use -help for more information")
					System.exit(1)
				}
				options[key] = arg
				continue
			}
			// A list default is filled in place, one argument per slot, so the list's length fixes
			// how many values the switch takes. Running out of arguments before the list is full
			// is an error.
			int i = 0
			for(int len = defaultArgs.size(); i < len; i++) {
				if (++argi > last) {
					System.err.println("Error: missing argument for switch '${key}'; use -help for more information")
					System.exit(1)
				}
				String arg = argv[argi]
				defaultArgs[i] = arg
			}
		}
	}

	/**
	 * Each of the four files is optional. A missing file leaves the earlier INI values as they
	 * were, so settings from an earlier call in the same process remain.
	 */
	static void setSettingsFromTemplates(String inputdir) {
		// Copies the document version, the lot symbol, label and requirements, and the name and
		// customizable flag of the assessmentmodel.AssessmentModel element into INI.settings.pmx
		// as strings.
		def file = new File(inputdir + '/assessmentmodel.pmx.template')
		if (file.exists()) {
			def document = new XmlSlurper().parse(file)
			INI.settings.pmx.documentVersion = document.@version.toString()
			INI.settings.pmx.lotSymbol = document.lot.@symbol.toString()
			INI.settings.pmx.lotLabel = document.lot.@label.toString()
			INI.settings.pmx.lotRequires = document.lot.@requires.toString()
			INI.settings.pmx.assessmentModelEntityName = document['assessmentmodel.AssessmentModel'].@name.toString()
			INI.settings.pmx.assessmentModelEntityCustomizable = document['assessmentmodel.AssessmentModel'].@customizable.toString()
		}
		// Copies the model, version and scope attributes of the root element into
		// INI.settings.config.
		file = new File(inputdir + '/Config.xml.template')
		if (file.exists()) {
			def DATA = new XmlSlurper().parse(file)
			INI.settings.config.model = DATA.@model.toString()
			INI.settings.config.version = DATA.@version.toString()
			INI.settings.config.scope = DATA.@scope.toString()
		}
		// Each child's code attribute becomes an integer key mapped to its label. A code that is
		// already present is overwritten by the later child.
		file = new File(inputdir + '/Technologies.xml.codes')
		if (file.exists()) {
			def technologies = new XmlSlurper().parse(file)
			technologies.children().each { INI.technologies[it.@code.toInteger()] = it.@label }
		}
		file = new File(inputdir + '/Sets.xml.codes')
		if (file.exists()) {
			def sets = new XmlSlurper().parse(file)
			// Same layout as the technology codes, stored in INI.sets.
			sets.children().each { INI.sets[it.@code.toInteger()] = it.@label }
		}
	}

	/**
	 * Prints the version, then the full help text, to standard error rather than standard output.
	 */
	static void usage() {
		System.err.println(INI.version)
		System.err.println('''      
usage: MetricsCompiler -encode           -inputdir MASTERDIR  [-strict no] [-fragment coe] -outputdir CONFIGDIR [-filename CONFIGNAME] [-pmx PMXNAME]
usage: MetricsCompiler -encode           -inputdir MASTERDIR -outputsite DBSITE 
usage: MetricsCompiler -decode           -inputdir CONFIGDIR [-filename CONFIGNAME]  [-pmx PMXNAME] [-fragment coe] -outputdir MASTERDIR 
usage: MetricsCompiler -sort             -inputdir MASTERDIR -outputdir MASTERDIR
usage: MetricsCompiler -check            -inputdir MASTERDIR [-fragment coe]
usage: MetricsCompiler -add-quality-rule -inputdir MASTERDIR -outputdir MASTERDIR [-fragment coe]
usage: MetricsCompiler -diff             LOCATION1 LOCATION2
usage: MetricsCompiler -export           LOCATION 
usage: MetricsCompiler -upgrade          UPGRADEMODE CUSTOMERPMXPATH FACTORYPMXPATH OUTPUTPMXPATH
usage: MetricsCompiler -upgrade-fragment UPGRADEMODE CUSTOMERPMXPATH UACONFIGDATA OUTPUTPMXPATH
usage: MetricsCompiler -help

Commands:
    -encode                 Compile Master Files into target files from MASTERDIR to CONFIGDIR. 
    -decode                 Decompile target files into Master Files from CONFIGDIR to MASTERDIR. 
    -sort                   Sort metrics in master files. 
                            This command can be used also to overwrite 'originalName' attributes accross all master files, or to get most recent Master Files format.
    -check                  Check consistency of an assessment model.
    -add-quality-rule       Add a Quality-Rule with place-holders in Master files 
    -diff                   Report differences between two Assessment Model as CSV lines on standard output (PMX files, or ConfigData or Master Files directory).
    -export                 Export assessment model as a CSV text on standard output for 'Quality Cube' Excel document.
    -help                   Print command usage
    -upgrade                Upgrade a PMX file with customer settings with a PMX file with factory settings that comes from a new CAST AIP release
    -upgrade-fragment       Upgrade a PMX file with customer settings with a ConfigData model fragment that comes from a new CAST Center Of Excellence (COE) release
    
Arguments:    
    -inputdir MASTERDIR     Specifies input directory to encode Master Files
    -outputdir MASTERDIR    Specifies output directory to produce Master Files
    -inputdir CONFIGDIR     Specifies input directory to decode files
    -outputdir CONFIGDIR    Specifies input directory to produce encoded files
    -fragment coe           Assessment Model is a model fragment that comes from CAST Center Of Excellence (COE); metric ID range is over 1 000 000
    -filename CONFIGNAME    In case of a model fragment specifies an alternative file name for ConfigData file
    -pmx PMXNAME            Specify an alternative file name for PMX file
    -strict no              In case of emergency, this mode turns all errors into warnings.
    -encodeUA               Shortcut for -encode -fragment coe
    -decodeUA               Shortcut for -decode -fragment coe
    LOCATION                Either a PMX file, or an extension ConfgData file, or a directory of master files
    UPGRADEMODE             conservative or progressive, conservative will deactivate new Quality Rules and keep grades as much as possible


Experimental (at your own risk):

usage: MetricsCompiler -encode-pot       MASTERDIR POTPATH [-fragment coe]
usage: MetricsCompiler -po2json          POPATH OUTPUTDIR
usage: MetricsCompiler -export-ini       LOCATION

Commands:
    -encode-pot             Produce a Portable Objet Template file for translation from Master Files
    -po2json                Transform a Portable Object file into a set of JSON files for Web Deployment       
    -export-ini             Export assessment model as an INI text file on standard output.
    
Arguments:    
    -outputsite DBSITE      Local site or central site Metric tables. Warning: this command is not safe in case of concurrent accesses
                            DBSITE can be a schema-name for localhost:2280, with usual username and password
                            DBSITE can be a connection string: jdbc:postgresql://SERVER:PORT/postgres,USER,PASSWORD,SCHEMA 

''')
	}

	/**
	 * Only SAXException is turned into a short message and exit code 1. Any other exception
	 * propagates. The test commands call main again for their sub-steps, so those sub-steps get
	 * the same handling.
	 */
	static void main(String... argv) {
		try {
			start(argv)
		}
		catch(SAXException e) {
			System.err.println("ERROR: " + e.getMessage())
			System.exit(1)
		}
	}

	/**
	 * Commands are tried in a fixed chain of argv[0] comparisons. Each branch returns, and a name
	 * that no branch matches falls through to the error at the end. The closures below hold the
	 * shared encode and decode pipelines that several aliases reuse.
	 */
	static void start(argv) {
		// Parses a master directory strictly, converts the metric id text to an integer and prints
		// that entry as JSON. A non-numeric id throws NumberFormatException.
		def inspect = { inputdir, metricId ->
			def metrics = new Metrics(ModelType.FULL, ParserSeverity.STRICT)
			setSettingsFromTemplates(inputdir)
			MasterModelsParser.parse(inputdir, metrics)
			metricId = Integer.parseInt(metricId)
			prettyPrint(metrics, metricId)
		}
		// Order matters: the master directory is parsed as BASE and its hook metrics are toggled
		// first. The model type is switched to FRAGMENT only before the plugin file is parsed, so
		// the earlier steps and the plugin parse run under different types.
		def decodeUA = { inputdir, filename, outputdir ->
			setSettingsFromTemplates(inputdir)
			def metrics = new Metrics(ModelType.BASE, ParserSeverity.LAX)
			MasterModelsParser.parseDirectory(inputdir, metrics)
			metrics.toggleHookMetrics()
			metrics.setModelType(ModelType.FRAGMENT)
			LegacyConfigParser.parsePlugin(inputdir, filename, metrics)
			MasterModelsBuilder.build(outputdir, metrics)
		}
		// Produces only a config data file, named by filename, for a FRAGMENT model. No PMX file
		// is written in this path.
		def encodeUA = { inputdir, outputdir, filename, strictMode ->
			def metrics = new Metrics(ModelType.FRAGMENT, strictMode ? ParserSeverity.STRICT : ParserSeverity.LAX)
			setSettingsFromTemplates(inputdir)
			MasterModelsParser.parse(inputdir, metrics)
			LegacyConfigBuilder.build(outputdir, filename, metrics)
		}
		// Writes to a database when outputsite is non-empty, and to config and PMX files in
		// outputdir otherwise. The two outputs never happen together.
		def encode = { inputdir, outputdir, outputsite, strictMode ->
			def metrics = new Metrics(ModelType.FULL, strictMode ? ParserSeverity.STRICT : ParserSeverity.LAX)
			setSettingsFromTemplates(inputdir)
			MasterModelsParser.parse(inputdir, metrics)
			if (!outputsite.isEmpty()) {
				Properties jdbcParams = new Properties()
				String[] params = outputsite.split(',')
				if (params.size() == 1) {
					jdbcParams.setProperty('url', 'jdbc:postgresql://localhost:2280/postgres')
					jdbcParams.setProperty('user', 'operator')
					jdbcParams.setProperty('password', '<PASSWORD>')
					LegacyConfigBuilder.build(jdbcParams, params[0], metrics)
				}
				else {
					jdbcParams.setProperty('url', params[0])
					jdbcParams.setProperty('user', params[1])
					jdbcParams.setProperty('password', params[2])
					LegacyConfigBuilder.build(jdbcParams, params[3], metrics)
				}
				// Returning here skips the file builders below.
				return
			}
			LegacyConfigBuilder.build(outputdir, metrics)
			LegacyPMXBuilder.build(outputdir, metrics)
		}
		// The PMX file is optional. When given, it is parsed into the same model after the config
		// data, so both sources end up in one set of master files.
		def decode = { inputdir, outputdir, pmx ->
			def metrics = new Metrics(ModelType.FULL, ParserSeverity.LAX)
			LegacyConfigParser.parse(inputdir, metrics)
			if (pmx != null) {
				def pmxLocation = combine(inputdir, pmx)
				LegacyPMXParser.parse(pmxLocation, metrics)
			}
			MasterModelsBuilder.build(outputdir, metrics)
		}

		// This is the global options map, so values set by setOptions persist for the rest of the
		// process, including nested main calls.
		def options = INI.options

		if (argv.size() == 0) {
			System.err.println('Error: a command is required; use -help for more information')
			System.exit(1)
		}
		if (argv[0] == ('-test')) {
			println "Usage:"
			println "-testConfig BASEDIR     Run non-regression tests on ConfigData/ConfigDesc files"
			println "-testFull BASEDIR       Run non-regression tests on ConfigData/ConfigDesc files/PMX"
			println "-testCycle BASEDIR      Run non-regression tests on a full cycle"
			println "-testUpgrade BASEDIR    Run non-regression tests on 8.0.0 Master Files format"
			return
		}
		// Calling setOptions with -1 fills the '-recover' list with the source location and the
		// output directory. The source can be any form discoverAndParse accepts.
		if (argv[0] == ('-recover')) {
			setOptions(argv, -1, INI.options)
			def locations = INI.options['-recover']
			def location = locations[0]
			def outputdir = locations[1]
			def metrics = discoverAndParse(location)
			MasterModelsBuilder.build(outputdir, metrics)
			return
		}

		if (argv[0] == ('-inspect')) {
			setOptions(argv, 0, options)
			inspect(options['-inputdir'], options['-metric'])
			return
		}
		// Adds a placeholder quality rule to the master files in place. It is written back to
		// inputdir, not to a separate output directory.
		if (argv[0] == '-add-quality-rule') {
			setOptions(argv, 0, options)
			def metrics = new Metrics(options['-fragment'] == 'coe' ? ModelType.FRAGMENT : ModelType.BASE, ParserSeverity.STRICT)
			def inputdir = options['-inputdir']
			MetricsCompiler.setSettingsFromTemplates(inputdir)
			MasterModelsParser.parse(inputdir, metrics)
			// One pass over the map keeps the key of the last technical criterion met and the
			// highest quality-rule key.
			def last = 0, technicalCriterion = null, metric = null
			for(dict in metrics.map) {
				metric = dict.value
				def type = metric.getType()
				if (type == 'technical-criterion') {
					technicalCriterion = dict.key
					continue
				}
				if (type != 'quality-rule') continue
				def id = dict.key
				// Smaller ids are skipped, so last ends as the maximum quality-rule id, or 0 when
				// there is none.
				if (id < last) continue
				last = id
			}
			// The new id is the maximum plus 2. For example, a highest id of 7788 gives 7790, and
			// a model with no quality rules gives 2.
			last+=2
			System.err.println()
			System.err.println("New Metric ID is: " + last)
			System.err.println("""WARNING: this metric will be set as 'ignored'""")
			// Reads the name interactively from the console, so this command needs a terminal.
			def originalName = System.console().readLine("Metric name: ")
			metrics.addMetric(last.toString(), 'quality-rule')
			def properties = metrics.currentMetric.properties
			properties.originalName = originalName
			properties.active = true
			properties.detached = false
			properties.ignored = true
			metrics.currentMetric.documentation.english = [
				associatedValueName:'???Diagnosis findings name reported as a value???',
				description:'???Full description???',
				name:originalName,
				output:'???Describe diagnosis findings details???',
				rationale:'???Describe risks in case of violation???',
				remediation:'???Describe how to remediate???',
				total:'???Describe the set of observable components for this Quality Rule. See label associated to scopeID, or SQL procedure implementation???',
				remediationSample:'???Code snippet as a good practice???',
				reference:'???Source reference (standard rules, language programming best practices, etc.)???',
				sample:'???Typical code snippet violating this quality rule???' ]
			// Technology '0' and a text parameter whose fields are all '???' give the rule a
			// complete placeholder shape for later editing.
			metrics.addTechnology('0')
			metrics.findOrAddParameter('text', '???', '???', '0')
			metrics.addParameterFilter('0')
		    metrics.addParameterValue('???', '0')
			// The technical criterion found last during the scan is looked up just before
			// addContributor, and the new rule is then added as a contributor with weight 1.
			metrics.findMetric(technicalCriterion.toString(), 'technical-criterion')
			metrics.addContributor(last.toString(),'quality-rule','1','false','N/A')
			// Every metric is marked required before the master files are rewritten.
			for (e in metrics.map) { e.value.required = true }
			MasterModelsBuilder.build(inputdir, metrics)
			return
		}
		// Converts one PO translation file into one JSON file per metric and one directory file.
		// The output directory must already exist, because only files are created.
		if (argv[0] == ('-po2json')) {
			setOptions(argv, -1, INI.options)
			def locations = INI.options['-po2json']
			def inputfile = locations[0]
			def outputdir = locations[1]
			System.err.println("Parse ${inputfile}")
			def parser = new POParser(inputfile)
			parser.parse()
			// Make ${outputdir}/metrics-*.json
			System.err.println("Dump ${outputdir}/metrics-*.json")
			// Each metric's full translation map is written to metric-<id>.json in UTF-8.
			for (dict in parser.metrics) {
				def id = dict.key
				def translations = dict.value
				def filepath = outputdir+'/metric-'+id+'.json'
				def outputFile = new File(filepath)
				outputFile.withWriter('UTF-8') { it.write(groovy.json.JsonOutput.toJson(translations)) }
			}
			// Make ${outputdir}/metrics-directory.json
			System.err.println("Dump ${outputdir}/metrics-directory.json")
			def outputFile = new File(outputdir+'/metrics-directory.json')
			// comma holds '{' before the first entry and ',' after it. For ids 1 and 2 the file
			// reads '{', then '"1": name1,', then '"2": name2}'.
			def comma = '{'
			outputFile.withWriter('UTF-8') {
				for (dict in parser.metrics) {
					def id = dict.key
					def translations = dict.value
					it.writeLine(comma)
					comma = ','
					it.write("\"${id}\": ${groovy.json.JsonOutput.toJson(translations.name)}")
				}
				it.writeLine('}')
			}
			return
		}
		// The first setOptions call fills the '-encode-pot' list with the master directory and the
		// POT path. The second call resumes after those two positional arguments.
		if (argv[0] == ('-encode-pot')) {
			setOptions(argv, -1, INI.options)
			def locations = INI.options['-encode-pot']
			def inputdir = locations[0]
			def outputfile = locations[1]
			setOptions(argv, 2, INI.options)
			// The model is a FRAGMENT only when '-fragment coe' is given, and BASE otherwise.
			def metrics = new Metrics(options['-fragment'] == 'coe' ? ModelType.FRAGMENT : ModelType.BASE, ParserSeverity.STRICT)
			MetricsCompiler.setSettingsFromTemplates(inputdir)
			MasterModelsParser.parse(inputdir, metrics)
			POTBuilder.build(outputfile, metrics)
			return
		}
		// Parses a master directory strictly as BASE. CSVBuilder writes the CSV to standard
		// output.
		if (argv[0] == ('-export')) {
			setOptions(argv, -1, INI.options)
			def locations = INI.options['-export']
			def inputdir = locations[0]
			setOptions(argv, 2, INI.options)
			def metrics = new Metrics(ModelType.BASE, ParserSeverity.STRICT)
			MetricsCompiler.setSettingsFromTemplates(inputdir)
			MasterModelsParser.parse(inputdir, metrics)
			CSVBuilder.build(metrics)
			return
		}
		// Accepts any location discoverAndParse handles and writes the INI text through
		// INIBuilder.
		if (argv[0] == ('-export-ini')) {
			setOptions(argv, -1, INI.options)
			def args = INI.options['-export-ini']
			def location = args[0]
			setOptions(argv, 2, INI.options)
			def metrics = discoverAndParse(location)
			INIBuilder.build(metrics)
			return
		}
		// Four spellings share this branch. '-encodeUA' and '-master2plugin' force fragment mode
		// even when '-fragment' is not given.
		if (argv[0] == '-encode' || argv[0] == '-master2legacy' || argv[0] == '-encodeUA' || argv[0] == '-master2plugin') {
			setOptions(argv, 0, options)
			def fragment = (argv[0] == '-encodeUA' || argv[0] == '-master2plugin') ? 'coe' : options['-fragment']
			def strictMode = options['-strict']
			def filename = options['-filename']
			def inputdir = options['-inputdir']
			def outputdir = options['-outputdir']
			def outputsite = options['-outputsite']
			// Only the exact value 'yes' gives STRICT parsing, and any other '-strict' value gives
			// LAX. The fragment path ignores '-outputsite'.
			if (fragment == 'coe') encodeUA(inputdir, outputdir, filename, strictMode == 'yes')
			else encode(inputdir, outputdir, outputsite, strictMode == 'yes')
			return
		}
		// '-decodeUA' and '-plugin2master' force fragment mode, and the fragment path ignores
		// '-pmx'.
		if (argv[0] == '-decode' || argv[0] == '-decodeUA' || argv[0] == '-plugin2master') {
			setOptions(argv, 0, options)
			def fragment = (argv[0] == '-decodeUA' || argv[0] == '-plugin2master') ? 'coe' : options['-fragment']
			def filename = options['-filename']
			def inputdir = options['-inputdir']
			def outputdir = options['-outputdir']
			if (fragment == 'coe') decodeUA(inputdir, filename, outputdir)
			else decode(inputdir, outputdir, options['-pmx'])
			return
		}
		// Parses master files and rewrites them unchanged in content, which normalizes their order
		// and format. It can write to the input directory itself.
		if (argv[0] == '-sort' || argv[0] == '-master2master') {
			setOptions(argv, 0, options)
			def inputdir = options['-inputdir']
			def outputdir = options['-outputdir']
			MetricsCompiler.setSettingsFromTemplates(inputdir)
			def metrics = new Metrics(ModelType.FULL, ParserSeverity.LAX)
			MasterModelsParser.parse(inputdir, metrics)
			MasterModelsBuilder.build(outputdir, metrics)
			return
		}
		if (argv[0] == '-check') {
			setOptions(argv, 0, options)
			def inputdir = options['-inputdir']
			def outputdir = options['-outputdir']
			MetricsCompiler.setSettingsFromTemplates(inputdir)
			def fragment = options['-fragment']
			// ANALYSIS severity is used only here. A FRAGMENT model is used when '-fragment coe'
			// is given, and FULL otherwise.
			def metrics = new Metrics(fragment == 'coe' ? ModelType.FRAGMENT : ModelType.FULL, ParserSeverity.ANALYSIS)
			MasterModelsParser.parse(inputdir, metrics)
			metrics.checkExecutionLocation()
			return
		}
		if (argv[0] == '-help') {
			usage()
			return
		}
		// Each side may be a PMX file, a config data XML file or a master directory, so mixed
		// comparisons are possible. The result goes to standard output.
		if (argv[0] == '-diff') {
			setOptions(argv, -1, INI.options)
			def locations = INI.options['-diff']
			def leftLocation = locations[0]
			def rightLocation = locations[1]
			def leftMetrics = discoverAndParse(leftLocation)
			def rightMetrics = discoverAndParse(rightLocation)
			MetricsComparator.wideCompare(leftMetrics, rightMetrics, System.out, INI.technologies)
			return
		}
		// The mode must be 'conservative' or 'progressive'. Only 'conservative' sets the merge
		// flag.
		if (argv[0] == '-upgrade') {
			setOptions(argv, -1, INI.options)
			def arguments = INI.options['-upgrade']
			def mode = arguments[0]
			def customerLocation = arguments[1]
			def factoryLocation = arguments[2]
			def outputLocation = arguments[3]
			if (mode != 'conservative' && mode != 'progressive') {
				System.err.println('Error: unknown upgrade mode; use -help for more information')
				System.exit(1)
			}
			def customerMetrics = new Metrics(ModelType.FULL, ParserSeverity.LAX)
			// The template loader is given the customer path. It appends file names to that path,
			// so the templates are found only when it names a directory that holds them.
			MetricsCompiler.setSettingsFromTemplates(customerLocation)
			LegacyPMXParser.parse(customerLocation, customerMetrics)
			def factoryMetrics = discoverAndParse(factoryLocation)
			// The merge writes its results into customerMetrics, which is then saved as the output
			// PMX. The factory model is only read.
			MetricsUpgrader upgrader = new MetricsUpgrader(customerMetrics.map, factoryMetrics.map)
			upgrader.merge(customerMetrics, factoryMetrics, mode=='conservative')
			LegacyPMXBuilder.build(outputLocation, customerMetrics)
			return
		}
		// Same flow as -upgrade, except that the factory side is a config data fragment rather
		// than a full model.
		if (argv[0] == '-upgrade-fragment') {
			setOptions(argv, -1, INI.options)
			def arguments = INI.options['-upgrade-fragment']
			def mode = arguments[0]
			if (mode != 'conservative' && mode != 'progressive') {
				System.err.println('Error: unknown upgrade mode; use -help for more information')
				System.exit(1)
			}
			def customerLocation = arguments[1]
			def factoryLocation = arguments[2]
			def outputLocation = arguments[3]
			def customerMetrics = new Metrics(ModelType.FULL, ParserSeverity.LAX)
			MetricsCompiler.setSettingsFromTemplates(customerLocation)
			LegacyPMXParser.parse(customerLocation, customerMetrics)
			def factoryMetrics = new Metrics(ModelType.FRAGMENT, ParserSeverity.LAX)
			def file = new File(factoryLocation)
			// A directory is handed to the plugin parser as a whole. A file is split into its
			// parent directory and its name.
			if (file.isDirectory()) LegacyConfigParser.parsePlugin(file.getAbsolutePath(), factoryMetrics)
			else LegacyConfigParser.parsePlugin(file.getAbsoluteFile().getParent(), file.getName(), factoryMetrics)
			MetricsUpgrader upgrader = new MetricsUpgrader(customerMetrics.map, factoryMetrics.map)
			upgrader.merge(customerMetrics, factoryMetrics, mode=='conservative')
			LegacyPMXBuilder.build(outputLocation, customerMetrics)
			return
		}
		// Compares the files of '-outputdir', used as the reference, against the files of the same
		// names in '-inputdir'.
		if (argv[0] == ('-xmlDiff')) {
			setOptions(argv, 0, options)
			def inputdir = options['-inputdir']
			def outputdir = options['-outputdir']
			xmlDiff(inputdir, outputdir)
			return
		}
		// The test commands need exactly one base directory argument and fixed subfolders under
		// it. A name with another argument count falls through to the unknown-command error.
		if (argv.size() == 2 && argv[0] == ('-testConfig')) {
			def metrics = new Metrics(ParserSeverity.LAX)
			def baseDir = argv[1]+'/testConfig'
			LegacyConfigParser.parse(baseDir+'/inputLegacy', metrics)
			MasterModelsBuilder.build(baseDir+'/outputMasters', metrics)
			metrics = new Metrics(ParserSeverity.LAX)
			MasterModelsParser.parse(baseDir+'/outputMasters', metrics)
			LegacyConfigBuilder.build(baseDir+'/outputLegacy', metrics)
			baseDir = argv[1]+'/testSHELL'
			// These round trips go through main, so they parse options into the shared global map
			// like a normal run.
			main('-decode', '-fragment', 'coe', '-inputdir', baseDir, '-filename', 'ADG_ConfigData.xml', '-outputdir', baseDir+'/outputMasters', '-strict', 'no')
			main('-encode', '-fragment', 'coe', '-inputdir', baseDir+'/outputMasters', '-filename', 'ADG_ConfigData.xml', '-outputdir', baseDir+'/outputConfig', '-strict', 'no')
			baseDir = argv[1]+'/testPHP'
			main('-decode', '-fragment', 'coe', '-inputdir', baseDir, '-filename', 'ADG_ConfigData.xml', '-outputdir', baseDir+'/outputMasters', '-strict', 'no')
			main('-encode', '-fragment', 'coe', '-inputdir', baseDir+'/outputMasters', '-filename', 'ADG_ConfigData.xml', '-outputdir', baseDir+'/outputConfig', '-strict', 'no')
			// Each xmlDiff call exits the process when its folder differs, so later comparisons
			// run only after earlier ones pass.
			xmlDiff(argv[1]+'/testConfig', 'outputLegacy', 'inputLegacy')
			xmlDiff(argv[1]+'/testConfig', 'outputMasters', 'outputMastersReference')
			xmlDiff(argv[1]+'/testSHELL', 'outputConfig', 'outputConfigReference')
			xmlDiff(argv[1]+'/testSHELL', 'outputMasters', 'outputMastersReference')
			xmlDiff(argv[1]+'/testPHP', 'outputConfig', 'outputConfigReference')
			xmlDiff(argv[1]+'/testPHP', 'outputMasters', 'outputMastersReference')
			return
		}
		if (argv.size() == 2 && argv[0] == ('-testFull')) {
			def metrics = new Metrics(ParserSeverity.STRICT)
			def baseDir = argv[1]+'/testFull'
			// Sets the PMX lot and entity settings by hand, because no template files are read
			// before this legacy parse.
			INI.settings.pmx.lotRequires = 'amtmetamodel:2.0;analysisunit:5.0;architecturechecker:2.4;aspanalysis:1.3;assessmentmodel:3.0;assessmentmodellink:1.0;boanalysis:2.0;cppanalysis:3.0;dashboard:1.0;dbtwoserver:4.0;dotnetanalysis:4.0;forms:3.0;j2eeanalysis:6.0;mainframeanalysis:4.0;migration:1.6;oracleserveranalysis:4.0;pbanalysis:1.0;platformpreferences:2.0;pmcdeliveryunit:4.2;pmcextanalyzers:2.0;pmcgeneral:3.1;pmcinfrastructure:4.0;pmcportfolio:5.0;pmctranslate:1.0;sapanalysis:4.0;sqlserveranalysis:4.0;squirrelanalysis:3.1;system:1.0;techno:1.3;tools:1.5;universalanalysis:2.0;vbanalysis:1.3'
			INI.settings.pmx.assessmentModelEntityName = 'CAST 7.2.0 Assessment Model'
			INI.settings.pmx.lotSymbol = 'cast72assessmentmodel'
			INI.settings.pmx.lotLabel = 'cast72assessmentmodel'
			LegacyConfigParser.parse(baseDir+'/inputLegacy', metrics)
			LegacyPMXParser.parse(baseDir+'/inputLegacy', metrics)
			MasterModelsBuilder.build(baseDir+'/outputMasters', metrics)
			main('-encode', '-inputdir', baseDir+'/outputMasters', '-outputdir', baseDir+'/outputLegacy', '-strict', 'no')
			xmlDiff(baseDir, 'outputMasters', 'outputMastersReference')
			xmlDiff(baseDir, 'outputLegacy', 'outputLegacyReference')
			return
		}
		// Runs config to masters to config to masters. The Step2 and Step4 master files must match
		// each other and the reference copy.
		if (argv.size() == 2 && argv[0] == ('-testCycle')) {
			def metrics = new Metrics(ParserSeverity.LAX)
			def baseDir = argv[1]+'/testCycle'
			LegacyConfigParser.parse(baseDir, metrics)
			MasterModelsBuilder.build(baseDir+'/Step2-MasterFiles', metrics)
			metrics = new Metrics(ParserSeverity.LAX)
			MasterModelsParser.parse(baseDir+'/Step2-MasterFiles', metrics)
			LegacyConfigBuilder.build(baseDir+'/Step3-ConfigData', metrics)
			metrics = new Metrics(ParserSeverity.LAX)
			LegacyConfigParser.parse(baseDir+'/Step3-ConfigData', metrics)
			MasterModelsBuilder.build(baseDir+'/Step4-MasterFiles', metrics)
			xmlDiff(argv[1]+'/testCycle', 'Step2-MasterFiles', 'Step4-MasterFiles')
			xmlDiff(argv[1]+'/testCycle', 'Step4-MasterFiles', 'Step4-MasterFilesReference')
			return
		}
		// Encodes the original masters and the sorted masters, then checks that both encodings
		// match each other and the reference.
		if (argv.size() == 2 && argv[0] == ('-testUpgrade')) {
			def baseDir = argv[1]+'/testUpgrade'
			main('-encode', '-inputdir', baseDir+'/inputMasters', '-outputdir', baseDir+'/outputLegacy', '-strict', 'no')
			main('-sort', '-inputdir', baseDir+'/inputMasters', '-outputdir', baseDir+'/outputMasters')
			main('-encode', '-inputdir', baseDir+'/outputMasters', '-outputdir', baseDir+'/outputLegacy2', '-strict', 'no')
			xmlDiff(baseDir, 'outputLegacy', 'outputLegacy2')
			xmlDiff(baseDir, 'outputLegacy', 'outputLegacyReference')
			xmlDiff(baseDir, 'outputLegacy2', 'outputLegacyReference')
			return
		}

		System.err.println("Error: unknown command '${argv[0]}'; use -help for more information")
		System.exit(1)
	}

	/**
	 * Joins both folder names onto the base directory and delegates to the two-argument
	 * comparison.
	 */
	static xmlDiff(base, dirResult, dirReference) {
		def folderResult = base+'/'+dirResult
		def folderReference = base+'/'+dirReference
		return xmlDiff(folderResult, folderReference)
	}

	/**
	 * Returns the index of the first differing character within the shorter length. For example,
	 * 'abcd' against 'abXd' gives 2, and 0 is returned when no character differs.
	 */
	static getDiffPos(a, b) {
		for(int i = 0, len = Math.min(a.size(), b.size()); i < len; i++)
			if (a.charAt(i) != b.charAt(i))
				return i
		return 0
	}

	/**
	 * Returns the index of the first equal line, or null when the line is absent.
	 */
	static getLineNo(content, line) {
		for(int i = 0; i < content.size(); i++)
			if (content[i] == line)
				return i
		return null
	}

	/**
	 * Compares content1 and content2 at the same index. The caller reaches it only when both files
	 * have the same number of lines, so the index exists in both.
	 */
	static reportLineDiff(content1, content2, line) {
		int lineNo = getLineNo(content1, line)
		int pos = getDiffPos(content1[lineNo], content2[lineNo])
		line = content1[lineNo]
		// Prints from 10 characters before the difference to 80 characters after it, clipped to
		// the line. For example, pos 25 on a 200-character line shows characters 15 to 104.
		System.err.println("Ln: ${lineNo} >>>" + line.substring(pos < 10 ? 0 : pos-10, line.size() > pos+80 ? pos+80 : line.size()))
		line = content2[lineNo]
		System.err.println("Ln: ${lineNo} <<<" + line.substring(pos < 10 ? 0 : pos-10, line.size() > pos+80 ? pos+80 : line.size()))
	}

	/**
	 * Walks the reference folder only, so extra files that exist only in the result folder are not
	 * checked. The exit code is set after every file has been reported.
	 */
	static xmlDiff(folderResult, folderReference) {
		def baseDir = new File(folderReference)
		def filesReference = baseDir.listFiles()
		Integer exitCode = 0
		for (fileRef in filesReference) {
			System.err.println("")
			// Names without a dot, such as subfolders, are skipped.
			if (!(fileRef.name ==~ /.+\..+/)) continue
			def fileRes = new File(folderResult + '/' + fileRef.name)
			def contentRes = null, contentRef = null
			// For this PMX name, uuid tokens are masked and the model name attribute is removed,
			// so values that differ between runs do not cause a failure.
			if (fileRef.name == 'cast72assessmentmodel.pmx') {
				contentRes = fileRes.text.replaceAll('uuid:[a-zA-z0-9-]+', 'uuid:????"').replaceAll('name="CAST 7.2.0 Assessment Model[^"]+"', '').tokenize('\n')
				contentRef = fileRef.text.replaceAll('uuid:[a-zA-z0-9-]+', 'uuid:????"').replaceAll('name="CAST 7.2.0 Assessment Model[^"]+"', '').tokenize('\n')
			}
			else {
				// Other files drop single-line XML comments before comparison.
				contentRes = fileRes.text.replaceAll('<!-- .+ -->', '').tokenize('\n')
				contentRef = fileRef.text.replaceAll('<!-- .+ -->', '').tokenize('\n')
			}
			// List subtraction removes every equal line regardless of position, so files whose
			// lines differ only in order or in duplicate counts still count as SUCCESS.
			def onlyInResult = contentRes - contentRef
			def onlyInReference = contentRef - contentRes
			if (onlyInResult.size() == 0 && onlyInReference.size() == 0) {
				System.err.println("Compare ${fileRes} with ${fileRef}: SUCCESS")
				continue
			}
			exitCode = 1
			System.err.println("Compare ${fileRes} with ${fileRef}: FAIL")
			// With different line counts, only the counts are printed and the per-line report is
			// skipped.
			if (contentRes.size() != contentRef.size()) {
				System.err.println("Found ${contentRes.size()} lines in ${fileRes} whereas ${contentRef.size()} lines in ${fileRef}")
				continue
			}
			if (onlyInResult.size() > 0) {
				System.err.println()
				System.err.println("First line found in ${fileRes} and not found in ${fileRef}:")
				reportLineDiff(contentRes, contentRef, onlyInResult[0])
			}
			if (onlyInReference.size() > 0) {
				System.err.println()
				System.err.println("First line found in ${fileRef} and not found in ${fileRes}:")
				reportLineDiff(contentRef, contentRes, onlyInReference[0])
			}
		}
		// The process exits only when at least one file failed. Otherwise control returns to the
		// caller.
		if (exitCode == 1) System.exit(exitCode)
	}

	/**
	 * Builds a sorted map for the metric of that id and prints it as indented JSON on standard output.
	 */
	static void prettyPrint(metrics, metricId) {
		metrics.map[metricId].with {
		Map properties = delegate.properties
		// A TreeMap keeps the JSON keys in alphabetical order, so the output is stable between
		// runs.
		Map json = new TreeMap()
        if (getType() == 'quality-rule') {
            json.id = getId()
            json.originalName = getOriginalName()
            json.active = isActive()
            json.detached = isDetached()
            json.ignored = isIgnored()
            json.thresholds = thresholds
    		json.documentation = getDocumentation()
   			json.technologies = technologies
    		json.parameters = parameters
    		json.contributors = contributors
            json.xxl = isXXL()
            json.unify = getUnifyFlag()
            json.executionLocation = (String) getAnyProperty('executionLocation')
            Map map = new HashMap()
            // The scope is nested as an id, which defaults to 0, and a label. propertyID also
            // defaults to 0.
            json.scope = map
            map.put('id', getIntegerProperty('scopeID', 0))
            map.put('label', getAnyProperty('scopeLabel'))
            json.propertyID = getIntegerProperty('propertyID', 0)
            json.diagnosisValueType = getResultType()
    		json.operations = getOperations()
        }
        else {
        	json.id = getId()
            json.originalName = getOriginalName()
            json.active = isActive()
            json.detached = isDetached()
            json.ignored = isIgnored()
    		json.documentation = getDocumentation()
	    	json.operations = getOperations()
		}
		System.out.println(groovy.json.JsonOutput.prettyPrint(groovy.json.JsonOutput.toJson(json)))
		}
	}

}

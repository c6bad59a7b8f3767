/*
 * Reads master model XML files from one directory into metrics, each through its own SAX handler,
 * then runs attachment and consistency checks. The metrics directory file is parsed first and the
 * other files follow in a fixed order. Files that do not exist are skipped, but for the metrics
 * directory file, without which the directory holds no model. In check mode, a
 * warning is raised when active quality rules that share a scope or total operation disagree on
 * their English total description.
 */
import javax.xml.parsers.SAXParserFactory

import org.xml.sax.InputSource
import org.xml.sax.SAXException

class MasterModelsParser {
	
	static def doParse(filePath, handler) {
		
		def file = new File(filePath)
		
		// A missing file is not an error: nothing is parsed and null is returned, so any model
		// file but the metrics directory, which parseDirectory checks first, may be absent.
		if (!file.exists()) {
			return null
		}
		
		System.err.println('Parse ' + filePath)
		def reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader()
		// Namespace processing is on, so handlers receive namespace URIs and local names.
		reader.setFeature("http://xml.org/sax/features/namespaces", true)
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false)
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
		reader.setContentHandler handler
		def inputStream = new FileInputStream(filePath)
		try {
			reader.parse(new InputSource(inputStream))
		} finally {
			inputStream.close()
		}
	}

    static def parseDirectory(inputPath, metrics) {
        if (!new File(inputPath + "/MetricsDirectory.xml").isFile()) throw new SAXException("File not found: ${inputPath}/MetricsDirectory.xml")
        doParse(inputPath + "/MetricsDirectory.xml", new MetricsDirectoryHandler(metrics))
    }

    static def parse(inputPath, metrics) {
        parseDirectory(inputPath, metrics)
        doParse(inputPath + "/IMPLQualityRules.xml", new IMPLQualityRulesHandler(metrics))
        doParse(inputPath + "/IMPLQualityMeasures.xml", new IMPLQualityMeasuresHandler(metrics))
        doParse(inputPath + "/IMPLQualityDistributions.xml", new IMPLQualityDistributionsHandler(metrics))
        // The distributions file is parsed a second time, with a separate handler filling the same
        // metrics.
        doParse(inputPath + "/IMPLQualityDistributions.xml", new IMPLQualityCategoryDistributionsHandler(metrics))
        doParse(inputPath + "/IMPLSizingMeasures.xml", new IMPLSizingMeasuresHandler(metrics))
        doParse(inputPath + "/IMPLBackgroundFacts.xml", new IMPLBackgroundFactsHandler(metrics))
        doParse(inputPath + "/IMPLSystemMetrics.xml", new IMPLSystemMetricsHandler(metrics))
        doParse(inputPath + "/SPECDocumentation.xml", new SPECDocumentationHandler(metrics))
        doParse(inputPath + "/SPECThresholds.xml", new SPECThresholdsHandler(metrics))
        doParse(inputPath + "/SPECContributors.xml", new SPECContributorsHandler(metrics))
        doParse(inputPath + "/IMPLParameters.xml", new IMPLParametersHandler(metrics))
        doParse(inputPath + "/IMPLTechnologies.xml", new IMPLTechnologiesHandler(metrics))

		// Checks run only after every file has been parsed, so they see the full set of metrics.
		metrics.checkAttachments()
		checkConsistency(metrics)
    }

	static def checkConsistency(metrics) {

		if (!metrics.checkMode) {
			return null
		}
		def opMap = [:]
		def scopeMap = [:]
		for (dict in metrics.map) {
			def metric = dict.value
			def properties = metric.properties
			// Only active quality rules are compared. A rule is grouped by its scopeID when it has
			// one, otherwise by the name of its localSiteCountTotal operation.
			if (metric.getType() == 'quality-rule' && properties.active) {
				def english = metric.documentation['english']
				def totalDescription = english.total
				def scopeID = properties.scopeID
				if (scopeID != null) {
					def totalDescription2 = scopeMap[scopeID]
					if (totalDescription2 != null) {
						// Case and spaces are ignored, so 'Total Objects' matches 'totalobjects'
						// but not 'Total Object'.
						if (totalDescription2?.toUpperCase()?.replace(' ', '') != totalDescription?.toUpperCase()?.replace(' ', '')) {
							metrics.warning("Metric " + properties.id + ", scope: " + scopeID + ": total description '" + totalDescription + "' does not match '" + totalDescription2 + "'")
						}
					}
					else {
						// The first non-null description in a group becomes the reference; a null
						// one is stored but replaced by the next rule's description.
						scopeMap[scopeID] = totalDescription
					}
				}
				else {
					def operations = metric.getOperations()
					def totalOperation = operations['localSiteCountTotal']?.name
					if (totalOperation != null) {
						def totalDescription2 = opMap[totalOperation]
						if (totalDescription2 != null) {
							if (totalDescription2?.toUpperCase()?.replace(' ', '') != totalDescription?.toUpperCase()?.replace(' ', '')) {
								metrics.warning("Metric " + properties.id + ", operation: " + totalOperation + ": total description '" + totalDescription + "' does not match '" + totalDescription2 + "'")
							}
						}
						else {
							opMap[totalOperation] = totalDescription
						}
					}
				}
			}
		}
	}
}

package com.castsoftware.metricscompiler

import javax.xml.parsers.SAXParserFactory

import org.xml.sax.InputSource
import org.xml.sax.SAXException
import org.xml.sax.helpers.DefaultHandler

/**
 * Reads into metrics the config files that LegacyConfigBuilder writes. A directory holds ADG and
 * EFP data and description files: ConfigDataHandler1 passes over both data files before
 * ConfigDataHandler2 does, because trees link metrics of both files. A plugin file holds every
 * table in one file. Only ADG_ConfigData.xml or the plugin file is required; a missing required
 * file ends as a SAXException.
 */
class LegacyConfigParser {

	static void parse(String inputPath, Metrics metrics) {
		def dataFiles = ['ADG_ConfigData.xml', 'EFP_ConfigData.xml'].collect { inputPath + '/' + it }
		doParse(dataFiles[0], new ConfigDataHandler1(metrics), true)
		doParse(dataFiles[1], new ConfigDataHandler1(metrics), false)
		for (file in dataFiles) doParse(file, new ConfigDataHandler2(metrics), false)
		for (file in ['ADG_ConfigDesc.xml', 'EFP_ConfigDesc.xml']) doParse(inputPath + '/' + file, new ConfigDescHandler(metrics), false)
	}

	// The file name is the '-filename' option
	static void parsePlugin(String inputPath, Metrics metrics) {
		parsePlugin(inputPath, INI.options['-filename'], metrics)
	}

	static void parsePlugin(String inputPath, String filename, Metrics metrics) {
		def filePath = inputPath + '/' + filename
		doParse(filePath, new ConfigDataHandler1(metrics), true)
		doParse(filePath, new ConfigDataHandler2(metrics), true)
		doParse(filePath, new ConfigDescHandler(metrics), true)
	}

	// A file that does not exist is skipped unless it is required
	private static void doParse(String filePath, DefaultHandler handler, boolean required) {
		if (!new File(filePath).isFile()) {
			if (required) throw new SAXException("File not found: ${filePath}")
			return
		}
		System.err.println('Parse ' + filePath)
		def reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader()
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false)
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
		reader.setContentHandler(handler)
		def inputStream = new FileInputStream(filePath)
		try {
			reader.parse(new InputSource(inputStream))
		} finally {
			inputStream.close()
		}
	}
}

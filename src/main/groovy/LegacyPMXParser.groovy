/*
 * Loads a legacy PMX XML file into metrics with two SAX passes over the same file. Both handlers
 * share the entries and parametersEntries maps, so the second pass can use what the first
 * recorded.
 */
import java.nio.file.Files
import java.nio.file.Paths

import javax.xml.parsers.SAXParserFactory

import org.xml.sax.InputSource

class LegacyPMXParser {

    static parse(inputPath, metrics) {
		
		def entries = [:]
		
		def parametersEntries = [:]
		
		def f = Paths.get(inputPath)
    	
    	if (Files.isDirectory(f)) {
    		
    		// When a directory is given, the file inside it is named by the '-pmx' option.
    		def pmxFileName = INI.options['-pmx']
    		
    		inputPath = "${inputPath}/${pmxFileName}"
    	}
        
        doParse(inputPath, new PMXHandler1(metrics, entries, parametersEntries))
        doParse(inputPath, new PMXHandler2(metrics, entries, parametersEntries))
    }
    
    private static doParse(filePath, handler) {
    	
        System.err.println('Parse ' + filePath)
        def reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader()
        // External general and parameter entities are turned off, so the parser does not load
        // outside content.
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
}

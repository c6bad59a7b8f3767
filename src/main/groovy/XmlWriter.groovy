/*
 * Writes table records as XML to a file by mixing raw bytes written straight to the
 * FileOutputStream (declaration and DATA root tags) with StAX output that goes through a CRLF text
 * writer over the same stream. Calls must run in order: constructor, open, addElement for each
 * record, then close. Each Record writes itself by calling back writeStartElement,
 * writeInnerElement and writeEndElement. Any stream or I/O error prints the path and ends the
 * process with status 1.
 */
import javax.xml.stream.XMLOutputFactory
import javax.xml.stream.XMLStreamException
import javax.xml.stream.XMLStreamWriter

/**
 * class XmlWriter
 * 
 * The table file writer which writes the records in XML format.
 */
class XmlWriter extends Writer {
  BufferedWriter bw
  XMLStreamWriter xmlsw
  FileOutputStream fsw
  String filePath
  
  XmlWriter(String filePath) {
	try {
	  this.filePath = filePath
	  fsw = new FileOutputStream(filePath)
	  bw = new CRLFTextFileWriter(fsw)
	  xmlsw = XMLOutputFactory.newInstance().createXMLStreamWriter(bw)
	} catch (FileNotFoundException ex) {
	  System.err.println("Invalid path " + filePath)
	  System.err.println(ex.getMessage())
	  System.exit(1)
	} catch (XMLStreamException ex) {
	  System.err.println("Cannot access " + filePath)
	  System.err.println(ex.getMessage())
	  System.exit(1)
	}
  }
  
  void open(String scope) {
	def header
	Map config = INI.getSettings().get("config")
	
	try {
	  // The declaration and root tag bypass xmlsw, so the StAX writer never sees the root element
	  // and its later output lands after these bytes.
	  fsw.write("<?xml version='1.0' encoding='utf-8'?>\r\n".getBytes())
	  // The values are escaped as attribute text, and the header is written in the declared UTF-8.
	  def attr = { groovy.xml.XmlUtil.escapeXml(String.valueOf(it)) }
	  header = "<DATA model='" + attr(config.get('model')) + "' version='" + attr(config.get('version')) + "' scope='" + attr(scope) + "' export='OK'>"
	  fsw.write(header.getBytes('UTF-8'))
	  xmlsw.writeComment(" File generated with " + INI.getVersion() + " ")
	} catch (XMLStreamException ex) {
	  System.err.println("Cannot access " + filePath)
	  System.err.println(ex.getMessage())
	  System.exit(1)
	} catch (IOException ex) {
	  System.err.println("Cannot access " + filePath)
	  System.err.println(ex.getMessage())
	  System.exit(1)
	}
  }

  /**
   * Does nothing; records become elements only through addElement.
   */
  void startSequence(Record record) {
	
  }

  void addElement(Record record) {
	record.appendXmlTo(this)
  }

  void endSequence() {
	
  }
  
  void close() {
	try {
	  // Flushing first pushes the buffered record output into fsw; without it, </DATA> could be
	  // written before the records.
	  xmlsw.flush()
	  fsw.write("\r\n</DATA>".getBytes())
	  xmlsw.close()
	  bw.close()
	} catch (XMLStreamException ex) {
	  System.err.println("Cannot access " + filePath)
	  System.err.println(ex.getMessage())
	  System.exit(1)
	} catch (IOException ex) {
	  System.err.println("Cannot access " + filePath)
	  System.err.println(ex.getMessage())
	  System.exit(1)
	}
  }
  
  /**
   * Each record element starts on a new line indented two spaces; writeEndElement indents its
   * closing tag the same way.
   */
  void writeStartElement(String localName) {
	try {
	  xmlsw.writeCharacters("\r\n")
	  xmlsw.writeCharacters("  ")
	  xmlsw.writeStartElement(localName)
	} catch (XMLStreamException ex) {
	  System.err.println("Cannot access " + filePath)
	  System.err.println(ex.getMessage())
	  System.exit(1)
	}
  }
  
  void writeEndElement() {
	try {
	  xmlsw.writeCharacters("\r\n  ")
	  xmlsw.writeEndElement()
	} catch (XMLStreamException ex) {
	  System.err.println("Cannot access " + filePath)
	  System.err.println(ex.getMessage())
	  System.exit(1)
	}
  }
  
  
  /**
   * Child elements sit on their own line, indented four spaces, and the value is turned into text
   * with toString before the StAX writer escapes it.
   */
  void writeInnerElement(String localName, value) {
	String myValue
	
	try {
	  xmlsw.writeCharacters("\r\n    ")
	  xmlsw.writeStartElement(localName)
	  myValue = value.toString()
	  xmlsw.writeCharacters(myValue.toCharArray(), 0, myValue.length())
	  xmlsw.writeEndElement()
	} catch (XMLStreamException ex) {
	  System.err.println("Cannot access " + filePath)
	  System.err.println(ex.getMessage())
	  System.exit(1)
	}
  }

// End-of-class
}

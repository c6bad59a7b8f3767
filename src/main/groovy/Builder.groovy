/*
 * Writes markup either to a CRLF-converting UTF-8 file or to any given buffered writer.
 */
import groovy.xml.MarkupBuilder

class Builder extends MarkupBuilder {

    Builder(String filePath) {
        super(new CRLFTextFileWriter(filePath))
        System.err.println("Dump "+ filePath)
    }
    Builder(BufferedWriter bw) {
        super(bw)
    }
}

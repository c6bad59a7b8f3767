/**
 * Writes UTF-8 text and converts every line ending to CRLF.
 */
class CRLFTextFileWriter extends BufferedWriter {
    CRLFTextFileWriter(String path) {
            super(new OutputStreamWriter(new FileOutputStream(path), "UTF-8"))
        }
    CRLFTextFileWriter(FileOutputStream fsw) {
        super(new OutputStreamWriter(fsw, "UTF-8"))
    }
    @Override
    void write(String str) {
        // Collapsing CRLF to LF first stops existing pairs from becoming CR CR LF, so "a\r\nb\n"
        // becomes "a\r\nb\r\n".
        str = str.replaceAll('\r\n', '\n').replaceAll('\n', '\r\n')
        // Conversion can lengthen the string, so its new size is passed.
        super.write(str, 0, str.size())
    }
    @Override
    void write(String str, int off, int len) {
        if(len == 0) {
            return // do nothing.
        }
        // Slicing first means only the requested range is converted.
        str = str.substring(off, off + len)
        str = str.replaceAll('\r\n', '\n').replaceAll('\n', '\r\n')
        super.write(str, 0, str.size())
    }
    @Override
    void write(char[] cbuf, int off, int len) {
        if(len == 0) {
            return // do nothing.
        }
        // Each chunk is converted on its own, so a CR ending one call and an LF starting the next
        // yield CR CR LF.
        String str = new String(cbuf, off, len)

        str = str.replaceAll('\r\n', '\n').replaceAll('\n', '\r\n')
        super.write(str, 0, str.size())
    }
}

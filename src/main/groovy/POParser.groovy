/**
 * Parses a gettext-style PO file into nested maps, keeping one line of lookahead. parse reads the
 * first meaningful line, then repeatedly consumes a msgid line naming metric.<number>.<section>,
 * followed by a msgstr line and its quoted continuation lines. Each msgid puts a fresh
 * StringBuilder into metrics[number][section], and the msgstr text is appended to that same
 * builder, so the two calls must alternate. Any unexpected line prints the line number and ends
 * the process.
 */
class POParser {
    def file
    def reader
    def currentStringBuilder
    def metrics = [:]

    def lookahead
    int lineno = 0

    POParser(def filePath) {
        this.file = new File(filePath)
        this.reader = file.newReader()
    }

    /**
     * Splits on newlines, turns each \" into a plain quote, then drops each line's first and last
     * character, so the line "a \"b\"" yields a "b".
     */
    def unformat(def text) {
        text.split('\n').
                collect({it.replaceAll('\\\\\"', '"')}).
                collect({it.substring(1, it.size()-1)}).
                join('\n')
    }

    // Reads the next line, skipping empty lines and comment lines
    def readLine() {
        while (true) {
            // lineno counts every physical line, including skipped blank and comment lines, so
            // error messages point at the real file line.
            lookahead = reader.readLine()
            lineno++
            if (lookahead == null)
                return null

            if (lookahead.size() == 0)
                continue

            if (lookahead[0] != '#')
                break
        }
    }

    def testToken(def token) {
        def min = token.size()
        if (lookahead == null) return false
        def size = lookahead.size()
        if (size < min) return false
        // This is a prefix match: the lookahead msgstr "x" passes for the token msgstr.
        if (lookahead.substring(0, min) != token) return false
        return true
    }

    def expectToken(def token) {
        if (! testToken(token))
            syntaxError(token)
        null
    }

    def syntaxError(def token) {
        System.err.println("Syntax error at line ${lineno}: ${token} was expected")
        if (lookahead == null) {
            System.err.println("End of file reached")
        } else if(lookahead.size() < 50) {
            System.err.println(lookahead)
        } else {
            System.err.println(lookahead.substring(0, 50) + "...")
        }
        System.exit(1)
    }

    def parse() {
        readLine()
        while (true) {
            if (lookahead == null)
                break
            parseMsgid()
            parseMsgstr()
        }
        reader.close()
        null
    }

    def parseMsgid() {
        expectToken("msgid")

        def m = lookahead =~ /msgid "metric\.([\w\d]+)\.([\w\d]+)"/

        if (! m.find())
            syntaxError()

        this.currentStringBuilder = new StringBuilder()
        def metricId = m[0][1].toInteger()
        def section = m[0][2]
        def metric = metrics[metricId]
        if (metric == null) {
            metric = [:]
            metrics[metricId] = metric
        }
        metric[section] = currentStringBuilder

        readLine()
    }

    def parseMsgstr() {
        expectToken("msgstr")
        // substring(7) removes the word msgstr and the space after it, leaving only the quoted
        // value for unformat.
        this.currentStringBuilder.append(unformat(lookahead.substring(7)))
        readLine()

        parseBody()
    }

    def parseBody() {
        while(true) {
            if (lookahead == null)
                break
            if (! testToken("\""))
                break

            this.currentStringBuilder.append('\n').append(unformat(lookahead))
            readLine()
        }
        null
    }
}

/**
 * Writes a UTF-8 PO template from metric documentation. build walks metrics.map, skipping key -1,
 * and writes each non-null documentation section outside the excluded list through writeLines.
 * Each block is a # title comment, a msgid metric.<key>.<section> in the form POParser matches,
 * and a msgstr holding the English text quoted by format. Total sections are titled by scope ID
 * when there is one, otherwise by the name of the local site total operation.
 */
class POTBuilder {

    static format(def text) {
        // Escapes each double quote and wraps each line in quotes, so two-line text becomes two
        // quoted lines; only the first follows msgid or msgstr, and the rest read back as
        // continuation lines.
        text.split('\n').collect({it.replaceAll('\"', '\\\\"')}).collect({'"' + it + '"'}).join('\n')
    }

    static writeLines(def writer, def title, def ref, def msg) {
        def msgid = format(ref)
        def msgstr = format(msg)
        writer.writeLine("# " + title)
        writer.writeLine("msgid " + msgid)
        writer.writeLine("msgstr " + msgstr)
        writer.writeLine("")
    }

    /**
     * Keeps the first description stored for a key: a later, different description is only
     * reported on standard error, and any repeat returns null instead of the stored entry.
     */
    static saveDescription(def map, def key, def label, def description, def msgError) {
        def savedDescription = map[key]
        if (savedDescription != null) {
            if (savedDescription.description != description) {
                System.err.println(msgError + ", '" + savedDescription.description + "' has been selected")
            }
            return null
        }
        return map[key] = [label: label, description: description ]
    }

    static build(def filePath, def metrics) {

        def file = new File(filePath)
        System.err.println("Dump " + filePath)

        file.withWriter('UTF-8') { writer ->

            for (def dict: metrics.map) {

                if (dict.key == -1)
                    continue

                def metric = dict.value
                def metricDocumentation = metric.getEnglishDocumentation()
                def metricName = metricDocumentation.name

                for (def docDict: metricDocumentation) {

                    def section = docDict.key
                    def msg = docDict.value
                    if (msg == null)
                        continue

                    if (section == 'shortName' || section == 'output' || section == 'remediationSample' || section == 'sample' || section == 'reference')
                        continue

                    if (section == 'total') {
                        def scopeID = metric.properties.scopeID
                        if (scopeID != null) {
                            writeLines(writer, "Total - scope - ${scopeID}", "metric.${dict.key}.${section}", msg)
                        } else {
                            def operations = metric.getOperations()
                            def totalOperation = operations.localSiteCountTotal?.name
                            writeLines(writer, "Total - procedure - ${totalOperation}", "metric.${dict.key}.${section}", msg)

                        }

                    } else {
                        writeLines(writer, "Metric ${dict.key} - ${metricName}", "metric.${dict.key}.${section}", msg)
                    }
                }
            }

        }
    }
}

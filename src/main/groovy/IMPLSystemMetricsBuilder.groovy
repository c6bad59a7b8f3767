/**
 * Builder writing the system metrics as XML.
 *
 * @see Builder
 *
 */
class IMPLSystemMetricsBuilder extends Builder
{
    IMPLSystemMetricsBuilder(filePath, metrics)
    {
        super(filePath)
        // Asks for attribute values to be written between double quotes in the output XML.
        setDoubleQuotes(true)
        mkp.xmlDeclaration version:'1.0', encoding:'utf-8'
        root {
            // Each entry of metrics.map can yield one metric element under root, using the map key
            // as the element's id.
            for (dict in metrics.map) {
                def current = dict.value

                // No need for external metrics
                if (!current.internal) continue

                def id = dict.key
                def type = current.getType()

                // Only these metric types are written
                if (!(type in ['cost', 'business-criterion', 'technical-criterion', 'user', 'folder', 'delta', '', null])) continue

                // A metric without a type gets an empty operations map, so every operation
                // attribute below falls back to 'N/A'.
                def operations = (type != null && type != '') ? current.getOperations() : [:]
                def properties = current.properties
                def parentProperties = current.parent?.properties
                def resultType = current.getResultType()
                def parentType = current.parent?.type

                // The Elvis fallbacks turn null or empty values into 'N/A', so every attribute
                // except originalName always carries a value. A metric with no parent gets 'N/A'
                // for all three parent attributes through the safe-navigation lookups.
                // localSitePrepare is written even though only cost metrics other than 65005 read
                // it.
                metric(id                       : id,
                        type                    : type ?: 'N/A',
                        originalName            : properties.originalName,
                        executionLocation       : properties.executionLocation ?: 'N/A',
                        executionPrecedenceConstraint   : properties.executionPrecedenceConstraint ?: 'N/A',
                        parentId                : parentProperties?.id ?: 'N/A',
                        parentType              : parentType ?: 'N/A',
                        parentOriginalName      : parentProperties?.originalName ?: 'N/A',
                        resultType              : resultType ?: 'N/A',
                        localSiteInitialize          : operations.localSiteInitialize?.name ?: 'N/A',
                        localSitePrepare          : operations.localSitePrepare?.name ?: 'N/A',
                        localSiteCalculate          : operations.localSiteCalculate?.name ?: 'N/A',
                        centralSiteCalculate        : operations.centralSiteCalculate?.name ?: 'N/A',
                        centralSiteInitialize       : operations.centralSiteInitialize?.name ?: 'N/A')
            }
        }
    }
}

/*
 * Builds an XML document with a double-quoted declaration, entirely within the constructor. Its
 * root holds one metric element per metric that is both marked internal and of background-fact
 * type. Each element carries the metric's id, type and original name, along with its parent's id,
 * type and original name.
 */
import com.castsoftware.metricscompiler.pivot.MetricType

/**
 * Create the IMPL file listing the background-fact metrics
 */
class IMPLBackgroundFactsBuilder extends Builder {
    public IMPLBackgroundFactsBuilder(def filePath, def metrics) {
        super(filePath)
        setDoubleQuotes(true)
        mkp.xmlDeclaration(version: '1.0', encoding: 'utf-8')

        root {
            // Entries are visited in the map's own iteration order, and the map key, not a
            // property, becomes the id attribute.
            for (dict in metrics.map) {
                def metric = dict.value
                if (! metric.internal) {
                    continue
                }

                def id = dict.key

                if (metric.getMetricType() != MetricType.BACKGROUND_FACT) {
                    continue
                }

                def properties = metric.properties
                def parentProperties = metric.parent?.properties
                def type = metric.type
                def parentType = metric.parent?.type

                // The explicit this routes the call to the builder's metric element rather than
                // the loop variable named metric. The ?: operator writes "N/A" when there is no
                // parent, and also when the parent value is empty or otherwise false in Groovy.
                this.metric(
                        id: id,
                        type: type,
                        originalName: properties.originalName,

                        parentId: parentProperties?.id ?: "N/A",
                        parentType: parentType ?: "N/A",
                        parentOriginalName: parentProperties?.originalName ?: "N/A")
            }
        }
    }
}

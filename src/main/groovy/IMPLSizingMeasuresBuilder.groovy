/*
 * Writes an XML document with one metric element for each internal sizing-measure metric, skipping
 * entries that are not internal or whose metric type is not SIZING_MEASURE. For each kept entry it
 * emits the execution settings, the parent metric's id, type and original name, the result type
 * and four operation names. Anything absent is replaced by 'N/A' or 'no-value'. It follows the
 * same pattern as IMPLQualityRulesBuilder but takes the result type from the measure itself rather
 * than from a diagnosis.
 */
import com.castsoftware.metricscompiler.pivot.MetricType

/**
 *  Builds the IMPL file hierarchy of sizing measures metrics definitions.
 */
class IMPLSizingMeasuresBuilder extends Builder
{
    /**
     *  The builder main class constructor.
     *  @param  filePath    Path name of the generated IMPL
     *  @param  metrics     Metric definitions
     */
    IMPLSizingMeasuresBuilder( def filePath, def metrics )
    {
        super( filePath )
        setDoubleQuotes( true )

        mkp.xmlDeclaration(
            version:    '1.0',
            encoding:   'utf-8'
        )

        root(){

            for( dict in metrics.map )
            {
                def measure = dict.value
                if( ! measure.internal )
                    continue

                def id                      = dict.key

                // Check metric type is supported
                if( measure.getMetricType() != MetricType.SIZING_MEASURE )
                    continue

                def properties              = measure.properties
                def type                    = measure.type

                // A measure may have no parent, so the parent lookups use ?. and yield null, which
                // the attributes below turn into 'N/A'.
                def parentProperties        = measure.parent?.properties
                def operations              = measure.getOperations()
                def resultType              = measure.getResultType()
                def parentType              = measure.parent?.type

                // Operations are read with ?., so a missing operation writes 'N/A' instead of
                // failing. A parent that has properties but no id also writes 'N/A'.
                metric(
                    id:                             id,
                    type:                           type,
                    originalName:                   properties.originalName,

                    executionLocation:              ( properties.executionLocation       ?: 'N/A'),
                    executionPrecedenceConstraint:  ( properties.executionPrecedenceConstraint ?: 'N/A'),

                    parentId:                       ( parentProperties?.id ?: 'N/A'),
                    parentType:                     ( parentType ?: 'N/A'),
                    parentOriginalName:             ( parentProperties?.originalName ?: 'N/A'),

                    resultType:                     ( resultType ?: 'no-value' ),

                    // operations
                    localSiteInitialize:            ( operations.localSiteInitialize?.name ?: 'N/A'),
                    localSiteCalculate:             ( operations.localSiteCalculate?.name  ?: 'N/A'),

                    centralSiteInitialize:          ( operations.centralSiteInitialize?.name ?: 'N/A' ),
                    centralSiteCalculate:           ( operations.centralSiteCalculate?.name ?: 'N/A')

                )
            }
        }
    }
}

/*
 * Writes an XML document (version 1.0, UTF-8, double-quoted attributes) that holds one metric
 * element for each internal quality-rule metric. All of the work happens in the constructor. After
 * the XML declaration, it iterates over metrics.map and skips any entry that is not internal or
 * whose metric type is not QUALITY_RULE. Each kept entry's properties, diagnosis result type and
 * operation names become attributes. Absent values get placeholders ('N/A', '0', 'NO LABEL',
 * 'no-value'), so every attribute is always present, and the attribute names are the ones
 * IMPLQualityRulesHandler reads back.
 */
import com.castsoftware.metricscompiler.pivot.MetricType

/**
 *  Builds the IMPL file hierarchy of quality rules metrics definitions.
 */
class IMPLQualityRulesBuilder extends Builder
{
    /**
     *  The builder main class constructor.
     *  @param  filePath    Path name of the generated IMPL
     *  @param  metrics     Metric definitions
     */
    IMPLQualityRulesBuilder( def filePath, def  metrics )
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
                def rule = dict.value
                if( ! rule.internal )
                    continue

                def id                       = dict.key

                // Check metric type is supported
                if( rule.getMetricType() !=  MetricType.QUALITY_RULE )
                    continue

                def diagnosis                = rule.getDiagnosis()
                def properties               = rule.properties
                def operations               = rule.getOperations()

                def resultType               = diagnosis.getResultType()
                def type                     = rule.type

                // xxl and unify are tested against null instead of using ?:, so a stored false is
                // written as false and only a missing value becomes 'N/A'. The other properties
                // use ?:, so any Groovy-false value, such as an empty string, also becomes 'N/A'.
                // scopeID and scopeLabel use different tests: a scopeID of 0 is written as '0' but
                // still looks up the label for set 0. The five operation entries are dereferenced
                // without ?., so each one must exist on a quality rule.
                metric(
                    id:                             id,
                    type:                           type,
                    originalName:                   properties.originalName,

                    xxl:                            ( properties.xxl == null ? 'N/A' : properties.xxl),
                    unify:                            ( properties.unify == null ? 'N/A' : properties.unify),
                    executionLocation:                ( properties.executionLocation       ?: 'N/A'),
                    executionPrecedenceConstraint:    ( properties.executionPrecedenceConstraint  ?: 'N/A'),

                    scopeID:                          ( properties.scopeID ?: '0' ),
                    scopeLabel:                       ( properties.scopeID != null ? INI.getSetLabel( properties.scopeID.toInteger() ) : 'NO LABEL' ),
                    propertyID:                       ( properties.propertyID ?: '0'),

                    diagnosisValueType:           ( resultType ?: 'no-value' ),

                    // operations
                    localSiteInitialize:          ( operations.localSiteInitialize.name          ?: 'N/A'), 
                    localSiteDiagnose:            ( operations.localSiteDiagnose.name            ?: 'N/A'),
                    localSiteCountViolations:     ( operations.localSiteCountViolations.name     ?: 'N/A'),
                    localSiteCountTotal:          ( operations.localSiteCountTotal.name          ?: 'N/A'),
                    centralSiteInitialize:        ( operations.centralSiteInitialize.name        ?: 'N/A' )

                )
            }
        }
    }
}

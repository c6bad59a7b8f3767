/*
 * Reads quality-rule metric definitions back from the IMPL XML as SAX events and loads them into
 * the metrics collection. Only metric elements are handled. For each one, the handler selects a
 * metric by id and type and copies its flags and execution settings. It stores the scope data only
 * when that data is set, then registers the operations and the result type. Finally it checks that
 * the required properties are present. The attribute names read here are the ones written by
 * IMPLQualityRulesBuilder.
 */
import org.xml.sax.Attributes

/**
 *  The SAX event handler class for quality rules definitions parsing.
 */
class IMPLQualityRulesHandler extends MasterHandler
{
    // Map IMPL to pivot format property names
    def attributesAlias =
    [
        localSiteInitialize:            'consolidationLocalProcedure',
        localSiteDiagnose:              'failedChecksProcedure',
        localSiteCountViolations:       'failedChecksOperator1',
        localSiteCountTotal:            'totalChecksProcedure',
        centralSiteInitialize:          'consolidationCentralProcedure',
        diagnosisValueType:             'associatedValueResultType'
    ]

    /**
     *  The main quality rule handler class constructor.
     *  @param  metrics     A metric list item object
     */
    IMPLQualityRulesHandler( def metrics )
    {
        super( metrics )
    }

    /**
     *  Handles an XML start-element event.
     */
    void startElement( String ns, String localName, String qName, Attributes atts )
    {
        // Handle metric definition elements
        if( localName in 'metric' )
        {
            def type = this.decode( atts, 'type' )
            def id = this.decode( atts, 'id' )

            // The property and operation calls below name no metric, so they act on the one
            // selected here, and this lookup must come first.
            metrics.findMetric( id, type )

            metrics.setMetricProperty( 'xxl',                      this.decodeBoolean(atts, 'xxl') )
            metrics.setMetricProperty( 'unify',                      this.decodeBoolean(atts, 'unify') )
            metrics.setMetricProperty( 'executionLocation',        this.decode( atts,  'executionLocation' ))
            metrics.setMetricProperty( 'executionPrecedenceConstraint', this.decode( atts,  'executionPrecedenceConstraint' ))

            def scopeID = this.decodeInteger( atts, 'scopeID' )
            def propertyID = this.decodeInteger( atts, 'propertyID' )

            // The builder writes '0' when no scope is set, so a zero scopeID together with a zero
            // propertyID means no scope, and nothing is stored. Otherwise the written label is
            // compared with the INI label for that scope code. A mismatch is reported through
            // metrics.error, but the values are still stored. For example, scopeID 3 with
            // propertyID 0 passes this test and has its label checked.
            if( scopeID != 0 || propertyID != 0 )
            {
                def scopeLabel = decode(atts, 'scopeLabel')
                def expectedLabel = INI.getSetLabel(scopeID.toInteger())
                if( expectedLabel != scopeLabel )
                    metrics.error("Metric ${id}, scope label '${scopeLabel}' does not match scope code '${scopeID}', expected ${expectedLabel}")

                metrics.setMetricProperty('scopeID',        scopeID)
                metrics.setMetricProperty('scopeLabel',     scopeLabel )
                metrics.setMetricProperty('propertyID',     propertyID)
            }

            metrics.addOperation( 'localSiteInitialize',       this.decodeAttribute( atts, 'localSiteInitialize' ))
            metrics.addOperation( 'localSiteDiagnose',         this.decodeAttribute( atts, 'localSiteDiagnose' ))
            metrics.addOperation( 'localSiteCountViolations',  this.decodeAttribute( atts, 'localSiteCountViolations' ))
            metrics.addOperation( 'localSiteCountTotal',       this.decodeAttribute( atts, 'localSiteCountTotal' ))
            // The grade and finalize procedures come from the INI defaults rather than from the
            // file, so every quality rule gets the same ones.
            metrics.addOperation( 'localSiteCalculateRatioGrades', INI.defaultValues.qualityRuleGradeLocalProcedure)

            metrics.addOperation( 'centralSiteInitialize',     this.decodeAttribute( atts, 'centralSiteInitialize'))
            metrics.addOperation( 'centralSiteCalculateRatioGrades', INI.defaultValues.qualityRuleGradeCentralProcedure)
            metrics.addOperation( 'localSiteFinalize',         INI.defaultValues.dssLocalProcedure)

            // Saving Diagnosis value type
            metrics.setResultType( this.decodeAttribute( atts, 'diagnosisValueType' ) )

            // Check if metric has all required properties
            metrics.checkQualityRuleRequiredProperties()
        }
    }
}

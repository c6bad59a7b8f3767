/*
 * Writes an XML document with one metric element for each internal quality-measure metric in
 * metrics.map. Each element records the metric's id, type, name, execution location, result type
 * and initialize operation, with 'N/A' or "no-value" standing in for missing values.
 */
import com.castsoftware.metricscompiler.pivot.MetricType

public class IMPLQualityMeasuresBuilder extends Builder
{
    IMPLQualityMeasuresBuilder(filePath, metrics)
    {
        super(filePath)
        this.setDoubleQuotes(true)

        this.mkp.xmlDeclaration(version:"1.0", encoding:"utf-8")

        this.root() {
            for (i in metrics.map)
            {
                def metric = i.value

                if ( ! metric.internal ) continue
                def metricId = i.key
                if ( ! ( metric.getMetricType() == MetricType.QUALITY_MEASURE ) ) continue
                def operations = metric.getOperations()
                def resultType = metric.getResultType()
                def type = metric.type
                def properties = metric.properties
                // The id comes from the map key rather than from properties.id. Only
                // localSiteInitialize is written, so the calculate operations are not part of the
                // output.
                this.metric(id: metricId, type: type,
                    originalName: properties.originalName,
                    executionLocation: properties.executionLocation ?: 'N/A',
                    resultType: resultType ? resultType : "no-value",
                    localSiteInitialize: operations.localSiteInitialize?.name ?: 'N/A')
            }
        }
    }

}

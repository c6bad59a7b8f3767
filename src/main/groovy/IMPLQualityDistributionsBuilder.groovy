/*
 * Writes an XML document listing every internal quality-distribution metric. For each one it
 * writes a metric element for the distribution itself, followed by one element per category child,
 * ranks 1 to 4. The constructor walks metrics.map and does all the filtering. writeDistribution
 * and writeDistributionCategory each format a single element, putting 'N/A' in place of absent
 * properties, parents and operations and "no-value" in place of an empty result type.
 */
import com.castsoftware.metricscompiler.pivot.MetricType

public class IMPLQualityDistributionsBuilder extends Builder
{
    IMPLQualityDistributionsBuilder(filePath, metrics)
    {
        super(filePath)
        this.setDoubleQuotes(true)

        this.mkp.xmlDeclaration(version:"1.0", encoding:"utf-8")

        this.root() {
            for (i in metrics.map)
            {
                def metric = i.value

                // Both filters must pass. A metric that is not internal, or is internal but of
                // another type, is skipped before anything is written for it.
                if ( ! metric.internal ) continue
                if ( ! ( metric.getMetricType() == MetricType.QUALITY_DISTRIBUTION ) ) continue

                writeDistribution(metric)

                // one entry per category rank
                for (c in 1..4)
                    // Children are looked up by the keys 1, 2, 3 and 4, and each key is passed on
                    // as the rank that the category element records.
                    writeDistributionCategory(metric.children[c], c)
            }
        }
    }

    def writeDistribution(metric)
    {
        def operations = metric.getOperations()
        def resultType = metric.getResultType()
        def properties = metric.properties
        def parentProperties = metric.parent?.properties
        def type = metric.type
        def parentType = metric.parent?.type

        // Parent fields fall back to 'N/A' when the metric has no parent, because safe navigation
        // then yields null. categoryRank is fixed at 'N/A' because this element stands for the
        // whole distribution rather than one category.
        this.metric(id: (metric.properties).id, type: type,
            originalName: properties.originalName,
            executionLocation: properties.executionLocation ?: 'N/A',
            categoryRank: 'N/A',
            parentId: parentProperties?.id ?: 'N/A',
            parentType: parentType ? parentType : 'N/A',
            parentOriginalName: parentProperties?.originalName ?: 'N/A',
            resultType: resultType ? resultType : "no-value",
            localSiteInitialize: operations.localSiteInitialize?.name ?: 'N/A',
            localSiteCalculate: operations.localSiteCalculate?.name ?: 'N/A',
            centralSiteCalculate: operations.centralSiteCalculate?.name ?: 'N/A')
    }

    // Writes one category element. Unlike writeDistribution, it records the rank, which is 1 to 4
    // from the constructor, while 0 or null would give 'N/A'. It also records the count-items
    // operations in place of the calculate ones.
    def writeDistributionCategory(metric, categoryRank)
    {
        def operations = metric.getOperations()
        def resultType = metric.getResultType()
        def properties = metric.properties
        def parentProperties = metric.parent?.properties
        def type = metric.type
        def parentType = metric.parent?.type

        this.metric(id: (metric.properties).id, type: type,
            originalName: properties.originalName,
            executionLocation: properties.executionLocation ?: 'N/A',
            categoryRank: categoryRank ? categoryRank : 'N/A',
            parentId: parentProperties?.id ?: 'N/A',
            parentType: parentType ? parentType : 'N/A',
            parentOriginalName: parentProperties?.originalName ?: 'N/A',
            resultType: resultType ? resultType : "no-value",
            localSiteInitialize: operations.localSiteInitialize?.name ?: 'N/A',
            localSiteCountItems: operations.localSiteCountItems?.name ?: 'N/A',
            centralSiteCountItems: operations.centralSiteCountItems?.name ?: 'N/A')
    }

}

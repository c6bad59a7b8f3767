/**
 * Writes the master model XML files into outputPath, one builder per file, each given its target
 * path and the metrics. Six files are always built. Five per-type files are built only when
 * metrics holds that type, and IMPLSystemMetrics.xml only when the metrics are not a plugin.
 */
class MasterModelsBuilder {

	static options = ['uuid' : false]

	static build(outputPath, metrics) {
		
		new MetricsDirectoryBuilder(outputPath + "/MetricsDirectory.xml", metrics)
		new SPECDocumentationBuilder(outputPath + "/SPECDocumentation.xml", metrics)
		new SPECThresholdsBuilder(outputPath + "/SPECThresholds.xml", metrics)
		new SPECContributorsBuilder(outputPath + "/SPECContributors.xml", metrics)
		new IMPLParametersBuilder(outputPath + "/IMPLParameters.xml", metrics)
		new IMPLTechnologiesBuilder(outputPath + "/IMPLTechnologies.xml", metrics)
		
		// A per-type file is skipped when no metric of that type exists, so an empty category gets
		// no file.
		if (metrics.exist('quality-rule')) {
			
			new IMPLQualityRulesBuilder(outputPath + "/IMPLQualityRules.xml", metrics)
		}
		if (metrics.exist('quality-distribution')) {
			
			new IMPLQualityDistributionsBuilder(outputPath + "/IMPLQualityDistributions.xml", metrics)
		}
		if (metrics.exist('quality-measure')) {
		
			new IMPLQualityMeasuresBuilder(outputPath + "/IMPLQualityMeasures.xml", metrics)
		}
		if (metrics.exist('sizing-measure')) {
			
			new IMPLSizingMeasuresBuilder(outputPath + "/IMPLSizingMeasures.xml", metrics)
		}
		if (metrics.exist('background-fact')) {
			
			new IMPLBackgroundFactsBuilder(outputPath + "/IMPLBackgroundFacts.xml", metrics)
		}
		if (!metrics.isPlugin()) {
			
			new IMPLSystemMetricsBuilder(outputPath + "/IMPLSystemMetrics.xml", metrics)
		}
	}
}

/*********************************************************************************
 *
 * Builds the XML file that contains SPEC contributors and weights.
 *
 ********************************************************************************/

class SPECContributorsBuilder extends Builder {
	SPECContributorsBuilder(def filePath, def metrics) {
		super(filePath)
		setDoubleQuotes(true)

		mkp.xmlDeclaration(version: '1.0', encoding: 'utf-8')

		root {
			// Each map key becomes the id attribute; the loop variable is then replaced by the
			// entry's metric value.
			for(metric in metrics.map) {
				def id = metric.key
				metric = metric.value
				// Only business and technical criteria are written; metrics of any other type add
				// nothing.
				if (metric.getType() in ['business-criterion', 'technical-criterion']) {
					for(contribution in metric.getAllContributors()) {
						def contributor = contribution.metric
						// Non-internal contributors are skipped, so a criterion yields one element
						// per internal contributor, possibly none.
						if (!contributor.internal) continue
						// `this.` is needed because the local variable `metric` shadows the
						// builder's metric element call.
						this.metric(id: id,
									type: metric.getType(),
									originalName: metric.properties.originalName,
									contributorId: contributor.properties.id,
									contributorType: contributor.getType(),
									contributorOriginalName: contributor.properties.originalName,
									critical: contribution.critical,
									weight: contribution.weight) {}
					}
				}
			}
		}
	}
}

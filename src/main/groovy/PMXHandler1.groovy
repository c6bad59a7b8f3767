/*
 * Reads an assessment-model PMX document as a SAX handler and loads each model element into the
 * shared metrics store. On each model element's start tag, it finds or adds a metric under the
 * element's externalID, sets its flags, uuid and name, and maps the element's entry UUID to that
 * externalID in entries. Description items then add documentation through calls that carry no
 * metric ID, so they depend on coming after their owning element. Inside a parameter block, each
 * item's reference maps to the current holder's externalID in parametersEntries.
 */
import com.castsoftware.metricscompiler.pivot.Metric

import org.xml.sax.Attributes

class PMXHandler1 extends PMXHandler {
	def metrics
	def entries
	def parametersEntries 
	def currentSection
	def parameterRefFlag = false
	/**
	 * ExternalID of the last model element other than a distribution category; parameter items are
	 * mapped to this value.
	 */
	def parameterHolderID = null
	def attributes
	
	public PMXHandler1(def metrics, def entries, def parametersEntries) {
		this.metrics = metrics
		this.entries = entries
		this.parametersEntries = parametersEntries
	}

	public void startElement(final String ns, final String localName, final String qName, final Attributes atts) {
		switch(qName){
			case "assessmentmodel.HealthFactor" :
			case "assessmentmodel.TechnicalCriterion" :
			case "assessmentmodel.QualityRule" :
			case "assessmentmodel.QualityDistribution" :
			case "assessmentmodel.QualityDistributionCategory" :
			case "assessmentmodel.QualityMeasure" :
			case "assessmentmodel.SizingMeasure" :
			case "assessmentmodel.ExternalData" :
				attributes = [:]
				def uuid = atts.getValue("entry")
				def len = atts.length
				int i = 0
				while (i < len){
					attributes[atts.getQName(i)] = atts.getValue(i)
					i ++
				}
				def type = metricGroups[qName]
				// A category keeps its enclosing distribution as the parameter holder.
				if (qName != "assessmentmodel.QualityDistributionCategory"){
					this.parameterHolderID = atts.getValue("externalID")
				}
				if (type == "sizing-measure"){
					// Sizing measures whose aggregation type maps to DELTA are registered as delta
					// metrics instead.
					def op = aggregationType[atts.getValue("aggregationType")]
					metrics.findOrAddMetric(atts.getValue("externalID"), op == "DELTA"? "delta": "sizing-measure")
				}
				else {
					metrics.findOrAddMetric(atts.getValue("externalID"), type)
				}
				
				def active = decodeBoolean(atts.getValue("activeStatus"))
				def detached = decodeBoolean(atts.getValue("orphanedStatus"))
				
				if (Metric.isActivatedMetric(type)) {
					// Comparing with true turns a null or missing decoded status into false.
					metrics.setMetricProperty("active", active == true)
				}
				if (Metric.isAttachmentMetric(type)) {
					metrics.setMetricProperty("detached", detached)
				}
				
				// Each metric read from the document is stored as required and not ignored.
				metrics.setMetricProperty("ignored", false)
				metrics.setMetricProperty("required", true)
				metrics.setMetricProperty("uuid", uuid)
				metrics.resetContributors()
				
				entries[uuid] = atts.getValue("externalID")
				metrics.resetMetricDocumentation()
				metrics.setMetricDocumentation("english", "name", atts.getValue("name"))
				// getIndex returns -1 when the attribute is absent, so absent names are not
				// written.
				if (atts.getIndex("associatedValueName") != -1){
					metrics.setMetricDocumentation("english", "associatedValueName", atts.getValue("associatedValueName"))
				}

				break
			case "assessmentmodel.PatternDescriptionItem" :
			case "assessmentmodel.RationaleDescriptionItem" :
			case "assessmentmodel.ReferenceDescriptionItem" :
			case "assessmentmodel.RemediationDescriptionItem" :
			case "assessmentmodel.RemediationSampleDescriptionItem" :
			case "assessmentmodel.OutputDescriptionItem" :
			case "assessmentmodel.SampleDescriptionItem" :
			case "assessmentmodel.ScopeDescriptionItem" :
			case "assessmentmodel.ShortNameItem" :
				currentSection = sectionsQNames[qName]
				metrics.setMetricDocumentation("english", currentSection, atts.getValue("text"))
				break
				
			case "parameter" : 
				parameterRefFlag = true
				break
				
			case "item" : 
				def refID
				if (parameterRefFlag){
					// skip the first 6 characters of the referenced value
					refID = atts.getValue("value").substring(6)
					this.parametersEntries[refID] = this.parameterHolderID
				}
				break
			}
		}

	public void endElement(final String ns, final String localName, final String qName){
		// Clearing the flag makes items outside a parameter block get ignored.
		if (qName in "parameter"){
			parameterRefFlag = false 	
		}
	}

	}

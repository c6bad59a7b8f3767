/*
 * Walks a SAX stream of assessment-model XML and turns each element into calls on the shared
 * metrics object, using the lookup tables the handler inherits. startElement dispatches on the
 * qualified element name. Most cases select or create a metric, then set implementations,
 * thresholds, properties or parameter values on whatever metric that call left current. Fields
 * carry state between events to link nested elements: a quality rule's value type and number feed
 * the computing type that follows, a distribution is remembered for its categories, and override
 * values wait for the filters that apply them. endElement only clears flags and stores the
 * gathered rule dependencies.
 */
import org.xml.sax.Attributes

class PMXHandler2 extends PMXHandler1 {

	/**
	 * True between the start and end of a gradeSettings element; while set, any element not
	 * matched by a named case is read as a contributor.
	 */
	def gradeSettingsFlag = false
	/**
	 * True inside applicableTechnologies, where Technology and ObjectType elements become
	 * technologies of the metric instead of parameter filters.
	 */
	def applicableTechnologies = false

	/**
	 * Metric made current by the last QualityDistribution; each category restores it so the
	 * category is added to the distribution and not under the previous category.
	 */
	def currentDistribution
	/**
	 * Set by each QualityRule and read by the computing-type element that follows it; it is never
	 * reset, so a later computing type reuses the last rule's values.
	 */
	def currentAssociatedValueType
	def currentAssociatedValueNumber
	/**
	 * Values of the latest overriding parameter element, replayed for each Technology or
	 * ObjectType filter that follows; StringValue and FloatValue add their values directly and
	 * never fill this list.
	 */
	def currentValues
	/**
	 * Qualified name of the last single-value parameter, used to pick which attribute holds an
	 * overriding value.
	 */
	def currentParameterQName
	/**
	 * A list only inside requiredQualityRule; item elements are collected only while it is
	 * non-null.
	 */
	def requiredQualityRules = null

	PMXHandler2(def metrics, def entries, def parametersEntries) {
		super(metrics, entries, parametersEntries)
	}

	void startElement(String ns, String localName, String qName, Attributes atts) {
		switch (qName) {
			case 'assessmentmodel.HealthFactor'     : case 'assessmentmodel.TechnicalCriterion'    : case 'assessmentmodel.ExternalData':
					metrics.findMetric(atts.getValue("externalID"), metricGroups[qName])
					break

			case 'assessmentmodel.QualityRule':
					metrics.findMetric(atts.getValue("externalID"), metricGroups[qName])
					metrics.setMetricProperty("xxl", isXXL[atts.getValue("isXXL")])
					def rationalized = isRationalized[atts.getValue("isRationalized")]
					metrics.setMetricProperty("unify", rationalized)
					metrics.setMetricThresholds(atts.getValue("threshold1"), atts.getValue("threshold2"), atts.getValue("threshold3"), atts.getValue("threshold4"))
					currentAssociatedValueType = associatedValueType[atts.getValue("associatedValueType")]
					currentAssociatedValueNumber = associatedValueNumber[atts.getValue("associatedValueNumber")]
					break

			// SQL computing types fix scopeID and propertyID to 0, while scope-property types
			// decode them from totalScope and detailProperty.
			case "assessmentmodel.SQLComputingType":
					metrics.setResultType(currentAssociatedValueType)
					metrics.setImplementation("detail", null, null, null, currentAssociatedValueNumber)
					metrics.setImplementation("diagnosisScope", null, atts.getValue("detailProcedure"), null, null)
					metrics.setImplementation("total", null, atts.getValue("totalProcedure"), null, null)
					metrics.setMetricProperty('scopeID', 0)
					metrics.setMetricProperty('propertyID', 0)
					break

			case "assessmentmodel.ScopePropertyComputingType":
					metrics.setResultType(currentAssociatedValueType)
					metrics.setImplementation("detail", null, null, null, currentAssociatedValueNumber)
					metrics.setMetricProperty('scopeID', decodeInteger(atts.getValue("totalScope")))
					metrics.setMetricProperty('propertyID', decodeInteger(atts.getValue("detailProperty")))
					metrics.setImplementation("diagnosisScope", null, atts.getValue("specificDetailProcedure"), null, null)
					metrics.setImplementation("total", null, atts.getValue("specificTotalProcedure"), null, null)
					break

			case "assessmentmodel.SizingMeasure":
					// The sizing-measure type maps to a parent folder ID; that folder is found or
					// created and activated before the measure is added as its child.
					def parentId = sizingMeasureType[atts.getValue("sizingMeasureType")]
					metrics.findOrAddMetric(parentId, "folder")
					metrics.setMetricProperty("active", true)
					// A synthetic child is added under the parent folder
					metrics.addChild(atts.getValue("externalID"), null, "N/A")

					def op = aggregationType[atts.getValue("aggregationType")]
					// DELTA measures go in the delta group and all others in sizing-measure.
					// measureProcedure becomes the detail procedure for DELTA and the scope
					// procedure otherwise. For example, SUM sets scope to measureProcedure and
					// detail to the fixed sum procedures.
					metrics.findMetric(atts.getValue("externalID"), op == "DELTA" ? "delta" : "sizing-measure")
					switch (op) {
						case "DELTA":
								metrics.setImplementation("scope", null, "DSS_METRIC_SCOPE_PROPAGATE", "ADG_CENTRAL_SCOPE_INIT", null)
								metrics.setImplementation("detail", null, null, atts.getValue("measureProcedure"), null)
								break
						case "COUNT":
								metrics.setImplementation("scope", null, atts.getValue("measureProcedure"), null, null)
								metrics.setImplementation("detail", null, "APM_RESULT_COUNT", "APM_CENTRAL_RESULT_COUNT_D", null)
								break
						case "SUM":
								metrics.setImplementation("scope", null, atts.getValue("measureProcedure"), null, null)
								metrics.setImplementation("detail", null, "APM_RESULT_SUM", "APM_CENTRAL_RESULT_SUM_D", null)
								break
						case "N/A":
								metrics.setImplementation("scope", null, atts.getValue("measureProcedure"), null, null)
								break
						// Any other mapped value, including null for an unmapped attribute, sets
						// no implementation.
						default:
								break
					}
					break

			case "assessmentmodel.QualityMeasure":
					metrics.findMetric(atts.getValue("externalID"), metricGroups[qName])
					metrics.setImplementation("scope", null, atts.getValue("measureProcedure"), null, null)
					metrics.setMetricThresholds(atts.getValue("threshold1"), atts.getValue("threshold2"), atts.getValue("threshold3"), atts.getValue("threshold4"))
					break

			case "assessmentmodel.QualityDistribution":
					metrics.findMetric(atts.getValue("externalID"), metricGroups[qName])
					currentDistribution = metrics.currentMetric
					metrics.setImplementation("scope", null, atts.getValue("initialProcedure"), null, null)
					break

			case "assessmentmodel.QualityDistributionCategory":
					// Reselecting the distribution makes addChild link this category to it;
					// findMetric then makes the category current for its thresholds and procedure.
					metrics.currentMetric = currentDistribution
					metrics.addChild(atts.getValue("externalID"), null, position[atts.getValue("position")])
					metrics.findMetric(atts.getValue("externalID"), metricGroups[qName])
					metrics.setMetricThresholds(atts.getValue("threshold1"), atts.getValue("threshold2"), atts.getValue("threshold3"), atts.getValue("threshold4"))
					metrics.setImplementation("scope", null, atts.getValue("categoryProcedure"), null, null)
					break

			case "gradeSettings":
					gradeSettingsFlag = true
					break

			case "assessmentmodel.TextContextualParameter":
			case "assessmentmodel.FloatContextualParameter":
			case "assessmentmodel.IntegerContextualParameter":
					currentParameterQName = qName
					def parameterUUID = atts.getValue("entry")
					def metricID = parametersEntries[parameterUUID]
					metrics.findOrAddMetric(metricID, null)
					// A missing index is stored as N/A.
					metrics.setParameter(parametersTypes[qName].type, atts.getValue("name"), atts.getValue("description"), atts.getValue("index") ?: "N/A")
					if (atts.getValue("defaultValueExistence") == "true") {
						// A default '0' filter is always set for the default value
						metrics.addParameterFilter("0")
						// The name of the attribute that holds the default value depends on the
						// parameter type and is looked up through parametersTypes.
						metrics.addParameterValue(atts.getValue(parametersTypes[qName].defaultValueName), "N/A")
					}
					break

			case "assessmentmodel.TextListContextualParameter":
			case "assessmentmodel.FloatListContextualParameter":
					def parameterUUID = atts.getValue("entry")
					def metricID = parametersEntries[parameterUUID]
					metrics.findOrAddMetric(metricID, null)
					metrics.setParameter(parametersTypes[qName].type, atts.getValue("name"), atts.getValue("description"), atts.getValue("index") ?: "N/A")
					// List parameters always get the '0' filter; their values arrive later through
					// StringValue or FloatValue elements.
					metrics.addParameterFilter("0")
					break

			case "assessmentmodel.OverridingTextParameterValue":
			case "assessmentmodel.OverridingFloatParameterValue":
			case "assessmentmodel.OverridingIntegerParameterValue":
					// A fresh list for each override keeps an earlier override's values out of
					// later filters.
					currentValues = []
					currentValues.add(atts.getValue(parametersTypes[currentParameterQName].valueName))
					break

			case "assessmentmodel.OverridingTextListParameterValue":
			case "assessmentmodel.OverridingFloatListParameterValue":
					currentValues = []
					break

			case "amtmetamodel.Technology":  case "amtmetamodel.ObjectType":
					if (applicableTechnologies) {
						metrics.addTechnology(atts.getValue("amtId"))
					} else {
						// Outside applicableTechnologies, each amtId opens a filter and receives
						// every pending override value.
						metrics.addParameterFilter(atts.getValue("amtId"))
						for (val in currentValues) {
							metrics.addParameterValue(val, "N/A")
						}
					}
					break

			case "applicableTechnologies":
					applicableTechnologies = true
					break

			case "assessmentmodel.StringValue":
			case "assessmentmodel.FloatValue":
					metrics.addParameterValue(atts.getValue("value"), "N/A")
					break

			case "requiredQualityRule":
					requiredQualityRules = []
					break

			case "item":
					if (requiredQualityRules != null) {
						// Dropping the first six characters of the value attribute gives the UUID
						// that keys entries; unresolved UUIDs are reported on standard error and
						// skipped.
						def uuid = atts.getValue("value").substring(6)
						def metricID = entries[uuid]
						if (metricID != null) {
							requiredQualityRules.add(metricID)
						} else {
							System.err.println("Unable to resolve a quality rule dependency, no metric defined for this UUID: '${uuid}'")
						}
					}
					break

			default:
					if (gradeSettingsFlag) {
						// The default case is used for contributors
						def uuid = atts.getValue(3).substring(6)
						def contributorID = entries[uuid]
						if (contributorID != null) {
							metrics.setContributor(contributorID, null, atts.getValue("weight"), atts.getValue("critical"), "N/A")
						} else {
							System.err.println("Unable to resolve a contributor, no metric defined for this UUID: ${uuid}")
						}
					}
		}
	}

	void endElement(String ns, String localName, String qName) {
		switch (qName) {
			case "gradeSettings":
					gradeSettingsFlag = false
					break

			case "applicableTechnologies":
					applicableTechnologies = false
					break

			case "requiredQualityRule":
					// For example, items that resolve to 12 and 15 give the property "12,15".
					// Setting the list back to null makes later item elements be ignored.
					metrics.setMetricProperty("executionPrecedenceConstraint", requiredQualityRules.join(","))
					requiredQualityRules = null
					break

			default:
					break
		}
	}
}

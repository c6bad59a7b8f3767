/*
 * Holds the lookup tables and small decoders used when parsing a PMX assessment-model file with
 * SAX. Each table maps a full assessmentmodel class name to the name, code or value the metrics
 * model uses. Lookups with a name that is not a key return null, as with any Groovy map.
 */
import org.xml.sax.helpers.DefaultHandler

/*
** class PMXHandler ; parser for PMX file
*/
class  PMXHandler extends DefaultHandler {
	// Assessment constants
	def metricGroups=["assessmentmodel.SizingMeasure":"sizing-measure",
					  "assessmentmodel.QualityRule":"quality-rule",
					  "assessmentmodel.QualityDistributionCategory":"quality-distribution-category",
					  "assessmentmodel.QualityDistribution":"quality-distribution",
					  "assessmentmodel.HealthFactor":"business-criterion",
					  "assessmentmodel.TechnicalCriterion":"technical-criterion",
					  "assessmentmodel.QualityMeasure":"quality-measure",
					  "assessmentmodel.ExternalData":"background-fact"]
	/**
	 * Keys must match the class name exactly, including the assessmentmodel prefix.
	 */
	def associatedValueNumber=["assessmentmodel.SingleAssociatedValue":"count",
							 "assessmentmodel.MultipleAssociatedValue":"count-distinct"]
	def aggregationType=["assessmentmodel.CountSizingAggregationType":"COUNT",
						 "assessmentmodel.SumSizingAggregationType":"SUM",
						 "assessmentmodel.NaSizingAggregationType":"N/A",
					     "assessmentmodel.DeltaSizingAggregationType":"DELTA"]
	/**
	 * The values are numeric codes kept as strings, not integers.
	 */
	def sizingMeasureType=["assessmentmodel.TechnicalSizingMeasureType":"60003",
				   		  "assessmentmodel.RunTimeStatsMeasureType":"69016",
				   		  "assessmentmodel.FunctionalSizingMeasureType":"60004",
						  "assessmentmodel.TechnicalDebtMeasureType":"68000"
    ]
	def associatedValueType=["assessmentmodel.AssociatedFloatValueType":"float",
							 "assessmentmodel.AssociatedPercentValueType":"percentage",
		 					 "assessmentmodel.AssociatedTextValueType":"text",
							 "assessmentmodel.AssociatedObjectValueType":"object",
							 "assessmentmodel.AssociatedDateValueType":"date",
							 "assessmentmodel.AssociatedIntegerValueType":"integer",
							 "assessmentmodel.AssociatedNoValueType":"no-value",
							 "assessmentmodel.AssociatedPathValueType":"path",
							 "assessmentmodel.AssociatedGroupValueType":"group"]
	/**
	 * Positions are likewise strings, from 1 to 4.
	 */
	def position=["assessmentmodel.FirstPosition":"1",
				  "assessmentmodel.SecondPosition":"2",
	 		  	  "assessmentmodel.ThirdPosition":"3",
				  "assessmentmodel.FourthPosition":"4"]
	/**
	 * This is a three-way table: the NA type maps to null, just as an unknown type does on a get.
	 * Only containsKey tells those two cases apart.
	 */
	def isXXL=["assessmentmodel.QualityRuleNAXXLType":null,
				   "assessmentmodel.QualityRuleIsNotXXLType":false,
				   "assessmentmodel.QualityRuleIsXXLType":true]
	/**
	 * The same three-way mapping applies here: NA gives null, and the two other types give false
	 * or true.
	 */
	def isRationalized=["assessmentmodel.QualityRuleNARationalizedType":null,
			   		 "assessmentmodel.QualityRuleIsNotRationalizedType":false,
			  		 "assessmentmodel.QualityRuleIsRationalizedType":true]
	/**
	 * Only three languages are keys, so a lookup for any other language, English included, returns
	 * null.
	 */
	def languages=["assessmentmodel.French":"french",
			   	   "assessmentmodel.German":"german",
				   "assessmentmodel.Italian":"italian"]
	/**
	 * Each description item class maps to the section name under which its text is stored.
	 */
	def sectionsQNames=["assessmentmodel.PatternDescriptionItem":"description",
					"assessmentmodel.RationaleDescriptionItem":"rationale",
					"assessmentmodel.ReferenceDescriptionItem":"reference",
					"assessmentmodel.RemediationDescriptionItem":"remediation",
					"assessmentmodel.RemediationSampleDescriptionItem":"remediationSample",
					"assessmentmodel.OutputDescriptionItem":"output",
					"assessmentmodel.SampleDescriptionItem":"sample",
					"assessmentmodel.ScopeDescriptionItem":"total",
					"assessmentmodel.ShortNameItem":"shortName"
	]
	/**
	 * Each parameter type maps to its type name and, for scalar types only, to the attribute names
	 * of its default and current value. The two list types carry only a type, so asking them for
	 * defaultValueName or valueName gives null.
	 */
	def parametersTypes=["assessmentmodel.TextContextualParameter":["type":"text","defaultValueName":"defaultTextValue","valueName":"textValue"],
						 "assessmentmodel.FloatContextualParameter":["type":"float","defaultValueName":"defaultFloatValue","valueName":"floatValue"],
						 "assessmentmodel.IntegerContextualParameter":["type":"integer","defaultValueName":"defaultIntegerValue","valueName":"intValue"],
						 "assessmentmodel.TextListContextualParameter":["type":"text-list"],
						 "assessmentmodel.FloatListContextualParameter":["type":"float-list"]]
	
	// Null or empty text gives null
	def decodeBoolean(bool) {
		// Groovy's String toBoolean gives true only for true, y or 1, ignoring case and
		// surrounding spaces. Any other text, for example FALSE or yes, gives false.
		if (bool==null) return null
		if (bool=="") return null
		return bool.toBoolean()
	}
	
	/**
	 * Null passes through as null. Any other value goes to toInteger: 42 gives 42, while text such
	 * as 1.5 makes toInteger throw.
	 */
	def decodeInteger(val) {
		if (val==null) return null
		return val.toInteger()
	}
}

/**
 * Holds program-wide static settings: command line options with their defaults, model settings
 * grouped by section, default procedure and result type names, and two code-to-label tables, one
 * for technologies and one for sets. The tables are mutable and shared, so a label stored through
 * a setter is seen by every later lookup in the run, including the writer of technology entries. A
 * lookup of a code that is absent from either table returns 'NO LABEL' instead of null, and
 * callers compare against that text to spot unknown codes.
 */
class INI
{
	static String version = 'CAST Metrics Compiler 8.3.0_1052'
	
	// all the command line options in a single map
	static def options = [	'-pmx'			: 'cast72assessmentmodel.pmx',
							'-inputdir' 	: 'c:/temp/input',
							'-filename'		: 'ADG_ConfigData.xml',
							'-outputdir' 	: 'c:/temp/output',
							'-metric'		: '4732',
							'-strict'		: 'yes',
							'-fragment'		: 'no',
							'-outputsite'	: '',
							'-diff'			: [ '', '' ],
							'-upgrade'		: [ '', '', '', '' ],
							'-upgrade-fragment'	: [ '', '', '', '' ],
							'-recover'		: [ '', '' ],
							'-encode-pot' 	: [ '', '' ],
							'-po2json' 		: [ '', '' ],
							'-export'		: [ '' ],
							'-export-ini' 	: [ '' ]
						 ]
	
	// Keyed by section name ('config', 'pmx'); each section maps a setting name to its string
	// value.
	static Map<String, String> _settings = [
																	config	:
																				[ 
																					model : 'Central Model',
																					version : '1.0.0.20',
																				],
																	
																	pmx		:
																			[
																				documentVersion : '1.1',
																				lotSymbol : 'cast72assessmentmodel',
																				lotLabel : 'cast72assessmentmodel',
																				lotRequires :
						 'amtmetamodel:2.0;analysisunit:3.8;architecturechecker:2.3;aspanalysis:1.3;assessmentmodel:2.6;assessmentmodellink:1.0;cppanalysis:2.6;dashboard:1.0;dbtwoserver:3.4;dotnetanalysis:3.11;forms:1.2;j2eeanalysis:3.7;mainframeanalysis:3.3;migration:1.5;oracleserveranalysis:3.1;platformpreferences:1.1;pmcdeliveryunit:4.1;pmcextanalyzers:1.0;pmcgeneral:3.1;pmcinfrastructure:4.0;pmcportfolio:3.9;pmctranslate:1.0;sapanalysis:3.3;sqlserveranalysis:3.4;squirrelanalysis:3.1;system:1.0;techno:1.3;tools:1.3;universalanalysis:1.6;vbanalysis:1.3',
																				assessmentModelEntityName : 'CAST 7.2.0 Assessment Model',
																				assessmentModelEntityCustomizable : 'true'
																			]
																]
	
	// Returns the shared map itself, so a change made through the result alters the settings every
	// other caller sees.
	static Map<String, Map<String, String>> getSettings() { _settings }
		
	// Default procedure names, result types and execution location, keyed by setting name.
	static defaultValues = [		dssLocalProcedure		: 'DSS_METRIC_VALUE_SCOPE',
									adgLocalProcedure		: 'ADG_METRIC_VALUE_SCOPE',
									
									qualityRuleFailedChecksResultType : 'integer',
									qualityRuleTotalChecksResultType : 'integer',
									
									qualityRuleGradeResultType  		: 'float',
									qualityRuleGradeLocalProcedure  	: 'ADG_RESULT_DIAG_STATUS', 	
									qualityRuleGradeCentralProcedure	: 'ADG_CENTRAL_RESULT_DIAG',
									qualityMeasureCentralProcedure		: 'ADG_CENTRAL_RESULT_MEAS',
									
									backgroundFactResultType			: 'float',
									backgroundFactExecutionLocation	: 'central',
									backgroundFactCentralProcedure  	: 'ADG_CENTRAL_RESULT_SUM_FUNC'
								]
	
	// Technology label by filter code; 0 is the entry for rules that cover every technology. The
	// keys are integers, so a lookup with a string code finds nothing.
	static technologies = [	0 			: 'ALL TECHNOLOGIES',
							(-1) 			: 'Oracle Server',
							(-2) 			: 'C',
							(-3) 			: 'C++',
							(-4) 			: 'Cobol',
							(-5) 			: 'Java',
							(-7) 			: 'Delphi',
							(-8) 			: 'PowerBuilder',
							(-9) 			: 'Visual Basic',
							(-10) 		: 'Forms',
							(-11) 		: 'JSP',
							(-13) 		: 'SQL Server',
							(-14) 		: 'DB2 Server',
							(-15)			: 'ABAP',
							(-17) 		: 'IMS',
							(-18) 		: 'JCL',
							(-19) 		: 'ASP',
							(-20) 		: 'SAP SQL',
							(-23) 		: 'Business Object',
							(-24) 		: 'CICS',
							1003000		: 'TEXT',
							138383 		: 'C#',
							138385 		: 'VB.Net',
							141901 		: '.Net legacy',
							138636 		: 'ASP .Net',
							138639 		: 'COM',
							138642 		: 'HTC Components',
							138647 		: 'VBScript Server',
							138650 		: 'VBScript Client',
							138653 		: 'HTML',
							138657 		: 'Java Applet',
							138660 		: 'JavaScript Server',
							138663 		: 'JavaScript',
							139287 		: 'PL/SQL',
							140029 		: 'JEE',
							140998 		: 'Microsoft T-SQL',
							141030 		: 'DB2 z/OS',
							141001 		: 'Sybase T-SQL'
	]
	
	static String getFilterLabel( code )
	{
		def label = technologies[code]
		// A missing code falls back to 'NO LABEL': getFilterLabel(-5) gives 'Java', while
		// getFilterLabel(7) gives 'NO LABEL'.
		label == null ? 'NO LABEL' : label
	}
	
	static void setFilterLabel( code, label )
	{
		// Adds or replaces a label in the shared static table; the new label holds for the rest of
		// the run.
		technologies[code] = label
	}
	
	// Set label by set code, read and updated under the same rules as the technology table.
	static sets = [	        1:'SET_AbapSupplyFunc',
							2:'SET_AbapArtifactOpen',
							3:'SET_AbapArtifacts',
							4:'SET_AbapWebDynpro',
							5:'SET_AbapCustProgInclUserExit',
							6:'SET_AbapArtifactOpenRead',
							7:'SET_AbapArtifactRead',
							100:'SET_Cobol',
							110:'SET_Cobol_CICS',
							120:'SET_Cobol_EXECSQL',
							130:'SET_Cobol_CFL',
							140:'SET_Cobol_COPY',
							300:'SET_CPP_ARTIFACTS',
							305:'SET_CPP_Includes',
							310:'SET_C_FUNCTIONS',
							315:'SET_CPP_GLOBALVAR',
							320:'SET_CPP_ALLCLASSES',
							325:'SET_CPP_CLSDTMMBR',
							330:'SET_CPP_VirtualMethods',
							335:'SET_CPP_ASSIGNOPERATORS',
							338:'SET_CPP_Operators',
							340:'SET_CPP_Constructors',
							350:'SET_CPP_CLSVIRMETHODS',
							355:'SET_CPP_ClassWithPTR',
							360:'SET_CPP_UtilityClass',
							370:'SET_CPP_Methods',
							380:'SET_CPP_Destructors',
							390:'SET_CPP_CtorDtors',
							395:'SET_CPP_MthCtorDtors',							
							400:'SET_PLSQL_ObjectsWithBody',
							420:'SET_TSQL_Tables',
							500:'SET_EJB_RemoteMethods',
							510:'SET_SuspiciousMethods',
							530:'SET_JavaFiles',
							600:'SET_DOTNET_CLSSTRUC',
							601:'SET_DOTNET_CLASSE',
							602:'SET_DOTNET_EXECOBJECT',
							900:'SET_MANY_NonAbstractArtifacts',
							910:'SET_MANY_ForLoopsArtifacts'
	]
	
	static String getSetLabel( code )
	{
		def label = sets[code]
		// Same fallback as getFilterLabel: getSetLabel(100) gives 'SET_Cobol', while
		// getSetLabel(101) gives 'NO LABEL'.
		label == null ? 'NO LABEL' : label
	}
	
	static void setSetLabel( code, label )
	{
		// Adds or replaces a set label in the shared table, which every later getSetLabel call
		// sees.
		sets[code] = label
	}
}

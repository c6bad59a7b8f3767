/*
 * Turns a Metrics map into rows of several metric-description record sequences: metric types,
 * parent/child trees, value types, parameter types, parameter values and status thresholds. Each
 * sequence is written to the inherited writer. Static reversed lookups, built once at class load,
 * turn metric property text (execution location, group, value type, operator, parameter type) into
 * the codes written to the rows. Each append_ method opens its own sequence, reuses one record
 * object by overwriting its fields before every addElement, and closes the sequence. build calls
 * these methods between writer.open and writer.close, in an order that depends on the scope.
 * Quality rules also produce rows for their diagnosis, written under the rule's id plus one.
 */
import com.castsoftware.metricscompiler.ConfigDataHandler1
import com.castsoftware.metricscompiler.ConfigDataHandler2
import com.castsoftware.metricscompiler.Metrics
import com.castsoftware.metricscompiler.pivot.Contributor
import com.castsoftware.metricscompiler.pivot.Implementation
import com.castsoftware.metricscompiler.pivot.Metric
import com.castsoftware.metricscompiler.pivot.MetricType
import com.castsoftware.metricscompiler.pivot.Parameter

/**
 * Each inherited writer call used here (open, startSequence, addElement, endSequence, close) is
 * made only from the append_ methods and build below.
 */
class ConfigDataBuilder extends ConfigBuilder {

    // Reversed lookups: value -> key of the handlers' maps
    static Map<String, String> metricLocations = new HashMap<>()
    static {
        // Turns the handler's key-to-text map into text-to-key, so a property value such as an
        // execution location name finds its code; if two keys share one text, only the entry
        // iterated last survives.
        for (dict in ConfigDataHandler1.getMetricLocations().entrySet())
            metricLocations.put(dict.getValue(), dict.getKey())
    }

    static Map<String, String> metricGroups
    static {

        // Same reversal for groups; after the loop a fixed "user" entry mapped to "6" is added, so
        // it replaces any handler entry whose text is also "user".
        metricGroups = new HashMap<>()
        for (dict in ConfigDataHandler1.getMetricGroups().entrySet())
            metricGroups.put(dict.getValue(), dict.getKey())

        // User metrics group
        metricGroups.put("user", "6")
    }

    static Map<String, String> valueTypes
    static {
        valueTypes = new HashMap<>()
        // Reversed value-type lookup used for valueType in append_METRIC_VALUE_TYPE; a result type
        // missing here yields null in the row.
        for (dict in ConfigDataHandler2.getValueTypes().entrySet())
            valueTypes.put(dict.getValue(), dict.getKey())
    }

    static Map<String, String> operators
    static {
        // Reversed operator lookup used for both aggregate operators of a value-type row.
        operators = new HashMap<>()
        for (dict in ConfigDataHandler2.getOperators().entrySet())
            operators.put(dict.getValue(), dict.getKey())
    }

    static Map<String, String> parameterTypes
    static {
        // Reversed parameter-type lookup used for paramType in append_METRIC_PARAM_TYPES; an
        // unknown type yields null.
        parameterTypes = new HashMap<>()
        for (dict in ConfigDataHandler2.getParameterTypes().entrySet())
            parameterTypes.put(dict.getValue(), dict.getKey())
    }
    /**
     * <DssMetricValueTypes>
     *     <value_index>0=grade|1=detail data|2=total value</value_index>
     */
    static Map<String, Integer> implementationIndex
    static {
        // Only these three implementation names produce value-type rows; append_METRIC_VALUE_TYPE
        // skips any name not found here.
        implementationIndex = new HashMap<>()
        implementationIndex.put("grade", 0)
        implementationIndex.put("detail", 1)
        implementationIndex.put("total", 2)
    }

    //  ----------------------------------------------------------------
    // CONSTRUCTORS.
    //  ----------------------------------------------------------------

    ConfigDataBuilder(final String filePath) {
        super (filePath)
    }

    ConfigDataBuilder(Properties jdbcParams, final String schema) {
        // Second construction path: JDBC connection properties plus a schema name, both passed
        // straight to the parent.
        super (jdbcParams, schema)
    }

    /**
     * Picks the group code by metric type, except sizing measures with "delta" aggregation, which
     * use the "delta" key; e.g. a sizing-measure with aggregation "sum" looks up "sizing-measure".
     * Returns null when the key is absent from metricGroups.
     */
    String getMetricGroups(final Integer id, Metric metric) {
        final String mType = metric.getType()
        if ("sizing-measure".equals(mType) && "delta".equals(metric.getAggregationType()))
            return metricGroups.get("delta")
        return metricGroups.get(mType)
    }

    /**
     * Every nullable text column passes through here, so a missing value is written as the null
     * marker text instead of an empty or null field.
     */
    String formatText(final String text) {
        if (text == null)
            return getNullText()  // '$n$u$l$l$'
        return text
    }

    /**
     * The marker text that stands for null in every text column of these records.
     */
    String getNullText() {
        return "\$n\$u\$l\$l\$"
    }

    /**
     * Returns 0 for anything but quality rules. Otherwise xxl sets 1 or 2 and unify ORs in 8 or 4.
     * Traces: xxl false, unify true gives 2|8 = 10; xxl null, unify false gives 0|4 = 4; xxl true,
     * unify null returns 1 before any unify bit is added.
     */
    Integer getOptions(final String type, final Boolean xxl, final Boolean unify) {

        // Notice:
        // Several metricOptions are possible value: 0,1,2,4,8
        // 0: nothing is set (no diagnosis/tree)
        // 1: xxl diagnosis
        // 2: not-xxl diagnosis
        // 4: not-unify diagnosis
        // 8: unify diagnosis
        // These values can be added to have combined config.
        // Example: 1 + 8 = 9: xxl unified diagnosis
        // --------------------------------------------------------------------

        if ("quality-rule" != type)
            return 0

        // Stays 0 when xxl is null, so only the unify bit can be set afterwards.
        int options = 0

        // xxl diagnosis
        if (xxl != null)
            options = xxl ? 1 : 2
        //  Nothing more for this option
        if (unify == null)
            return options
        // unified diagnosis
        options = options | (unify ? 8 : 4)
        return options
    }

    /**
     * Fills the shared type record for one metric and writes it; callers pass the same record
     * every time, so every field must be assigned here before addElement.
     */
    void append_METRIC_TYPE(final int id, final Metric metric, final DssMetricTypesRecord record) {

        String mType = metric.getType()

        // METRIC NAME & DESC ---------------------------------
        record.metricId          = id
        // The original name and description are written, with null turned into the marker.
        record.metricName        = formatText(metric.getOriginalName())
        record.metricDescription = formatText(metric.getOriginalDescription())

        // METRIC TYPES ---------------------------------------
        if ("diagnosis".equals(mType)) {
            // Diagnosis metrics always get type code "2", whatever their execution location.
            record.metricType = "2"
        } else {
            // The location text goes through the reversed lookup; a missing property or an unknown
            // text falls back to code "3".
            String executionLocation = metricLocations.get(metric.getAnyProperty("executionLocation"))
            if (executionLocation == null)
                executionLocation = "3"

            if (Metric.isActivatedMetric(mType))
                // For activatable types, an inactive metric is written with code "0" instead of
                // its location code.
                record.metricType = metric.isActive() ? executionLocation : "0"
            else
                record.metricType = executionLocation
        }

        // GROUPS ---------------------------------------------
        record.metricGroup = getMetricGroups(id, metric)

        // DEPENDENCIES ---------------------------------------
        record.metricDependsOn = formatText((String) metric.getAnyProperty("executionPrecedenceConstraint"))

        // OPTIONS ---------------------------------------
        record.metricOptions = getOptions(metric.getType(), (Boolean) metric.getAnyProperty("xxl"), (Boolean) metric.getAnyProperty("unify"))

        // RestAPI Specific ----------------------------------
        record.scopeId = metric.getIntegerProperty("scopeID", 0)
        // Metrics without scopeID or propertyID get 0 in both columns.
        record.propertyId = metric.getIntegerProperty("propertyID", 0)

        // --------------------
        writer.addElement(record)
    }

    /**
     * Writes one type row per exported metric, plus one for each quality rule's diagnosis.
     */
    void append_METRIC_TYPES(Metrics metrics) {

        def record = new DssMetricTypesRecord()
        writer.startSequence(record)

        // Traverse metrics
        for (metricDict in metrics.getMap().entrySet())
        {
            int id = metricDict.getKey()
            Metric metric  = metricDict.getValue()

            // Skip external, wildcard (-1) and ignored metrics
            if ((!metric.isInternal()) || (id == -1) || metric.isIgnored())
                // id -1 is the wildcard entry and is never written.
                continue

            //  Append the metric to file
            append_METRIC_TYPE(id, metric, record)

            // Extra: Diagnosis (sub-rule)
            if (metric.getMetricType() == MetricType.QUALITY_RULE)
            {
                // Before its row is written, the diagnosis takes the rule's original name, a fixed
                // description and the "local" location. Through the reversed location lookup, that
                // location decides the type code unless the diagnosis's type is "diagnosis".
                Metric mDiag = metric.getDiagnosis()
                mDiag.setAnyProperty("originalDescription", "description details")
                mDiag.setAnyProperty("originalName", metric.getAnyProperty("originalName"))
                mDiag.setAnyProperty("executionLocation", "local")

                //  Append the diagnosis/sub-metric to file
                append_METRIC_TYPE(id + 1, mDiag, record)
            }
        }
        writer.endSequence()
    }

    /**
     * Tree row linking a quality rule to its diagnosis: parent is the rule id, child is id + 1;
     * e.g. rule 7000 gives the pair 7000 to 7001, with index and weight 1.
     */
    void append_METRIC_TYPE_TREE(final int id, final Metric metric, final DssMetricTypeTreesRecord record ) {

        // METRIC INFO -----------------------------------
        record.metricParentId = id
        record.metricId = id + 1 // Diagnosis
        record.metricIndex = 1
        record.weight = 1

        // OPERATORS / SCOPES ---------------------------------
        record.scopeProcedureName = formatText(metric.getSqlLocalProcedureOrNull("diagnosisScope"))
        // No second scope procedure is written for this link, so the column holds the null marker.
        record.scopeProcedureName2 = getNullText()

        // OPTIONS ---------------------------------------
        record.critical = 0

        writer.addElement(record)
    }

    /**
     * Writes parent/child rows whose shape depends on the parent's type. A continue inside the
     * switch skips to the next metric, not just out of the case.
     */
    void append_METRIC_TYPE_TREES(Metrics metrics) {

        // Shared by the distribution and default branches; each branch reassigns it before use.
        Set children = null

        def record = new DssMetricTypeTreesRecord()
        writer.startSequence(record)

        // Traverse metrics
        for (metricDict in metrics.getMap().entrySet())
        {
            int id = metricDict.getKey()
            Metric metric  = metricDict.getValue()

            // Ignored metrics are not exported
            if (metric.isIgnored())
                continue

            // QUALITY-RULES: -----------------------------------------------------
            switch (metric.getType()) {

                case "quality-rule":
                    // External quality rules are skipped; ignored ones were already skipped above.
                    if (!metric.isInternal()) continue

                    // Diagnosis
                    append_METRIC_TYPE_TREE(id, metric, record)
                    break

                // QUALITY-DISTRIBUTION --------------------------------------------
                case "quality-distribution":
                    if (!metric.isInternal())
                        continue

                    // Distribution children: children that are not internal or are ignored are
                    // skipped, and both metricIndex and weight come from the child's "index"
                    // property, with 0 when it is absent.
                    children = metric.getAllChildren()
                    for (Metric child in children) {

                        if ((!child.isInternal()) || child.isIgnored())
                            continue

                        // METRIC INFO -----------------------------------
                        record.metricParentId = id
                        record.metricId       = child.getId()
                        record.metricIndex    = child.getIntegerProperty("index", 0)
                        record.weight         = child.getIntegerProperty("index", 0)

                        // OPERATORS / SCOPES ----------------------------
                        record.scopeProcedureName = formatText(child.getSqlLocalProcedureOrNull("scope"))
                        // The second scope column is always the null marker for distribution
                        // children.
                        record.scopeProcedureName2 = formatText(null)

                        // PROPERTIES ------------------------------------
                        record.critical = 0

                        // ---------------
                        writer.addElement(record)
                    }
                    break

                // CRITERION METRICS: Business & Technical --------------------------
                case "business-criterion":
                case "technical-criterion":
                    // Detached criteria are skipped; for criteria, the internal check is made per
                    // contributor.
                    if (metric.isDetached())
                        continue

                    // Traverse the Contributors
                    Collection cList = metric.getAllContributors()
                    for (Contributor contributor in cList) {

                        // Filtered out this Criterion
                        if (contributor.getMetric().isDetached() || contributor.getMetric().isIgnored())
                            continue
                        if (!contributor.getMetric().isInternal())
                            continue

                        // Index is object, convert it in integer
                        int intIndex = contributor.getIndex()

                        // METRIC  -----------------------------------
                        record.metricParentId = id
                        // The child id comes from the contributor's metric; index and weight come
                        // from the contributor itself.
                        record.metricId = contributor.getMetric().getId()
                        record.metricIndex = intIndex
                        record.weight = contributor.getWeight()

                        // SCOPES  -----------------------------------
                        record.scopeProcedureName = formatText(contributor.getMetric().getSqlLocalProcedureOrNull("scope"))
                        // Unlike distribution children, criteria rows carry both the local and the
                        // central scope procedure.
                        record.scopeProcedureName2 = formatText(contributor.getMetric().getSqlCentralProcedureOrNull("scope"))

                        // OPTIONS   -----------------------------------
                        record.critical = contributor.getCritical() ? 1 : 0

                        // ---------------
                        writer.addElement(record)
                    }
                    break

                // SYSTEM METRIC TYPES ---------------------------------------------
                default:

                    // Any other metric type lists its internal, non-ignored children with weight
                    // fixed at 1.
                    children = metric.getAllChildren()
                    for (Metric child in children)
                    {
                        if ((!child.isInternal()) || child.isIgnored())
                            continue

                        // METRIC INFO -----------------------------------
                        record.metricParentId = id
                        record.metricId       = child.getId()
                        record.metricIndex    = child.getIntegerProperty("index", 0)
                        record.weight = 1

                        // OPERATORS / SCOPES ---------------------------------
                        record.scopeProcedureName  = formatText(child.getSqlLocalProcedureOrNull("scope"))
                        // Both local and central scope procedures are written, each turned into
                        // the marker when null.
                        record.scopeProcedureName2 = formatText(child.getSqlCentralProcedureOrNull("scope"))

                        // OPTIONS ---------------------------------------
                        record.critical = 0

                        writer.addElement(record)
                    }
            }
        }
        writer.endSequence()
    }

    /**
     * Writes one value row per implementation name that the metric has; e.g. a metric with "grade"
     * and "total" gives rows with valueIndex 0 and 2 and nothing for "detail".
     */
    void append_METRIC_VALUE_TYPE(final int id,
                                  final Metric metric,
                                  final DssMetricValueTypesRecord record,
                                  final ArrayList<String> implNames ) {

        // Grades/Detail/Values are all facultative  -----
        for (final String impName in implNames) {

            Implementation implementation = metric.getImplementation(impName)
            if (implementation == null)
                continue
            // Names absent from implementationIndex are skipped even when the metric has an
            // implementation by that name.
            Integer index = implementationIndex.get(impName)
            if (index == null)
                continue

            // METRIC INFO  ---------------------------------
            record.metricId = id
            record.valueIndex = index

            // DETAILS      ---------------------------------
            record.valueName = formatText(implementation.getResultName())
            record.valueDescription = formatText(implementation.getResultDescription())

            // OPERATORS / SCOPES ---------------------------------
            record.valueProcedureName = formatText(implementation.getSqlLocalProcedure())
            // An operator text missing from the reversed lookup gives null here.
            record.aggregateOperator = operators.get(implementation.getOperator1())

            // OPERATORS / SCOPES: Central ---------------------------------
            record.valueProcedureName2 = formatText(implementation.getSqlCentralProcedure())
            // With no second operator the column is "0"; a second operator that is present but
            // unknown gives null.
            record.aggregateOperator2 = (implementation.getOperator2() != null) ? operators.get(implementation.getOperator2()) : "0"

            // OPTIONS ---------------------------------------
            record.valueType = valueTypes.get(implementation.getResultType())

            // Write the data
            writer.addElement(record)
        }
    }

    /**
     * Writes value rows for each exported metric, adding a default grade row for quality
     * indicators and rows for each quality rule's diagnosis.
     */
    void append_METRIC_VALUE_TYPES(Metrics metrics) {

        // List of quality indicators!
        final List qualityIndicators = new ArrayList<>(
                Arrays.asList(
                        "quality-measure",
                        "quality-distribution",
                        "business-criterion",
                        "technical-criterion"
                ))
        // The order here sets the row order for each metric: grade, then detail, then total.
        final ArrayList<String> implNames = new ArrayList<>( Arrays.asList(
                "grade",
                "detail",
                "total"))

        // START -----
        def record = new DssMetricValueTypesRecord()
        writer.startSequence(record)

        // LOOP: Traverse metrics -----
        for (entry in metrics.getMap().entrySet())
        {
            // Map keys are taken as Integer ids; the diagnosis below uses id + 1.
            Integer id = entry.getKey()
            Metric metric = entry.getValue()

            if ( (!metric.isInternal()) || metric.isIgnored())
                continue

            // QUALITY INDICATOR  : Companion GRADE
            if (qualityIndicators.contains(metric.getType())) {

                // Check for existing Grade: to avoid duplicata
                if (metric.getImplementation("grade") == null) {

                    // Qualifying Data -----
                    record.metricId = id
                    // Fixed values for the default grade row: index 0, fixed name and description,
                    // no procedures, operators "0" and value type "0".
                    record.valueIndex = 0 // GRADE
                    record.valueName = "Grade"
                    record.valueDescription = "Grade data format"

                    // SCOPES -----
                    record.valueProcedureName = getNullText()  //'$n$u$l$l$'
                    record.aggregateOperator = "0"

                    record.valueProcedureName2 = getNullText() //'$n$u$l$l$'
                    record.aggregateOperator2 = "0"

                    record.valueType = "0"

                    //  ----------------
                    writer.addElement(record)
                }
            } //------------------------------------------------------------

            //  Append the metric to file
            append_METRIC_VALUE_TYPE(id, metric, record, implNames)

            //  Extra: Diagnosis (sub-rule)
            if (metric.getMetricType() == MetricType.QUALITY_RULE)
            {
                // The diagnosis is marked "local" before its rows are written under id + 1.
                Metric mDiag = metric.getDiagnosis()
                mDiag.setAnyProperty("executionLocation", "local")

                //  Append the diagnosis/sub-metric to file
                append_METRIC_VALUE_TYPE(id + 1, mDiag, record, implNames)
            }
        }
        writer.endSequence()
    }

    /**
     * Writes parameter-type rows: one technology-filter row per technology for technology-specific
     * metrics, then one row per filter of each parameter.
     */
    void append_METRIC_PARAM_TYPES(Metrics metrics) {

        def record = new DssMetricParamTypesRecord()
        writer.startSequence(record)

        for (final metricDict in metrics.getMap().entrySet())
        {
            int id = metricDict.getKey()
            Metric metric  = metricDict.getValue()

            // Ignored metrics are never written; non-internal ones are written only when the whole
            // set is a plugin.
            if ((!metric.isIgnored()) && (metrics.isPlugin() || metric.isInternal()) )
            {
                Set technologies = metric.getTechnologies()

                // Technology filter
                if ( metric.isTechnologySpecific() ) {

                    // Traverse all relevant TechnoIds
                    for (Integer technoId in technologies) {

                        // Filtering ----------------------
                        record.metricId = id
                        // Technology rows always use parameter index 1, type "0", a fixed name and
                        // a null-marker description.
                        record.paramIndex = 1  //  Only relevant for technology filters
                        record.objectTypeId = technoId
                        record.paramType = "0"
                        record.paramName = "Techno filter"
                        record.paramDescription = getNullText()  //'$n$u$l$l$'

                        // --------------------
                        writer.addElement(record)
                    }
                }

                // Post-Filtering ----------------------
                if ('quality-rule'.equals(metric.getType()))
                    // Incremented after the technology rows, so for rule 7000 those rows stay on
                    // 7000 while its parameter rows go to diagnosis 7001.
                    id++ // Diagnosis

                for (Parameter parameter in metric.getAllParameters()) {

                    // Traverse Filters
                    for (filterDict in parameter.getFilters().entrySet()) {

                        // METRIC INFO -----------------------------------
                        record.metricId = id
                        record.paramIndex = parameter.getIndex()
                        // Each filter key becomes the object type of its own row, so a parameter
                        // with three filters yields three rows.
                        record.objectTypeId = filterDict.getKey()
                        record.paramType = parameterTypes.get(parameter.getType())
                        record.paramName = formatText(parameter.getName())
                        record.paramDescription = formatText(parameter.getDescription())

                        // --------------------
                        writer.addElement(record)
                    }
                }
                // ----------------------------------------------------------------------------------
            }
        }
        writer.endSequence()
    }

    /**
     * Writes one value row per value in each filter list of each parameter, using the same metric
     * filter and diagnosis id shift as append_METRIC_PARAM_TYPES.
     */
    void append_METRIC_PARAM_VALUES(Metrics metrics) {

        def record = new DssMetricParamValuesRecord()
        writer.startSequence(record)

        // Declared once and reassigned for each value; every written row takes fresh values.
        String textValue = null
        Number numValue = null
        Number rounded

        for (final metricDict in metrics.getMap().entrySet())
        {
            int id = metricDict.getKey()
            Metric metric  = metricDict.getValue()

            if ((!metric.isIgnored()) && (metrics.isPlugin() || metric.isInternal()) )
            {
                // Post-Corr ----------------------
                if ('quality-rule'.equals(metric.getType()))
                    // Parameter values of a quality rule attach to its diagnosis at id + 1.
                    id++ // Diagnosis

                for (Parameter parameter in metric.getAllParameters()) {

                    // Traverse Filters values
                    for (filterDict in parameter.getFilters().entrySet()) {

                        // LIST: Processing several values -----------------------------------
                        ArrayList vList = filterDict.getValue()
                        // An empty value list writes no rows for that filter.
                        int vNum = vList.size()

                        // LOOP
                        for (int order = 0; order < vNum; order++) {

                            // Parameter types not listed in these cases write nothing.
                            switch (parameter.getType()) {
                                case "float":
                                case "integer":
                                    numValue = vList.get(order)
                                    // Rounds through float to compare with the original value.
                                    rounded = Math.round(numValue.floatValue())
                                    record.metricId       = id
                                    record.paramIndex     = parameter.getIndex()
                                    record.objectTypeId = filterDict.getKey()
                                    // Groovy compares numbers by value here, so 3.0 is written as
                                    // 3, while 2.5 (rounded to 3, not equal) is kept as 2.5.
                                    record.paramNumValue  = (rounded == numValue) ? rounded : numValue
                                    record.paramCharValue = getNullText()
                                    record.paramOrder = 0

                                    // Write the VALUE
                                    writer.addElement(record)
                                    break

                                case "float-list":
                                case "integer-list":
                                    numValue = vList.get(order)
                                    rounded = Math.round(numValue.floatValue())
                                    record.metricId       = id
                                    record.paramIndex     = parameter.getIndex()
                                    record.objectTypeId = filterDict.getKey()
                                    record.paramNumValue  = (rounded == numValue) ? rounded : numValue
                                    record.paramCharValue = getNullText()
                                    record.paramOrder     = order

                                    // Write the VALUE
                                    writer.addElement(record)
                                    break

                                case "text":
                                    textValue = vList.get(order)
                                    record.metricId       = id
                                    record.paramIndex     = parameter.getIndex()
                                    record.objectTypeId = filterDict.getKey()
                                    record.paramNumValue  = 0
                                    // Text values go in the char column and the numeric column
                                    // holds 0.
                                    record.paramCharValue = textValue
                                    record.paramOrder     = 0

                                    // Write the VALUE
                                    writer.addElement(record)
                                    break

                                case "text-list":
                                    textValue = vList.get(order)
                                    record.metricId       = id
                                    record.paramIndex     = parameter.getIndex()
                                    record.objectTypeId = filterDict.getKey()
                                    record.paramNumValue  = 0
                                    record.paramCharValue = textValue
                                    // List values keep their position; e.g. ["a","b"] gives
                                    // orders 0 and 1.
                                    record.paramOrder     = order

                                    // Write the VALUE
                                    writer.addElement(record)
                                    break
                            }
                        }
                    }
                }
                // ----------------------------------------------------------------------------------
            }
        }

        writer.endSequence()
    }

    /**
     * Writes the status thresholds of quality rules, measures and distributions.
     */
    void append_METRIC_STATUS_THRESHOLDS(Metrics metrics) {

        //  <index>: in case of quality distribution, the child indexes are used.

        def record = new DssMetricStatusThresholdsRecord()
        // Rules and measures write one row at index 0; distributions write one row per child,
        // indexed by the child's "index" property.
        writer.startSequence(record)

        // Traverse metrics
        for (metricDict in metrics.getMap().entrySet()) {

            int id = metricDict.getKey()
            Metric metric = metricDict.getValue()
            // Only internal, non-ignored metrics are written.
            if ( (!metric.isInternal()) || metric.isIgnored())
                continue

            // QUALITY-RULES: -----------------------------------------------------
            String mType = metric.getType()
            if ("quality-rule".equals(mType) || "quality-measure".equals(mType))
            {
                // The row id comes from the metric's own getId(), not from the map key used by the
                // other sequences.
                record.metricId = metric.getId()
                record.index = 0
                record.thresholds = metric.getThresholds()
                writer.addElement(record)

            } // -----------------------------------------------------
            else if ("quality-distribution".equals(mType))
            {
                // Traverse the children & populate the distribution graph
                for (Metric child in metric.getAllChildren())
                {
                    // Ignored children, and children whose first threshold is null, get no row.
                    if (child.isIgnored() || child.getThresholds()[0] == null)
                        continue

                    record.metricId = metric.getId()
                    // The child's "index" property is cast to Integer; an absent index gives null
                    // here.
                    record.index = (Integer) child.getAnyProperty("index")
                    record.thresholds = child.getThresholds()
                    writer.addElement(record)
                }
            }
        }
        writer.endSequence()
    }
    //  ----------------------------------------------------------------
    //  MAIN METHOD.
    //  ----------------------------------------------------------------

    void build(final String scope, Metrics metrics) {

        // The "EFPMetrics" scope writes five sequences, types first, and no thresholds. Any other
        // scope writes parameter sequences first, then types, trees, value types and thresholds.
        // Each append_ call must run between open and close, since each opens and ends its own
        // sequence.
        if ("EFPMetrics".equals(scope)) {

            writer.open(scope)

            append_METRIC_TYPES(metrics)

            append_METRIC_TYPE_TREES(metrics)

            append_METRIC_VALUE_TYPES(metrics)

            append_METRIC_PARAM_TYPES(metrics)

            append_METRIC_PARAM_VALUES(metrics)

            writer.close()

        } else {
            writer.open(scope)

            append_METRIC_PARAM_TYPES(metrics)

            append_METRIC_PARAM_VALUES(metrics)

            append_METRIC_TYPES(metrics)

            append_METRIC_TYPE_TREES(metrics)

            append_METRIC_VALUE_TYPES(metrics)

            append_METRIC_STATUS_THRESHOLDS(metrics)

            writer.close()
        }
    }
}

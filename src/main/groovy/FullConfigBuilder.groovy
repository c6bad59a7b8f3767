/*
 * Produces a complete configuration data set from the given metrics. build opens the writer for
 * the requested scope, appends each metric table section in a fixed order, and then closes the
 * writer.
 */
import com.castsoftware.metricscompiler.Metrics

import java.util.Properties

public class FullConfigBuilder extends ConfigDataBuilder {
    public FullConfigBuilder(String filePath) {
        super(filePath)
    }

    public FullConfigBuilder(Properties jdbcParams, String schema) {
        super(jdbcParams, schema)
    }

    @Override
    void build(String scope, Metrics metrics) {
        // The append steps need the writer opened first, and close must follow the last section.
        writer.open(scope)
        append_METRIC_TYPES(metrics)
        append_METRIC_TYPE_TREES(metrics)
        append_METRIC_VALUE_TYPES(metrics)
        append_METRIC_PARAM_TYPES(metrics)
        append_METRIC_PARAM_VALUES(metrics)
        append_METRIC_STATUS_THRESHOLDS(metrics)
        append_METRIC_DESCRIPTIONS(metrics)
        writer.close()
    }
}

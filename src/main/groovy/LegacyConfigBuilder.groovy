/*
 * Writes legacy configuration XML, either to files under a directory or through a JDBC connection.
 * For plugins one full config file is written. Otherwise EFP metrics are switched off while the
 * ADG data and description files are built, then switched back on for the EFP pair, so the order
 * of toggles and builds decides which metrics each file holds.
 */
import com.castsoftware.metricscompiler.Metrics

class LegacyConfigBuilder {

    // local file export
    static void build(String outputPath, Metrics metrics) { build(outputPath, null, metrics) }
    static void build(String outputPath, String filename, Metrics metrics) {

        // plugin: a single full config file
        if (metrics.isPlugin()) {
            // The two-argument overload passes null, which selects this default name.
            if (filename == null) filename = 'ADG_ConfigData.xml'
            new FullConfigBuilder(outputPath + '/' + filename).build(INI.getSettings().get('config').get('scope'), metrics)
            return
        }
        // disable EFP
        metrics.toggleEFPMetrics(false)
        new ConfigDataBuilder(outputPath + '/ADG_ConfigData.xml').build('BusinessCriteria', metrics)
        new ConfigDescBuilder(outputPath + '/ADG_ConfigDesc.xml').build('METRICS_DESC', metrics)

        // enable EFP
        metrics.toggleEFPMetrics(true)
        new ConfigDataBuilder(outputPath + '/EFP_ConfigData.xml').build('EFPMetrics', metrics)
        new ConfigDescBuilder(outputPath + '/EFP_ConfigDesc.xml').build('EFPMetrics', metrics)
    }

    // direct JDBC connection
    static void build(Properties jdbcParams, String schema, Metrics metrics) {
        new FullConfigBuilder(jdbcParams, schema).build('BusinessCriteria', metrics)
    }

}

/*
 * Writes metric descriptions to an XML file by opening, filling and closing the writer for one
 * scope.
 */
import com.castsoftware.metricscompiler.Metrics

class ConfigDescBuilder extends ConfigBuilder {

	ConfigDescBuilder(String filePath) {
		super(filePath)
	}

	void build(String scope, Metrics metrics) {
		writer.open(scope)
		append_METRIC_DESCRIPTIONS(metrics)
		writer.close()
	}

}

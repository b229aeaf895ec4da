package pt.bratevex.iss;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import pt.bratevex.log.ILogWrapper;
import pt.bratevex.log.LogWrapperLog4JImpl;

/**
 * Keeps one ISS per name, and the logger every ISS writes through.
 */
public class ISSManager {

	private static volatile ILogWrapper logger = new LogWrapperLog4JImpl("ISS");
	private static Map<String, ISS> instances = new HashMap<String, ISS>();

	public static void setLogger(ILogWrapper logger) {
		ISSManager.logger = logger;
	}

	static ILogWrapper getLogger() {
		return logger;
	}

	/**
	 * Returns the ISS of this name, made from config on the first call; later calls return the
	 * same instance and ignore config.
	 */
	public static synchronized ISS getISS(String name, Properties config) {
		ISS iss = instances.get(name);
		if (iss == null) {
			iss = new ISS(name, config);
			instances.put(name, iss);
		}
		return iss;
	}

}

/*
 * Forwards each ILogWrapper call straight to a Log4j 2 Logger looked up by name. setLevel goes
 * through the Configurator, so it changes the level of that logger name for every user of it, not
 * just this wrapper.
 */
package pt.bratevex.log;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.config.Configurator;

/**
 * An ILogWrapper over the Log4j 2 logger of the given name; log4j2.xml sends it to the console.
 */
public class LogWrapperLog4JImpl implements ILogWrapper {

	private Logger logger;

	public LogWrapperLog4JImpl(String name) {
		this.logger = LogManager.getLogger(name);
	}

	public void debug(Object message) {
		logger.debug(message);
	}

	public void info(Object message) {
		logger.info(message);
	}

	public void warn(Object message) {
		logger.warn(message);
	}

	public void error(Object message) {
		logger.error(message);
	}

	public boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}

	public void setLevel(LogLevel level) {
		// Level.valueOf works only because each LogLevel constant has a Log4j Level of the same
		// name.
		Configurator.setLevel(logger.getName(), Level.valueOf(level.name()));
	}

}

package org.tortador.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * tortaDor logger over java.util.logging: debug is FINE, info INFO, warning WARNING, error SEVERE.
 */
public class TortadorLogger {

	private Logger logger;

	/**
	 * Package-private: instances come only from TortadorLoggerManager.
	 */
	TortadorLogger(String name) {
		this.logger = Logger.getLogger(name);
	}

	public void debug(String message) {
		logger.fine(message);
	}

	public void info(String message) {
		logger.info(message);
	}

	public void warning(String message) {
		logger.warning(message);
	}

	/**
	 * The logged message is the throwable's own and may be null.
	 */
	public void warning(Throwable t) {
		logger.log(Level.WARNING, t.getMessage(), t);
	}

	public void error(Throwable t) {
		logger.log(Level.SEVERE, t.getMessage(), t);
	}

	/**
	 * The name of the level in force, taken from the nearest configured parent when this logger
	 * has none, e.g. "INFO".
	 */
	public String getLevel() {
		Logger l = logger;
		// Walks up until some logger has an explicit level; the root has no parent, so the loop
		// ends.
		while (l.getLevel() == null && l.getParent() != null) {
			l = l.getParent();
		}
		// INFO when no logger up the chain has a level set.
		return l.getLevel() == null ? Level.INFO.getName() : l.getLevel().getName();
	}
}

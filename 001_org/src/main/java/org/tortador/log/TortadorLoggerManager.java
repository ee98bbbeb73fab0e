package org.tortador.log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.logging.LogManager;

import org.tortador.util.Collector;

/**
 * Hands out the tortaDor logger. init reads a java.util.logging configuration file
 * (WEB-INF/tortador_logging.properties); before init the logger works with the JVM's defaults.
 */
public class TortadorLoggerManager {

	public static final String LOGGER_NAME = "org.tortador";

	private static TortadorLogger logger = new TortadorLogger(LOGGER_NAME);

	/**
	 * A missing or unreadable file leaves the current configuration in place.
	 */
	public static synchronized void init(File configFile) {
		// A null, missing or non-file path is a silent no-op.
		if (configFile == null || !configFile.isFile()) {
			return;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(configFile);
			LogManager.getLogManager().readConfiguration(in);
		} catch (Exception e) {
			// A failed read is only printed, not rethrown to the caller.
			e.printStackTrace();
		} finally {
			Collector.release(in);
		}
		// A new wrapper is made even when reading failed above.
		logger = new TortadorLogger(LOGGER_NAME);
	}

	public static TortadorLogger getLogger() {
		return logger;
	}
}

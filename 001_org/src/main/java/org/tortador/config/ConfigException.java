/*
 * Unchecked exception that wraps the cause of a configuration failure.
 */
package org.tortador.config;

public class ConfigException extends RuntimeException {

	public ConfigException(Throwable cause) {
		super(cause);
	}
}

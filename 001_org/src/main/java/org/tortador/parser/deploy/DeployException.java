package org.tortador.parser.deploy;

/**
 * Client framework deploy failure (manifest, source, zip entry or template not readable or
 * writable).
 */
public class DeployException extends RuntimeException {

	/**
	 * Unchecked, so deploy steps can throw it without declaring it.
	 */
	public DeployException(Throwable cause) {
		super(cause);
	}
}

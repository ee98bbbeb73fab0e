/*
 * STAND-IN. Part of the stand-in for the product's licence module (org.tortador.license), which
 * cannot be had. ParserManager throws this when the UI platform is not licensed, which with this
 * stand-in is always.
 */
package org.tortador.license;

/**
 * Thrown when a page build is asked for a UI platform that is not licensed. Unchecked:
 * ParserManager throws it inside a try that wraps any Exception into a ParserException.
 */
public class NotSupportPlatformException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public NotSupportPlatformException(String message) {
		super(message);
	}
}

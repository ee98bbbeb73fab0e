/*
 * STAND-IN, part of the licence stand-in (see TortadorLicenseManager): ParserManager throws it
 * when the UI platform is not licensed, which with this stand-in is always.
 */
package org.tortador.license;

public class NotSupportPlatformException extends RuntimeException {

	public NotSupportPlatformException(String message) {
		super(message);
	}
}

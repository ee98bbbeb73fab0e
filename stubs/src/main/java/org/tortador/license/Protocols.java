/*
 * STAND-IN, part of the licence stand-in (see TortadorLicenseManager): the licence is always
 * refused; the names come from WEB-INF/tortador-config.xml.
 */
package org.tortador.license;

public class Protocols {

	private String[] names;

	Protocols(String[] names) {
		this.names = names;
	}

	/** Always false: the product's licence check cannot be had. */
	public boolean isLicensed() {
		return false;
	}

	public String[] availableProtocolNames() {
		return names;
	}
}

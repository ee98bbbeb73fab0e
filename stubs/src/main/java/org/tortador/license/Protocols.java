/*
 * STAND-IN. Part of the stand-in for the product's licence module (org.tortador.license), which
 * cannot be had. The protocol names come from WEB-INF/tortador-config.xml (see
 * TortadorLicenseManager); the licence is always refused.
 */
package org.tortador.license;

/**
 * The client protocols. isLicensed() is always false: the product's licence check cannot be had,
 * so Deployer never merges protocol sources into tortador.js.
 */
public class Protocols {

	private String[] protocolNames;

	Protocols(String[] protocolNames) {
		this.protocolNames = (protocolNames == null) ? new String[0] : protocolNames;
	}

	/**
	 * Always false. No key, setting, date or start turns it on.
	 */
	public boolean isLicensed() {
		return false;
	}

	/**
	 * The protocol names listed in the configuration file, in file order; never null.
	 */
	public String[] availableProtocolNames() {
		String[] copy = new String[protocolNames.length];
		System.arraycopy(protocolNames, 0, copy, 0, protocolNames.length);
		return copy;
	}
}

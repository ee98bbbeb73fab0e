/*
 * STAND-IN, part of the licence stand-in (see TortadorLicenseManager): the target platform name.
 */
package org.tortador.license;

public class Platform {

	private String platformNm;

	Platform(String platformNm) {
		this.platformNm = platformNm;
	}

	public String getPlatformNm() {
		return platformNm;
	}
}

/*
 * STAND-IN. Part of the stand-in for the product's licence module (org.tortador.license), which
 * cannot be had. Carries the target platform name read from WEB-INF/tortador-config.xml (see
 * TortadorLicenseManager).
 */
package org.tortador.license;

/**
 * The target UI platform. Its name selects the client framework's template and ui-platform module
 * (Deployer) and the client canvas type "tortaDor.form.CanvasType." + name (DomainMetadata).
 */
public class Platform {

	private String platformNm;

	Platform(String platformNm) {
		this.platformNm = platformNm;
	}

	public String getPlatformNm() {
		return platformNm;
	}

	public String toString() {
		return platformNm;
	}
}

/*
 * STAND-IN, part of the licence stand-in (see TortadorLicenseManager): the licence is always
 * refused; the settings come from the ui-platform element of WEB-INF/tortador-config.xml.
 */
package org.tortador.license;

import org.w3c.dom.Element;

public class UIPlatform {

	/** [2] is the JRE model, the one for which DomainMetadata writes the JRE settings. */
	public static final String[] AVAILABLE_MODEL_TYPE = { "XHTML", "XFORMS", "JRE" };

	private Element config;
	private JREConfiguration jreConfig;

	UIPlatform(Element config, JREConfiguration jreConfig) {
		this.config = config;
		this.jreConfig = jreConfig;
	}

	private String get(String name, String dflt) {
		String value = (config == null) ? "" : config.getAttribute(name);
		return "".equals(value) ? dflt : value;
	}

	/** Always false: the product's licence check cannot be had. */
	public boolean isLicensed() {
		return false;
	}

	public Platform getTargetPlatform() {
		return new Platform(get("name", "XHTML"));
	}

	public String getTargetBuilderClass() {
		return get("builder", "org.tortador.parser.builder.xhtml.XHTMLBuilder");
	}

	public String getModelType() {
		return get("model-type", AVAILABLE_MODEL_TYPE[0]);
	}

	public JREConfiguration getJreConfig() {
		return jreConfig;
	}

	public boolean isEnablePageSetting() {
		return "true".equals(get("page-setting", "false"));
	}

	public String getLibScope() {
		return get("lib-scope", "page");
	}
}

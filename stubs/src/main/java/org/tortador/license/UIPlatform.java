/*
 * STAND-IN. Part of the stand-in for the product's licence module (org.tortador.license), which
 * cannot be had. The settings come from WEB-INF/tortador-config.xml (see TortadorLicenseManager);
 * the licence is always refused.
 */
package org.tortador.license;

/**
 * The UI platform the pages are built for. isLicensed() is always false: the product's licence
 * check cannot be had, so ParserManager refuses page builds with NotSupportPlatformException and
 * Deployer merges no UI platform sources into tortador.js. The rest is plain configuration.
 */
public class UIPlatform {

	/**
	 * The model types the client-info script can name ("tortaDor.form.ModelType." + type).
	 * [0] XHTML: the default, the same name as the XHTML platform, so Deployer adds no second
	 * ui-platform module; [1] XFORMS; [2] JRE: the only one for which DomainMetadata writes the
	 * JRE settings.
	 */
	public static final String[] AVAILABLE_MODEL_TYPE = { "XHTML", "XFORMS", "JRE" };

	private Platform targetPlatform;
	private String targetBuilderClass;
	private String modelType;
	private JREConfiguration jreConfig;
	private boolean enablePageSetting;
	private String libScope;

	UIPlatform(Platform targetPlatform, String targetBuilderClass, String modelType,
			JREConfiguration jreConfig, boolean enablePageSetting, String libScope) {
		this.targetPlatform = targetPlatform;
		this.targetBuilderClass = targetBuilderClass;
		this.modelType = modelType;
		this.jreConfig = jreConfig;
		this.enablePageSetting = enablePageSetting;
		this.libScope = libScope;
	}

	/**
	 * Always false. No key, setting, date or start turns it on.
	 */
	public boolean isLicensed() {
		return false;
	}

	public Platform getTargetPlatform() {
		return targetPlatform;
	}

	/**
	 * The UIFileBuilder class name, loaded by name through ProcessorLoader.
	 */
	public String getTargetBuilderClass() {
		return targetBuilderClass;
	}

	/**
	 * One of AVAILABLE_MODEL_TYPE.
	 */
	public String getModelType() {
		return modelType;
	}

	/**
	 * The JRE settings, or null when the configuration file has no jre element.
	 */
	public JREConfiguration getJreConfig() {
		return jreConfig;
	}

	/**
	 * True when a page's own libScope marker (page.meta.lib.global.html / .page.html) decides
	 * which built page is served.
	 */
	public boolean isEnablePageSetting() {
		return enablePageSetting;
	}

	/**
	 * "page" or "global": the built page served when neither the request nor the page decides.
	 */
	public String getLibScope() {
		return libScope;
	}
}

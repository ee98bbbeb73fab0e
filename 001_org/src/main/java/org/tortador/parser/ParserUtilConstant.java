/*
 * Holds the keys looked up in the bundle-backed property map, plus web-relative paths that
 * TortadorServletContext.getRealPath resolves against the document root.
 */
package org.tortador.parser;

class ParserUtilConstant {
	/**
	 * Also stripped of slashes to form the context path, and set as the request context path.
	 */
	protected static final String RESOURCE_BASE_URL = "tortador.parser.resourcebaseurl";
	protected static final String SERVICE_URL = "tortador.parser.serviceurl";
	
	protected static final String DOC_ROOT_DIR = "tortador.parser.docrootdir";
	protected static final String UI_TEMPLATE_FILEPATH = "tortador.parser.uitemplatefilepath";
	
	protected static final String CLIENT_FRAMEWORK_BAT_DIR = "tortador.parser.clientframeworkbatchdir";
	protected static final String CLIENT_FRAMEWORK_SOURCE_PATH = "tortador.parser.clientframeworksourcepath";
	
	protected static final String SOURCE_TYPE = "tortador.parser.sourcetype";
	protected static final String CRE_MINIFY = "tortador.parser.minify";
	protected static final String CRE_PROGRESS = "tortador.parser.progress";

	/**
	 * Used both as the source file encoding set in init and as the byte encoding of
	 * multilingual.jsp.
	 */
	protected static final String OUTPUT_ENCODING = "tortador.parser.outputencoding";
	
	protected static final String REQUEST_URL = "tortador.parser.requesturl";
	
	protected static final String LANGUAGE = "tortador.parser.language";
	protected static final String ISMULTILINGUAL = "tortador.parser.multilingual";
	
	/**
	 * LanguageJspBuilder expects multilingual_config.xml in this directory.
	 */
	protected static final String WEBINF_CLIENT = "/WEB-INF/client/";
	protected static final String CRECONFIGRATION_XML = "/WEB-INF/client/tortaDor_CRE_Configuration.xml";
	/**
	 * Both generated files go under /tortaDor/custom/, which init creates when it is missing.
	 */
	protected static final String CRECONFIGRATION_JS = "/tortaDor/custom/tortaDor_CRE_Configuration.js";
	protected static final String CRECONFIGRATION_CSS = "/tortaDor/custom/tortaDor_CRE_Configuration.css";
	
	protected static final String LOGGIN_PROP = "/WEB-INF/tortador_logging.properties";
	protected static final String TORTADOR_CONFIG = "/WEB-INF/tortador-config.xml";
}

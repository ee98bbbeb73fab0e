/*
 * Gathers the names and defaults used across the parser: servlet init-parameter keys paired with
 * fallback values, file-name suffixes, request file names, frame-name defaults, regex patterns for
 * "$"-prefixed placeholders, and CRE configuration paths. Most values are compile-time constants.
 * A few are plain mutable statics, and the source-file encoding is held in a static field set
 * through a protected setter. The two CRE file names are built from CRE_CONFIGURATION_OUTPUT_PATH
 * when the class initialises.
 */
package org.tortador.parser;

import org.tortador.io.SystemProperty;

/**
 * Abstract so it is never instantiated; the protected setter is reachable from subclasses and from
 * this package.
 */
public abstract class Constants {
	
	public static final boolean PERFORMANCE_DEBUG = false;
	
	/**
	 * Init-parameter key read by ClientFrameworkInfo.init(FilterConfig), which also passes its
	 * value to the CRE deployer.
	 */
	public static final String TORTADOR_SERVICE_URL = "service.base.url";
	
	public static final String TORTADOR_RESOURCE_BASE_URL = "resource.base.url";
	
	public static final String TORTADOR_CLIENT_FRAMEWORK_PATH = "tortador.client.framework.path";
	
	/**
	 * Context-relative default that ClientFrameworkInfo resolves with getRealPath.
	 */
	public static final String DEFAULT_CLIENT_FRAMEWORK_PATH = "/WEB-INF/client/tortaDor.zip";
	
	public static final String TORTADOR_CLIENT_FRAMEWORK_BATCH_DIR = "tortador.client.framework.batch.dir";
	
	public static final String TORTADOR_CLIENT_FRAMEWORK_DEFAULT_BATCH_DIR  = "/";
	
	public static final String TORTADOR_CLIENT_FRAMEWORK_MINIFY = "tortador.client.framework.minify";
	
	/**
	 * Kept as a string because ClientFrameworkInfo parses it with Boolean.valueOf.
	 */
	public static final String TORTADOR_CLIENT_DEFAULT_MINIFY = "true";
	
	public static final String SOURCE_FILE_ENCODING_PARAM = "source.file.encoding";
	
	public static final String DEFAULT_SOURCE_FILE_ENCODING = "UTF-8";
	
	public static final String TORTADOR_DOJO_GRID_PATH = "use.dojo.grid.path";
	
	/**
	 * Used as is; it is not resolved to a real path.
	 */
	public static final String TORTADOR_DOJO_GRID_DEFAULT_PATH = "/";
	
	public static final String TORTADOR_UITEMPLATE_PATH = "tortador.ui.template.path";

	public static final String TORTADOR_WELCOME_FILE_NAME = "tortador.welcome.file.name";
	
	public static final String TORTADOR_LIB_SCOPE_NAME = "libScope";
	
	public static final String TORTADOR_LIB_SCOPE_GLOBAL = "global";

	public static final String TORTADOR_LIB_SCOPE_PAGE = "page";
	
	/**
	 * The page and global scope each have a template suffix and a meta-file suffix.
	 */
	public static final String PAGE_SCOPE_TEMPLEATE_FILE_APPENDIX = ".page.html";
	
	public static final String GLOBAL_SCOPE_TEMPLEATE_FILE_APPENDIX = ".global.html";
	
	public static final String PAGE_SCOPE_META_FILE_APPENDIX = ".meta.lib.page.html";
	
	public static final String GLOBAL_SCOPE_META_FILE_APPENDIX = ".meta.lib.global.html";
	
	/**
	 * Short type codes for applications: template, instance and page script.
	 */
	public static final short APP_TEMPLATE_TYPE = 10;
	
	public static final short APP_INSTANCE_TYPE = 11;
	
	public static final short APP_PAGEJS_TYPE = 13;
	
	public static final String TORTADOR_CLIENT_FRAMEWORK_BATCH_TYPE  = "tortador.clientframework.batch.type";
	
	/**
	 * Default batch type when the batch-type parameter is missing.
	 */
	public static final String COMPRESS_BATCH_TYPE = "Compress";

	public static final String SOURCE_BATCH_TYPE = "Source";
	
	
	public static final String XRF_FILE_APPENDIX = ".xrf";
	
	public static final String INSTANCE_FILE_APPENDIX = ".xml";
	
	public static final String PAGESCRIPT_FILE_APPENDIX = ".ui";
	
	public static final String OUTPUT_UIFILE_APPENDIX = ".js";
	
	public static final String UI_FILE_PREFIX = "UI";
	
	public static final String JS_FILE_APPENDIX = ".js";

	
	public static final String SESSION_CONTEXT_URI = "tortador.server.session.xrf";
	
	/**
	 * Same text as ClientFrameworkInfo.CLIENT_METADATA_JS_FILE_NAME.
	 */
	public static final String METADATA_REQUEST = "tortador.client.info.xrf";
	
	public static final String JNLP_REQUEST = "tortador.extension.jre.xrf";

	public static final String MODAL_LOAD_REQUEST = "tortador.modal.load.xrf";

	public static final String HTTP_PREFIX = "http://";
	
	/**
	 * Context-relative paths starting with "/".
	 */
	public static final String TORTADOR_GLOBAL_CRE_FILE_PATH = "/tortaDor/custom/tortaDor.controls.xhtml.Global.js";
	
	public static final String TORTADOR_GLOBAL_GRIDEX_FILE_PATH = "/tortaDor/lib/gridex/GridE.js";

	public static final String TORTADOR_HTMLEDITOR_FILE_PATH = "/tortaDor/lib/editor/ckeditor.js";

	public static final String GLOBAL_LIB_DEFAULT_FRAME_NAME = "_tortaDorGlobalLibraryFrame_";

	public static final String GLOBAL_LIB_DEFAULT_MAINFRAME_NAME = "_tortaDorGlobalLibraryMainFrame_";

	public static final String GLOBAL_LIB_DEFAULT_MAINFRAME_PATH = "";
	
	public static final String GLOBAL_LIB_FRAME_NAME = "tortador.library.frame.name";
	
	/**
	 * Each character sits in its own class, and "[$]" matches a literal dollar sign, so this regex
	 * matches the text "$LibFrameName". The other *_ESCAPE patterns below follow the same scheme.
	 */
	public static final String GLOBAL_LIB_FRAME_NAME_ESCAPE = "[$][L][i][b][F][r][a][m][e][N][a][m][e]";
	
	public static final String GLOBAL_LIB_MAINFRAME_NAME = "tortador.library.mainframe.name";
	
	public static final String GLOBAL_LIB_MAINFRAME_NAME_ESCAPE = "[$][M][a][i][n][F][r][a][m][e][N][a][m][e]";
	
	public static final String GLOBAL_LIB_MAINFRAME_PATH = "tortador.library.mainpage.path";
	
	public static final String GLOBAL_LIB_MAINFRAME_PATH_ESCAPE = "[$][M][a][i][n][P][a][g][e][P][a][t][h]";
	
	public static final String GLOBAL_LIB_CONTEXTROOT_NAME_ESCAPE = "[$][C][o][n][t][e][x][t][R][o][o][t][P][a][t][h]";
	
	public static final String GLOBAL_LIB_DIRECT_PAGE_ACCESS = "tortador.library.direct.page.access";

	public static final String GLOBAL_LIB_DIRECT_PAGE_ACCESS_EXCAPTE = "[$][D][i][r][e][c][t][P][a][g][e][A][c][c][e][s][s]";
	
	/**
	 * Null until setSourceFileEncoding is called.
	 */
	private static String sourceFileEncoding;
	
	public static final String LOADINGPROGRESS_ENABLE = "loadingprogress.enable";
	
	/**
	 * Null or "" falls back to SystemProperty.getDefaultEncodingName(), not to
	 * DEFAULT_SOURCE_FILE_ENCODING.
	 */
	protected static void setSourceFileEncoding(String inputSourceFileEncoding) {
		if ( inputSourceFileEncoding == null || "".equals(inputSourceFileEncoding) ) {
			inputSourceFileEncoding = SystemProperty.getDefaultEncodingName();
		}
		sourceFileEncoding = inputSourceFileEncoding;
	}
	
	public static String getSourceFileEncoding() {
		return sourceFileEncoding;
	}	
	
	/**
	 * Not final. The CSS and JS names below are concatenated from it when the class initialises,
	 * so reassigning it later leaves them unchanged.
	 */
	public static String CRE_CONFIGURATION_OUTPUT_PATH = "/tortaDor/custom/";
	
	/**
	 * Context-relative; ClientFrameworkInfo resolves these three CRE paths with getRealPath.
	 */
	public static String CRE_CONFIGURATION_XML_NAME    = "/WEB-INF/client/tortaDor_CRE_Configuration.xml";
	
	public static String CRE_CONFIGURATION_CSS_NAME    = CRE_CONFIGURATION_OUTPUT_PATH + "tortaDor_CRE_Configuration.css";
	
	public static String CRE_CONFIGURATION_JS_NAME     = CRE_CONFIGURATION_OUTPUT_PATH + "tortaDor_CRE_Configuration.js";
	
	/**
	 * Plain key strings that are not final, unlike most of the names above.
	 */
	public static String CURRENT_CSS_MAP = "currentCSSLinkMap";
	
	public static String CURRENT_JS_MAP  = "currentJSLinkMap";
	
	public static String CURRENT_REQ_IMP_COUNT = "currentReqImpCount";
	
	public static String TITLE_LANGUAGE_KEY = "titleLangKey";
}

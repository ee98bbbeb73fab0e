/*
 * Holds the process-wide settings for serving the client framework: source and batch paths,
 * service and resource URLs, batch type, minify and debug flags, UI template path and time, and a
 * lib deployer. One of the two init methods must run first, and each call replaces the single
 * static instance; getClientFrameworkInfo throws ParserException until one has run. The
 * FilterConfig variant reads servlet init parameters, falls back to defaults from Constants, and
 * maps paths to real filesystem paths through the servlet context. It also builds a
 * GlobalLibDeployer and tries to deploy the CRE configuration, setting the static IS_XML_CRE flag
 * to false if that throws. Private setters collapse separator runs to single forward slashes so
 * that later string handling sees one form.
 */
package org.tortador.parser;

import java.io.File;

import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;

import org.tortador.parser.deploy.CREConfDeployer;
import org.tortador.parser.deploy.GlobalLibDeployer;
import org.tortador.util.TextUtil;

public class ClientFrameworkInfo {
	
	/**
	 * 是否是xml类型的CRE配置文件
	 */
	public static boolean IS_XML_CRE = true;
	
	/**
	 * Appended to clientFrameworkRelDir in isClientFrameworkRequest to form the URI that is served
	 * as the framework script.
	 */
	public static final String CLIENT_FRAMEWORK_JS_FILE_NAME = "tortador.js";
	
	public static final String GLOBAL_SCOPE_LIB_FILE_NAME = "tortaDor/global/globalLib.js";
	
	public static final String CLIENT_METADATA_JS_FILE_NAME = "tortador.client.info.xrf";	
	
	/**
	 * Stored with backslash and slash runs collapsed to one "/".
	 */
	private String clientFrameworkSourcePath;
	
	/**
	 * Normalised like the source path, and always ends with "/".
	 */
	private String clientFrameworkBatchDir;
	
	/**
	 * Kept exactly as configured, with no normalisation; isClientFrameworkRequest strips its
	 * slashes itself.
	 */
	private String clientFrameworkRelDir;
	
	private String resourceBaseUrl;
	
	private String batchType;
	
	private String docRootDir;
	
	private String dojoGridPath;
	
	private boolean isMinify;
	
	private String uiTemplateFilePath;
	
	/**
	 * Set from File.lastModified when a template path is stored. That call gives 0 if the file is
	 * missing, and the value stays 0 when no template is set.
	 */
	private long uiTemplateLastModifiedTime;
	
	/**
	 * Only the FilterConfig init sets this; after the string-based init it stays null unless
	 * setLibDeployer is called.
	 */
	private GlobalLibDeployer libDeployer;
	
	private boolean enableLoadingProgress;
	
	private boolean isDebug;
	
	public boolean isDebug() {
		return isDebug;
	}

	public void setDebug(boolean isDebug) {
		this.isDebug = isDebug;
	}

	/**
	 * Private, so instances come only from the init methods.
	 */
	private ClientFrameworkInfo () {
	}
	
	private String serviceUrl;
	
	/**
	 * Each init call replaces it. Callers that fetched an earlier instance keep that old one.
	 */
	private static ClientFrameworkInfo clientFrameworkInfo = null;
	
	/**
	 * Throws instead of returning null, so a missing init shows up at the first access.
	 */
	public static ClientFrameworkInfo getClientFrameworkInfo() {
		if (clientFrameworkInfo == null) {
			throw new ParserException("Not Initialized");
		}
		return clientFrameworkInfo;
	}
	
	/**
	 * Sets paths and URLs without the servlet context. No lib deployer is set here. cfSourcePath
	 * and cfBatchDir must not be null, because their setters call replaceAll on them.
	 */
	public static void init (String cfSourcePath ,
			String cfBatchDir , 
			String cfRelDir ,
			String serviceUrl , 
			String bsiUrl , 
			String batchType , 
			String docBaseDir , 
			String dojoGridPath , 
			boolean isMinify , 
			String uiTemplateFilePath , 
			boolean enableLoadingProgress ,
			boolean isDebug
	) {
		
		clientFrameworkInfo = new ClientFrameworkInfo();
		clientFrameworkInfo.setClientFrameworkSourcePath(cfSourcePath);
		clientFrameworkInfo.setClientFrameworkBatchDir(cfBatchDir);
		clientFrameworkInfo.setClientFrameworkRelDir(cfRelDir);
		
		// Null URLs are stored as "", so getters for these two never return null.
		clientFrameworkInfo.setServiceUrl( serviceUrl );
		clientFrameworkInfo.setResourceBaseUrl(bsiUrl);
		
		clientFrameworkInfo.setBatchType( batchType );
		clientFrameworkInfo.setDocRootDir( docBaseDir );
		
		clientFrameworkInfo.setDojoGridPath( dojoGridPath );
		
		clientFrameworkInfo.setMinify( isMinify );
		
		clientFrameworkInfo.setUiTemplateFilePath( uiTemplateFilePath );
		
		clientFrameworkInfo.setEnableLoadingProgress( enableLoadingProgress );
		
		clientFrameworkInfo.setDebug( isDebug );
	}
	
	/**
	 * Reads every setting from the filter's init parameters, using Constants defaults where a
	 * parameter is missing. It creates the lib deployer, then deploys the CRE configuration, and
	 * that failure is only recorded in IS_XML_CRE.
	 */
	public static void init (FilterConfig config) {
		clientFrameworkInfo = new ClientFrameworkInfo();
		
		
		ServletContext servletContext = config.getServletContext();
		
		String cfSourcePath = TextUtil.fixNull( config.getInitParameter( Constants.TORTADOR_CLIENT_FRAMEWORK_PATH ) , Constants.DEFAULT_CLIENT_FRAMEWORK_PATH );
		
		// getRealPath maps the context-relative archive path to a filesystem path. The setter
		// calls replaceAll on the result, so it must not be null.
		cfSourcePath = servletContext.getRealPath( cfSourcePath );
		
		clientFrameworkInfo.setClientFrameworkSourcePath( cfSourcePath );
		
		// The default is "/", which puts batch output at the context root.
		String cfBatchRelDir = TextUtil.fixNull( config.getInitParameter( Constants.TORTADOR_CLIENT_FRAMEWORK_BATCH_DIR) , 
				Constants.TORTADOR_CLIENT_FRAMEWORK_DEFAULT_BATCH_DIR);
		
		String batchDir = servletContext.getRealPath( cfBatchRelDir );
		
		clientFrameworkInfo.setClientFrameworkBatchDir( batchDir );
		
		// The unresolved form is kept for matching request URIs, while the real path above is used
		// for files.
		clientFrameworkInfo.setClientFrameworkRelDir( cfBatchRelDir );
		
		clientFrameworkInfo.setServiceUrl( config.getInitParameter( Constants.TORTADOR_SERVICE_URL ) );
		clientFrameworkInfo.setResourceBaseUrl(config.getInitParameter(Constants.TORTADOR_RESOURCE_BASE_URL));
		
		
		// The default is "Compress" when the parameter is absent.
		String clientFrameworkBatchType = TextUtil.fixNull( config.getInitParameter( Constants.TORTADOR_CLIENT_FRAMEWORK_BATCH_TYPE ) ,
				Constants.COMPRESS_BATCH_TYPE );

		clientFrameworkInfo.setBatchType(clientFrameworkBatchType);
		
		// The real path of the context root becomes the document root after separator
		// normalisation.
		clientFrameworkInfo.setDocRootDir ( servletContext.getRealPath("/") );
		
		
		// Stored as configured, not resolved to a real path.
		String dojoGridRelPath = TextUtil.fixNull(config.getInitParameter( Constants.TORTADOR_DOJO_GRID_PATH ), Constants.TORTADOR_DOJO_GRID_DEFAULT_PATH );
		
		clientFrameworkInfo.setDojoGridPath( dojoGridRelPath );
		
		// Boolean.valueOf is true only for "true", ignoring case. The default "true" leaves
		// minifying on unless another value is given.
		boolean isMinify = Boolean.valueOf( TextUtil.fixNull(config.getInitParameter( Constants.TORTADOR_CLIENT_FRAMEWORK_MINIFY ) , Constants.TORTADOR_CLIENT_DEFAULT_MINIFY)).booleanValue();
		
		clientFrameworkInfo.setMinify(isMinify);
		
		
		String uiTemplateFilePath = config.getInitParameter( Constants.TORTADOR_UITEMPLATE_PATH );
		
		// A missing or empty parameter means no template. A path that can't be resolved, or a file
		// that doesn't exist, is logged and also becomes null.
		if ( uiTemplateFilePath != null && !"".equals(uiTemplateFilePath)) {
			uiTemplateFilePath = servletContext.getRealPath( uiTemplateFilePath );
		
			if ( uiTemplateFilePath == null || !new File( uiTemplateFilePath ).exists() ) {
				servletContext.log( "UI Template File Not Found : " + uiTemplateFilePath);
				uiTemplateFilePath = null;
			}
		} else {
			uiTemplateFilePath = null;
		}
		
		clientFrameworkInfo.setUiTemplateFilePath( uiTemplateFilePath );
		
		// equalsIgnoreCase on a null parameter gives false, so loading progress is off unless set
		// to "true".
		boolean enable_loadingprogress = "true".equalsIgnoreCase( config.getInitParameter( Constants.LOADINGPROGRESS_ENABLE ) );
	
		clientFrameworkInfo.setEnableLoadingProgress( enable_loadingprogress );
		
		GlobalLibDeployer deployer = new GlobalLibDeployer( config );
		
		clientFrameworkInfo.setLibDeployer( deployer );
		
		// The parameter name "debug" is literal, not from Constants; Boolean.valueOf(null) is
		// false.
		String debugValue = config.getInitParameter( "debug" );
		
		clientFrameworkInfo.setDebug( Boolean.valueOf(debugValue) );
		
		String xml_cre_path = servletContext.getRealPath( Constants.CRE_CONFIGURATION_XML_NAME );
		String js_cre_path = servletContext.getRealPath( Constants.CRE_CONFIGURATION_JS_NAME ); 
		String css_cre_path = servletContext.getRealPath( Constants.CRE_CONFIGURATION_CSS_NAME ); 
		
		try {
			//test the xml cre file exists.
			
			String cre_target_path = servletContext.getRealPath(Constants.CRE_CONFIGURATION_OUTPUT_PATH);
			// The CRE output directory is created before deploying so the JS and CSS files have
			// somewhere to go. A null real path makes new File throw, and the catch below handles
			// that too.
			File f = new File( cre_target_path );
			if ( !f.exists() ) {
				f.mkdirs();
			}
			
			// Any exception from mkdirs, the deploy, or destory sets IS_XML_CRE to false. Nothing
			// sets the flag back to true.
			CREConfDeployer.deployCREConfigure(config.getInitParameter( Constants.TORTADOR_SERVICE_URL ) , xml_cre_path , js_cre_path , css_cre_path );
			CREConfDeployer.destory();
		} catch (Exception e) {
			IS_XML_CRE = false;
		}
		
		
	}
	
	public String getClientFrameworkSourcePath() {
		return clientFrameworkSourcePath;
	}
	private void setClientFrameworkSourcePath(String clientFrameworkSourcePath) {
		// Runs of backslashes or of slashes become one "/"; "[//]" is the same class as "[/]". For
		// example, "C:\\app\\\\web//lib" becomes "C:/app/web/lib".
		clientFrameworkSourcePath = clientFrameworkSourcePath.replaceAll("([\\\\]+)|([//]+)"  , "/" );
		this.clientFrameworkSourcePath = clientFrameworkSourcePath;
	}
	public String getClientFrameworkBatchDir() {
		return clientFrameworkBatchDir;
	}
	private void setClientFrameworkBatchDir(String clientFrameworkBatchDir) {
		
		clientFrameworkBatchDir = clientFrameworkBatchDir.replaceAll("([\\\\]+)|([//]+)"  , "/" );
		// A trailing "/" is added so callers can append file names directly; "/var/app\\"
		// normalises to "/var/app/" and is left as is.
		if ( !clientFrameworkBatchDir.endsWith("/") ) {
			clientFrameworkBatchDir = clientFrameworkBatchDir + "/";
		}
		
		// Collapses any double slash that the append above could create.
		clientFrameworkBatchDir = clientFrameworkBatchDir.replaceAll("([\\\\]+)|([//]+)"  , "/" );
		
		
		this.clientFrameworkBatchDir = clientFrameworkBatchDir;
	}

	public String getClientFrameworkRelDir() {
		return clientFrameworkRelDir;
	}

	private void setClientFrameworkRelDir(String clientFrameworkRelDir) {
		this.clientFrameworkRelDir = clientFrameworkRelDir;
	}

	public String getBatchType() {
		return batchType;
	}

	private void setBatchType(String batchType) {
		this.batchType = batchType;
	}

	public String getDocRootDir() {
		return docRootDir;
	}

	private void setDocRootDir(String docRootDir) {
		// getRealPath("/") often ends with a separator, and that stays as a single "/".
		this.docRootDir = docRootDir.replaceAll("([\\\\]+)|([//]+)"  , "/" );
	}

	private void setMinify(boolean isMinify) {
		this.isMinify = isMinify;
	}

	public boolean isMinify() {
		return isMinify;
	}
	
	/**
	 * Slashes are removed from both sides before comparing. With a rel dir of "/js/", both
	 * "/js/tortador.js" and "js//tortador.js" match.
	 */
	public boolean isClientFrameworkRequest(String reqUri) {
		// All slashes are removed, including interior ones, so "/j/s/tortador.js" also reduces to
		// "jstortador.js" and matches a rel dir of "/js/".
		String ff_reqUri = clientFrameworkRelDir + CLIENT_FRAMEWORK_JS_FILE_NAME ;
		String ff = ff_reqUri.replaceAll("[/]+", "");
		String ss = reqUri.replaceAll("[/]+", "");
		if(ff.equals(ss)) {
			return true;
		}
		return false;
	}

	public String getServiceUrl() {
		return serviceUrl;
	}

	private void setServiceUrl(String serviceUrl) {
		this.serviceUrl = serviceUrl == null ? "" : serviceUrl ;
	}

	public String getResourceBaseUrl() {
		return resourceBaseUrl;
	}

	private void setResourceBaseUrl(String resourceBaseUrl) {
		this.resourceBaseUrl = resourceBaseUrl == null ? "" : resourceBaseUrl;
	}

	public String getDojoGridPath() {
		return dojoGridPath;
	}

	private void setDojoGridPath(String dojoGridPath) {
		this.dojoGridPath = dojoGridPath;
	}

	public String getUiTemplateFilePath() {
		return uiTemplateFilePath;
	}

	private void setUiTemplateFilePath(String uiTemplateFilePath) {
		// no template configured or found
		if ( uiTemplateFilePath == null ) {
			this.uiTemplateFilePath = null;
			return;
		}
		this.uiTemplateFilePath = uiTemplateFilePath.replaceAll("([\\\\]+)|([//]+)"  , "/" );
		// Read once here; it is not refreshed when the file changes later.
		this.uiTemplateLastModifiedTime = new File( this.uiTemplateFilePath ).lastModified();
	}

	public boolean isEnableLoadingProgress() {
		return enableLoadingProgress;
	}

	private void setEnableLoadingProgress(boolean enableLoadingProgress) {
		this.enableLoadingProgress = enableLoadingProgress;
	}

	public GlobalLibDeployer getLibDeployer() {
		return libDeployer;
	}

	/**
	 * Public, unlike most setters, so the deployer can be set or replaced after init.
	 */
	public void setLibDeployer(GlobalLibDeployer libDeployer) {
		this.libDeployer = libDeployer;
	}

	public long getUiTemplateLastModifiedTime() {
		return uiTemplateLastModifiedTime;
	}

	/**
	 * Public, so the stored time can change without resetting the template path.
	 */
	public void setUiTemplateLastModifiedTime(long uiTemplateLastModifiedTime) {
		this.uiTemplateLastModifiedTime = uiTemplateLastModifiedTime;
	}
	
}

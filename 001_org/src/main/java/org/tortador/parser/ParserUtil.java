/*
 * Drives offline generation of UI files from .xrf sources outside a servlet container. init loads
 * a resource bundle into the static property map and points a simulated servlet context at the
 * configured document root. It then initializes logging and licensing, client framework settings,
 * CRE deployment and the language manager, in that order. Callers then collect .xrf paths on the
 * instance returned by getInstance and call parse, which regenerates each out-of-date UI file
 * through a SAX handler and finally writes multilingual.jsp. The property map and the context are
 * static and shared by all instances.
 */
package org.tortador.parser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.ServletContext;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.tortador.license.TortadorLicenseManager;
import org.tortador.license.UIPlatform;
import org.tortador.log.TortadorLoggerManager;
import org.tortador.parser.deploy.CREConfDeployer;
import org.tortador.parser.deploy.Deployer;
import org.tortador.parser.deploy.GlobalLibDeployer;
import org.tortador.parser.multilingual.LanguageManager;
import org.tortador.parser.ui.SAXParseHandler;
import org.tortador.parser.ui.UIFileBuilder;
import org.tortador.reflect.ProcessorLoader;
import org.xml.sax.SAXException;

/**
 * RIA XRF File을 Parsing하고 UI File을 생성한다.
 */
public class ParserUtil {

	/**
	 * Set only by init(String). If only init(ResourceBundle) has run, getInstance returns null.
	 */
	private static ParserUtil customParser = null;
	private static HashMap propertyMap = new HashMap();
	
	private static TortadorServletContext sc = new TortadorServletContext(); 
	
	/**
	 * Normalized .xrf paths in the order added. Duplicates are kept and parsed again.
	 */
	private ArrayList fileNames = new ArrayList();
	private ArrayList dirPath = new ArrayList();
	
	/*-------------------------------------------------------------*
	 *	Util Method
	 *-------------------------------------------------------------*/
	private static String fixNull(String str, String replaceValue) {
		// Returns replaceValue for null or an empty string, otherwise str unchanged.
		return (str == null || str.equalsIgnoreCase("")) ? replaceValue : str;
	}
	
	private static boolean fixNull(boolean flag, boolean val) {
		
		return (!flag && flag) ? val : flag;
	}
	
	private static String fixPath(String path) {
		
		// Null becomes an empty string. Every bundle value goes through PathUtil.getPath in init,
		// URLs and encoding names included.
		if(path == null) {
			return "";
		} else {
			return PathUtil.getPath(path);
		}
	}
	
	/**
	 * Each key read here must be present in the bundle, because toString is called on the map
	 * lookup before fixNull can supply a default.
	 */
	private static void initClientFrameworkInfo() {
		//fix null property
		ClientFrameworkInfo.init(fixNull(propertyMap.get(ParserUtilConstant.CLIENT_FRAMEWORK_SOURCE_PATH).toString(), ""), 
								 fixNull(propertyMap.get(ParserUtilConstant.CLIENT_FRAMEWORK_BAT_DIR).toString(), ""), 
								 "/",
								 fixNull(propertyMap.get(ParserUtilConstant.SERVICE_URL).toString(), ""), 
								 fixNull(propertyMap.get(ParserUtilConstant.RESOURCE_BASE_URL).toString(), ""), 
								 fixNull(propertyMap.get(ParserUtilConstant.SOURCE_TYPE).toString(), "Compress"), 
								 fixNull(propertyMap.get(ParserUtilConstant.DOC_ROOT_DIR).toString(), ""),
								 "/",
								 Boolean.valueOf(fixNull(propertyMap.get(ParserUtilConstant.CRE_MINIFY).toString(), "true")).booleanValue(),
								 fixNull(propertyMap.get(ParserUtilConstant.UI_TEMPLATE_FILEPATH).toString(), null), 
								 fixNull(Boolean.valueOf(propertyMap.get(ParserUtilConstant.CRE_PROGRESS).toString()).booleanValue(), false),
								 true);
		
		// Parameters are copied from bundle keys into an in-memory FilterConfig for
		// GlobalLibDeployer, and direct page access is always set to false.
		TortadorFilterConfig filterConfig = new TortadorFilterConfig();
		filterConfig.setInitParameter("tortador.library.frame.name", 		fixNull(propertyMap.get("tortador.library.frame.name").toString(), ""));
		filterConfig.setInitParameter("tortador.library.mainframe.name", 	fixNull(propertyMap.get("tortador.library.mainframe.name").toString(), ""));
		filterConfig.setInitParameter("tortador.library.mainpage.path", 	fixNull(propertyMap.get("tortador.library.mainpage.path").toString(), ""));
		filterConfig.setInitParameter("resource.base.url", 				fixNull(propertyMap.get("tortador.parser.resourcebaseurl").toString(), ""));
		filterConfig.setInitParameter("tortador.library.direct.page.access", "false");
				
		ClientFrameworkInfo.getClientFrameworkInfo().setLibDeployer(new GlobalLibDeployer(filterConfig));
		
		// Resolved against the document root set in init, so sc must be configured before this
		// runs.
		String crexml = sc.getRealPath(ParserUtilConstant.CRECONFIGRATION_XML);
		String crejs = sc.getRealPath(ParserUtilConstant.CRECONFIGRATION_JS);
		String crecss = sc.getRealPath(ParserUtilConstant.CRECONFIGRATION_CSS);
		// Creates /tortaDor/custom/ so the CRE js and css files have a place to be written. On any
		// failure pages link the global script instead, as the filter does.
		try{
			String crePath = sc.getRealPath("/tortaDor/custom/");
			File crePathFile = new File(crePath);
			if(!crePathFile.exists()){
				crePathFile.mkdirs();
			}
		
			CREConfDeployer.deployCREConfigure( propertyMap.get("tortador.parser.resourcebaseurl").toString(), crexml, crejs, crecss);
			CREConfDeployer.destory();
			
		}catch(Exception e){
			ClientFrameworkInfo.IS_XML_CRE = false;
		}
	}
	
	/**
	 * License 플렛폼 초기화
	 * 하위수준의 Log Manager 객체 초기화화 함께 수행한다.
	 * @param sc
	 */
	private static void initLicenseInitializer(ServletContext sc) {
		
		//Log Manager 변수 초기화
		String loggingConfigPath = sc.getRealPath(ParserUtilConstant.LOGGIN_PROP);
		// Logging is initialized before the license manager, which receives the same context and
		// the real path of tortador-config.xml.
		TortadorLoggerManager.init(new File(loggingConfigPath));
		
		//License Platform 변수 초기화
		TortadorLicenseManager.init(sc, sc.getRealPath(ParserUtilConstant.TORTADOR_CONFIG));
	}

	private void deleteMetaFile(String uiFilePath) {
		TortadorLoggerManager.getLogger();
		// Deletes the two meta HTML files next to the program path before each parse of that
		// program. For example, /web/app/main gives /web/app/main.meta.lib.page.html.
		File pageLib = new File(new StringBuffer().append(uiFilePath).append(".meta.lib.page.html").toString());
		if(pageLib.exists()) pageLib.delete();
		
		File globalLib = new File(new StringBuffer().append(uiFilePath).append(".meta.lib.global.html").toString());
		if(globalLib.exists()) globalLib.delete();
	}
	
	public static ParserUtil getInstance() {
		return customParser;
	}
	
	public static void init(String baseName) {
		
		// The singleton is replaced on every call, which discards any file list collected so far.
		customParser = new ParserUtil();
		
		init(ResourceBundle.getBundle(baseName));
	}
	
	public static void init(ResourceBundle rb)
	{
		// Every bundle entry is copied into the shared map and printed. A later init overwrites
		// keys with the same name but keeps the others.
		Enumeration keys = rb.getKeys();
		while(keys.hasMoreElements()) {
			String key = keys.nextElement().toString();
			String value = fixPath(rb.getString(key));
			System.out.println(new StringBuffer().append("property value ==> ").append(key).append(" : ").append(value).toString());
			propertyMap.put(key, value);
		}
		
		//소스 파일 인코딩 설정
		Constants.setSourceFileEncoding(propertyMap.get(ParserUtilConstant.OUTPUT_ENCODING).toString());
		
		//servlet context 초기화
		String contextPath = propertyMap.get(ParserUtilConstant.RESOURCE_BASE_URL).toString().replace("/", "").replace("\\", "");
		sc.setContextPath(contextPath);
		sc.setRealPath(propertyMap.get(ParserUtilConstant.DOC_ROOT_DIR).toString());
		
		//초기화
		initLicenseInitializer(sc);
		initClientFrameworkInfo();
		parseCRE();
		parseLanguage();
	}
	
	private static void parseLanguage()
	{
		// Passes the real paths of WEB-INF/client and of the multilingual resource folder under
		// the document root.
		LanguageManager.init(sc.getRealPath(ParserUtilConstant.WEBINF_CLIENT), sc.getRealPath("/tortaDor/resource/multilingual/"));
	}
	
	private static void parseCRE()
	{
		Deployer deployer = Deployer.getInstance();
		deployer.deploy();
	}
	
	private boolean isModifyTarget(String fullFileName) 
	{	
		// Replaces the extension with UI.js, so /web/app/main.xrf is compared with
		// /web/app/mainUI.js. The path must contain a dot, or substring throws.
		String uiFileFullName  = fullFileName.substring(0, (fullFileName.lastIndexOf(".")));
		uiFileFullName = new StringBuffer(uiFileFullName).append("UI.js").toString();
		
		System.out.println(uiFileFullName);
		
		File fFullPath = new File(fullFileName);
		File fUIPagePath = new File(uiFileFullName);

        if (!fFullPath.exists()) { 
        	return false;
        }

        if (!fUIPagePath.exists()) { 
        	return true;
        }
        
        System.out.println(new StringBuffer().append("real modify : ").append(fFullPath.lastModified()).toString());
        System.out.println(new StringBuffer().append("uiFile modify : ").append(fUIPagePath.lastModified()).toString());
        
        
		// A source strictly older than its UI.js is skipped. Equal timestamps count as modified,
		// so the file is regenerated.
		if (fFullPath.lastModified() < fUIPagePath.lastModified()) { 
			return false;
		}

        return true;
	}
		
	private void parseXRF(String fullFileName)
	{
		System.out.println(new StringBuffer().append("parseXrf : ").append(fullFileName).toString());
		
		//UI 생성 대상여부 체크(UI 생성파일의 수정일자가 소스파일 수정일자보다 최신인 경우 생성하지 않는다)
		if(!isModifyTarget(fullFileName)) return;
		
		try {
			UIPlatform uiPlatform = TortadorLicenseManager.getUIPlatform();
			// The program id is the text between the document root prefix and the extension. For
			// example, root /web and /web/app/main.xrf give /app/main. The file path must start
			// with the root string exactly as configured.
			String pgmId = fullFileName.substring(propertyMap.get(ParserUtilConstant.DOC_ROOT_DIR).toString().length(), fullFileName.lastIndexOf("."));
			System.out.println(new StringBuffer().append("program id : ").append(pgmId).toString());
			
			RequestInfo ri = new RequestInfo(pgmId);
			
			// When the multilingual property is true, a list such as "ko, en" becomes [ko, en]
			// after spaces are removed. Otherwise the language is set to null.
			if(fixNull(Boolean.valueOf(propertyMap.get(ParserUtilConstant.ISMULTILINGUAL).toString()).booleanValue(), false))
			{
				String mulLang = propertyMap.get(ParserUtilConstant.LANGUAGE).toString();				
				ri.setLanguage(mulLang.replace(" ", "").split(","));
			} else {
				ri.setLanguage(null);
			}
			
			ri.setParentPath(propertyMap.get(ParserUtilConstant.DOC_ROOT_DIR).toString());
			ri.setContextPath(propertyMap.get(ParserUtilConstant.RESOURCE_BASE_URL).toString());
			// The request URL is REQUEST_URL followed by the program id and ".xrf".
			ri.setRequestUrl(new StringBuffer(propertyMap.get(ParserUtilConstant.REQUEST_URL).toString()).append(pgmId).append(".xrf").toString());
			ri.setServletContext(sc);
			
			deleteMetaFile(new StringBuffer().append(ri.getParentPath()).append(ri.getPgmId()).toString());

			SAXParserFactory factory = SAXParserFactory.newInstance();
			try{
				File f = new File(ri.getRealSourcePath());
				SAXParser saxParser = factory.newSAXParser();
				
				// The builder class comes from the licensed UI platform, so the generated output
				// depends on the license.
				UIFileBuilder uiFileBuilder = (UIFileBuilder)ProcessorLoader.getInstance(uiPlatform.getTargetBuilderClass());
				
				saxParser.parse(f, new SAXParseHandler(uiFileBuilder, ri));
				
			}catch(SAXException s){ 
				throw new ParserException(s);
			}catch(ParserConfigurationException p){ 
				throw new ParserException(p);
			}catch(IOException i){
				i.printStackTrace();
				throw new ParserException(i);
			}
		} catch(ParserException e) {
			// A ParserException passes through as it is. Any other exception is wrapped in a new
			// ParserException.
			throw e;
		} catch(Exception e) {
			throw new ParserException(e);
		}
	}
	
	public void parse()
	{
		// Files are parsed in the order added. The first failure stops the loop, which leaves the
		// later files unparsed and multilingual.jsp unwritten.
		int length = fileNames.size();
		
		for(int i = 0; i < length; i++) {
			this.parseXRF(fileNames.get(i).toString());
		}
		
		// multilingual.jsp is built even when the file list is empty, using the config in
		// WEB-INF/client under the document root.
		String str = PathUtil.getPath(propertyMap.get(ParserUtilConstant.DOC_ROOT_DIR).toString() + ParserUtilConstant.WEBINF_CLIENT);
		
		LanguageJspBuilder lb = new LanguageJspBuilder(str);
		
		//multilingual.jsp 파일 생성
		lb.generateLanguageJsp(propertyMap);
	}

	
	private void searchFileList(String strStartPath) {

		File file = null;
		File directory = null;
		String strFilename = null;

		directory = new File(strStartPath.trim());
		File[] files = directory.listFiles();
		// Recurses into every entry that is not a file, and keeps files whose text after the last
		// dot is "xrf" in any case. The order is whatever listFiles returns.
		for (int i=0; i<files.length; i++) {
			if (files[i].isFile()) {
				strFilename = files[i].getAbsolutePath();
				if (strFilename.substring(strFilename.lastIndexOf(".")+1, strFilename.length()).equalsIgnoreCase("xrf")) {
					this.addFilePath(strFilename);
				}
			} else {
				this.searchFileList(files[i].getAbsolutePath());
			}	
		}
	}
	
	public void addDirectory(String path) {
		
		// The directory is given relative to the document root and resolved through the shared
		// context.
		path = sc.getRealPath(path);
		
		searchFileList(path);
	}
	
	public void addFilePath(String path) {
		path = PathUtil.getPath(path);
		
		System.out.println(new StringBuffer().append("add File ==> ").append(path).toString());
		
		fileNames.add(path);
	}
	
	public void addFilePathList(List list) {
		int length = list.size();
		
		for(int i = 0; i < length; i++) {
			this.addFilePath(list.get(i).toString());
		}
	}
	
	public void resetFilePath() {
		fileNames.clear();
	}
	
	public List getParsingFileList() {
		// Returns the live list, so changes made through it affect the next parse.
		return fileNames;
	}
	
	public String getFullFileName(int index) {
		return fileNames.get(index).toString();
	}
	
}

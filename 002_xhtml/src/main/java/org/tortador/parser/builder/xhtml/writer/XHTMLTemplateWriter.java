/*
 * Builds the HTML head and body text for one parsed program and saves it as two files next to its
 * source: a page-scope file and a global-scope file. The constructor fills a parameter map from
 * the request and writes the template's init section. Callers then pass resources to
 * write(Object), which records page and version values or queues code blocks by position. close()
 * calls finish(), which appends script and stylesheet tags, formats the remaining template
 * sections with the map and places the queued code between them. It then saves both buffers in the
 * page charset.
 */
package org.tortador.parser.builder.xhtml.writer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.tortador.log.TortadorLogger;
import org.tortador.log.TortadorLoggerManager;
import org.tortador.parser.ClientFrameworkInfo;
import org.tortador.parser.Constants;
import org.tortador.parser.ParserException;
import org.tortador.parser.RequestInfo;
import org.tortador.parser.builder.xhtml.ParseLinkTag;
import org.tortador.parser.deploy.Deployer;
import org.tortador.parser.deploy.template.Template;
import org.tortador.parser.ui.ControlClasses;
import org.tortador.parser.ui.ResourceWriter;
import org.tortador.util.Collector;
import org.tortador.util.MessageFormat;

public class XHTMLTemplateWriter implements ResourceWriter {

	/**
	 * Script tags are built from these three pieces around a URL and a charset, e.g. OPEN_SCRIPT +
	 * "/ctx/a.js" + SCRIPT_CHARSET + "UTF-8" + CLOSE_SCRIPT gives <script type="text/javascript"
	 * src="/ctx/a.js" charset="UTF-8"></script>.
	 */
	private static final String OPEN_SCRIPT         = "<script type=\"text/javascript\" src=\"";
	private static final String SCRIPT_CHARSET      = "\" charset=\"";
	private static final String CLOSE_SCRIPT        = "\"></script>\n";
	
	/** PROGRAM ID KEY **/
	private static final String PGMID_PARAM         = "pgmid";
	/** CONTEXT PATH KEY **/
	private static final String CONTEXTPATH_PARAM   = "contextpath";
	/** DOJOGRID PATH KEY **/
	private static final String DOJOGRIDPATH_PARAM  = "dojogridpath";
	/** PAGE KEY **/
	private static final String PAGE_PARAM          = "page";
	
	private static final String OPEN_CSS_LINK       = "<link href=\"";
	private static final String CLOSE_CSS_LINK      = "\" type=\"text/css\" rel=\"stylesheet\"></link>\n";

	/** VALUE HOLDER **/
	private Map paramMap;
	/** SCRIPT CODE HOLDER BEFORE LOADING SOURCE **/
	private List beforeScriptCode = new ArrayList();
	/** SCRIPT CODE HOLDER AFTER LOADING SOURCE **/
	private List afterScriptCode = new ArrayList();
	/** HTML BODY CODE HOLDER **/
	private List bodyCode = new ArrayList();
	
	/**
	 * Read from the static Deployer field when the writer is created, so a later reassignment of
	 * that field does not reach an existing writer.
	 */
	private Template template = Deployer.template;

	/** HTML CONTENTS CONTAINER **/
	private StringBuffer pageScopeHTMLContents = null;
	
	/** HTML CONTENTS CONTAINER **/
	private StringBuffer globalScopeHTMLContents = null;

	/**
	 * Source path with repeated slashes collapsed and the extension removed; close() appends
	 * ".page.html" and ".global.html" to it.
	 */
	private String realProgramPath = null;

	private RequestInfo info;
	
	/**
	 * The map gets the context path and program id at once, and the dojo grid path only when one
	 * is configured. "page" and "version" are added later by write(Object), so the init section
	 * formatted here sees only these first keys.
	 */
	public XHTMLTemplateWriter(RequestInfo info) throws IOException {
		ClientFrameworkInfo cInfo = ClientFrameworkInfo.getClientFrameworkInfo();
		
		this.info = info;
		paramMap = new HashMap();
		paramMap.put(CONTEXTPATH_PARAM, info.getContextPath());
		paramMap.put(PGMID_PARAM, info.getPgmId());
		
		String dojoPath = cInfo.getDojoGridPath();
		if(dojoPath != null)
			paramMap.put(DOJOGRIDPATH_PARAM, dojoPath);
		
		String sourcePath = info.getRealSourcePath();
		// Collapses runs of slashes, then cuts at the last dot: "/app//menu/a.xhtml" becomes
		// "/app/menu/a". The path needs a dot, since lastIndexOf returns -1 otherwise and
		// substring then throws.
		sourcePath = sourcePath.replaceAll("[/]+", "/");
		
		// STRIP FILE EXTENSION
		realProgramPath = sourcePath.substring(0, sourcePath.lastIndexOf("."));
			
		pageScopeHTMLContents = new StringBuffer();
		globalScopeHTMLContents = new StringBuffer();

		// Runs last so the buffers and the map exist before the init section is formatted and
		// appended.
		init();

	}
	
	protected void init() {
		try {
			write(MessageFormat.format(template.getInit(), paramMap));
		}catch(IOException e) {
			throw new ParserException(e);
		}
	}
	
	/**
	 * Null and any other resource type are ignored. A later PageObject or Version replaces the
	 * earlier value in the map, and only sections formatted in finish() see these values.
	 */
	public void write(Object resource) throws IOException {
		if(resource == null)
			return;
		
		if(resource instanceof ControlClasses.PageObject) {
			ControlClasses.PageObject page = (ControlClasses.PageObject)resource;
			paramMap.put(PAGE_PARAM, page.getPage());
		} 
		else if(resource instanceof ControlClasses.Code){
			
			ControlClasses.Code code = (ControlClasses.Code)resource;
			ControlClasses.Position position = code.getPosition();
			
			// Any position other than AFTER_SCRIPT or BEFORE_SCRIPT goes to the body list. Each
			// list keeps call order, which is the order its blocks appear in the output.
			if(position.equals(ControlClasses.Position.AFTER_SCRIPT))
				afterScriptCode.add(code);
			else if(position.equals(ControlClasses.Position.BEFORE_SCRIPT))
				beforeScriptCode.add(code);
			else
				bodyCode.add(code);
		}
		else if(resource instanceof ControlClasses.Version) {
			ControlClasses.Version version = (ControlClasses.Version)resource;
			paramMap.put("version", version.getVersion());
		}
		
	}

	private String getRefinedUrl(String src) {
		int position = src.indexOf("http://");
		if(position > -1) {
			String url = src.substring(position + "http://".length());
			url = url.replaceAll("[/]+", "/");
			return src.substring(0, position).replaceAll("[/]+", "/") + "http://" + url;
		}
		
		return src.replaceAll("[/]+", "/");
	}
	
	/**
	 * Must run after all resources are written, since it reads the queued code lists and formats
	 * the closing template sections with the map as it stands then; close() is its caller here.
	 */
	protected void finish() {
		try {
			ClientFrameworkInfo cInfo = ClientFrameworkInfo.getClientFrameworkInfo();
			String contextPath = (String)paramMap.get(CONTEXTPATH_PARAM);
			String pgmId = (String)paramMap.get(PGMID_PARAM);
			
			if(contextPath != null) {
				// Adds a leading slash so URLs start at the root: context "ctx" and program
				// "menu/a" give "/ctx/menu/a.js" below.
				if(contextPath.startsWith("/") == false) {
					contextPath = "/" + contextPath;
				}
			}
			
			if(pgmId != null) {
				if(pgmId.startsWith("/") == false) {
					pgmId = "/" + pgmId;
				}
			}
			
			//tortaDor Library 등록 (Active Page)
			pageScopeHTMLContents.append(OPEN_SCRIPT);
			// Direct appends reach one buffer only, while write() calls reach both.
			pageScopeHTMLContents.append(getRefinedUrl(contextPath + cInfo.getClientFrameworkRelDir() + "tortador.js"));
			pageScopeHTMLContents.append(SCRIPT_CHARSET + Constants.getSourceFileEncoding() + CLOSE_SCRIPT);
			
			//tortaDor Library 등록 (Global Page)
			globalScopeHTMLContents.append(OPEN_SCRIPT);
			globalScopeHTMLContents.append(getRefinedUrl(contextPath + cInfo.getClientFrameworkRelDir() + "tortaDor/global/globalLib.js"));
			globalScopeHTMLContents.append(SCRIPT_CHARSET + Constants.getSourceFileEncoding() + CLOSE_SCRIPT);			

			
			//tortaDor EXRI (Common) 등록
			write(OPEN_SCRIPT);
			// The title language key, when present and non-empty, is passed as a query parameter
			// to the client info URL.
			String titleLangKey = (String)info.getReqSharedData(Constants.TITLE_LANGUAGE_KEY);
			if(titleLangKey != null && !"".equals(titleLangKey)) {
				write(getRefinedUrl(contextPath + "tortador.client.info.xrf?titleLangKey=" + titleLangKey));
			} else {
				write(getRefinedUrl(contextPath + "tortador.client.info.xrf"));	
			}
			write(SCRIPT_CHARSET + Constants.getSourceFileEncoding() + CLOSE_SCRIPT);
			
			//Configuration File 등록
			if(ClientFrameworkInfo.IS_XML_CRE) {

				// With IS_XML_CRE the configuration script goes to the page file and the
				// configuration stylesheet to both files. Otherwise only the page file gets the
				// Global.js script.
				pageScopeHTMLContents.append(OPEN_SCRIPT);
				pageScopeHTMLContents.append(getRefinedUrl(contextPath + cInfo.getClientFrameworkRelDir() + Constants.CRE_CONFIGURATION_JS_NAME));
				pageScopeHTMLContents.append(SCRIPT_CHARSET + Constants.getSourceFileEncoding() + CLOSE_SCRIPT);
				
				pageScopeHTMLContents.append(OPEN_CSS_LINK);
				pageScopeHTMLContents.append(getRefinedUrl(contextPath + cInfo.getClientFrameworkRelDir() + Constants.CRE_CONFIGURATION_CSS_NAME));
				pageScopeHTMLContents.append(SCRIPT_CHARSET + Constants.getSourceFileEncoding() + CLOSE_CSS_LINK);
				
				globalScopeHTMLContents.append(OPEN_CSS_LINK);
				globalScopeHTMLContents.append(getRefinedUrl(contextPath + cInfo.getClientFrameworkRelDir() + Constants.CRE_CONFIGURATION_CSS_NAME));
				globalScopeHTMLContents.append(SCRIPT_CHARSET + Constants.getSourceFileEncoding() + CLOSE_CSS_LINK);
								
			} else {
				pageScopeHTMLContents.append(OPEN_SCRIPT);
				pageScopeHTMLContents.append(getRefinedUrl(contextPath + cInfo.getClientFrameworkRelDir() + "/tortaDor/custom/tortaDor.controls.xhtml.Global.js"));
				pageScopeHTMLContents.append(SCRIPT_CHARSET + Constants.getSourceFileEncoding() + CLOSE_SCRIPT);
			}
			
			//tortaDor GridE 등록
			write(OPEN_SCRIPT);
			write(getRefinedUrl(contextPath + cInfo.getClientFrameworkRelDir() + "/tortaDor/lib/gridex/GridE.js"));
			write(SCRIPT_CHARSET + Constants.getSourceFileEncoding() + CLOSE_SCRIPT);
			
			//tortaDor CKEditor 등록
			write(OPEN_SCRIPT);
			write(getRefinedUrl(contextPath + cInfo.getClientFrameworkRelDir() + "/tortaDor/lib/editor/ckeditor.js"));
			write(SCRIPT_CHARSET + Constants.getSourceFileEncoding() + CLOSE_SCRIPT);
			
			
			//User Define Javascript Code File Include
			write(getRefinedUrl(MessageFormat.format(template.getInclude(), paramMap)));
			
			//CSS 연결 코드 저장. 
			ParseLinkTag.CSSLinkMap map = (ParseLinkTag.CSSLinkMap)info.getReqSharedData(Constants.CURRENT_CSS_MAP);

			// Each CSS link string collected during parsing is copied, one per line, into both
			// files, after the framework scripts and before the program script.
			if(map != null) {
				Iterator iter = map.getCSSLinks();
				String link = null;
				while(iter.hasNext()) {
					link = (String)iter.next();
					pageScopeHTMLContents.append(link + "\n");
					globalScopeHTMLContents.append(link + "\n");
				}
				link = null;
			}

			//프로그램 속성의 페이지 문자셋 설정
			String charset = (String)info.getReqSharedData("currentCharset");
			// Falls back to the source file encoding when the program sets no charset or names one
			// the JVM does not support. Only the program's own script is tagged with this charset;
			// close() repeats the same choice for the file encoding.
			if(charset == null || "".equals(charset))
				charset = Constants.getSourceFileEncoding();
			
			//페이지 문자셋 설정이 문제 있는 경우 기본셋으로
			if(Charset.isSupported(charset) == false)
				charset = Constants.getSourceFileEncoding();
			
			// $program.js 파일 포함
			write(OPEN_SCRIPT);
			write(getRefinedUrl(contextPath + pgmId + ".js"));
			write(SCRIPT_CHARSET + charset + CLOSE_SCRIPT);

			// $program.ui
			write(OPEN_SCRIPT);
			write(getRefinedUrl(contextPath + pgmId + ".ui"));	
			write(SCRIPT_CHARSET + Constants.getSourceFileEncoding() + CLOSE_SCRIPT);
			
			// multilingual js 포함
			String[] suppLangArry = info.getLanguage();
			// The multilingual script is included only when the request lists at least one
			// language, and it is always tagged utf-8.
			if(suppLangArry != null && suppLangArry.length > 0) {
				write(OPEN_SCRIPT);
				write(getRefinedUrl(contextPath + "/tortaDor/resource/multilingual/" + "tortaDorMultilingual" + ".ui"));
				write(SCRIPT_CHARSET + "utf-8" + CLOSE_SCRIPT);
			}
			
			// Template sections and collected code blocks
			write(beforeScriptCode);
			// The order here fixes the page layout: before-script blocks, the template script
			// section, after-script blocks, the header close, the body section, body blocks, then
			// the closing section.
			write(MessageFormat.format(template.getScript(), paramMap));
			write(afterScriptCode);
			write(MessageFormat.format(template.getCloseHeader(), paramMap));
			write(MessageFormat.format(template.getBody(), paramMap));
			write(bodyCode);
			write(MessageFormat.format(template.getClose(), paramMap));
		} catch(IOException e) {
			throw new ParserException(e);
		}
	}
	
	/**
	 * A List argument selects this overload over write(Object) at compile time. Entries must be
	 * ControlClasses.Code; blocks whose data is null or empty are skipped.
	 */
	private void write(List list) throws IOException {
		if(list == null || list.size() == 0)
			return;
		
		Iterator iter = list.iterator();
		
		ControlClasses.Code code = null;
		String data = null;
				
		while(iter.hasNext()) {
			
			code = (ControlClasses.Code)iter.next();
			data = code.getData();
			if(data == null || data.length() <= 0)
				continue;
			
			write(data);
		}
	}
	
	/**
	 * Saves the page-scope buffer to realProgramPath + ".page.html" and the global one to
	 * ".global.html", both in the page charset. An IOException is printed and rethrown; other
	 * exceptions are printed and not rethrown.
	 */
	public void close() throws IOException {
		
		FileOutputStream fos = null;
		OutputStreamWriter writer = null;
		
		try {
			
			// Completes both buffers first, so the saved files hold the whole document.
			finish();

			TortadorLogger log = TortadorLoggerManager.getLogger();
			
			String charset = (String)info.getReqSharedData("currentCharset");
			if(charset == null || "".equals(charset))
				charset = Constants.getSourceFileEncoding();
			
			//페이지 문자셋 설정이 문제 있는 경우 기본셋으로
			if(Charset.isSupported(charset) == false) 
				charset = Constants.getSourceFileEncoding();
			
			fos = new FileOutputStream(realProgramPath + ".page.html");
			writer = new OutputStreamWriter(fos, charset);
			writer.write(pageScopeHTMLContents.toString());
			Collector.release(writer);
			Collector.release(fos);

			// The same variables are reused for the second file, so the finally block only sees
			// the last writer and stream opened.
			fos = new FileOutputStream(realProgramPath + ".global.html");
			writer = new OutputStreamWriter(fos, charset);
			writer.write(globalScopeHTMLContents.toString());
			Collector.release(writer);
			Collector.release(fos);
			
			log.debug("Parser New XRF Template File"
					+ "\n" + realProgramPath + ".page.html"
					+ "\n" + realProgramPath + ".global.html"
					+ "\n"); 
			
		} catch(IOException e) {
			e.printStackTrace();
			throw e;
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			Collector.release(writer);
			Collector.release(fos);
		}
	}

	/**
	 * Every write goes to both buffers. Only the direct appends in finish() make the page-scope
	 * and global-scope files differ: tortador.js against globalLib.js, and the configuration script
	 * that only the page file gets.
	 */
	public void write(String data) throws IOException {
		pageScopeHTMLContents.append(data);
		globalScopeHTMLContents.append(data);		
	}

}

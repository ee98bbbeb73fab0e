/*
 * Turns an import tag into page JavaScript that embeds another .xrf screen in the current page. It
 * first emits the Import control's constructor, then resolves the source either to a local file,
 * which is rebuilt with SAX when its generated scripts are older, or to a URL that answers HTTP
 * 200. It then reads the generated logic script, UI script and .page.html, rewrites them to run
 * inside the host page, and appends them with a call to the renamed rendering function. State
 * travels through the request's shared data: the "parentContainer" stack, the "impErrSrc" list,
 * "currentCharset", "impDataMap" and the CSS link map. The PARSE_STREAM or PARSE_URL outcome
 * decides whether later reads go to disk or over HTTP.
 */
package org.tortador.parser.builder.xhtml;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.tortador.license.TortadorLicenseManager;
import org.tortador.log.TortadorLoggerManager;
import org.tortador.parser.Constants;
import org.tortador.parser.RequestInfo;
import org.tortador.parser.multilingual.LanguageManager;
import org.tortador.parser.ui.ParsingResult;
import org.tortador.parser.ui.SAXParseHandler;
import org.tortador.parser.ui.Tag;
import org.tortador.parser.ui.TagParser;
import org.tortador.parser.ui.UIFileBuilder;
import org.tortador.reflect.ProcessorLoader;
import org.tortador.util.Collector;
import org.tortador.util.HttpClient;

/**
 * Import Tag Handler
 */
public class ParseImportTag extends UIControlTagParser {

	/**
	 * Outcome codes for locating the source; PARSE_ERROR ends parse before any script is read.
	 */
	private static int PARSE_ERROR = 0;

	private static int PARSE_STREAM = 1;

	private static int PARSE_URL = 2;

	public ParseImportTag() {
		super();
	}

	/**
	 * Always returns a result, even on failure; errors are logged or added to "impErrSrc" rather
	 * than thrown, except for failures outside the inner try blocks.
	 */
	public ParsingResult parse(String controlName, Tag tag, StringBuffer psBuf, Appender appender) {
		ParsingResult result = new ParsingResult(getOutputType());
		String src = tag.getAttribute("src");

		// Emits the constructor with the quoted id, numeric left/top/width/height and the host
		// page canvas, for example "c = new tortaDor.form.Import("imp1",
		// 10,20,300,200,poPage.canvas);".
		psBuf.append(controlName);
		psBuf.append(" = new tortaDor.form.Import(");
		psBuf.append(getNullStr(tag.getAttribute("id")));
		psBuf.append(", ");
		psBuf.append(toNumber(tag.getAttribute("left")));
		psBuf.append(",");
		psBuf.append(toNumber(tag.getAttribute("top")));
		psBuf.append(",");
		psBuf.append(toNumber(tag.getAttribute("width")));
		psBuf.append(",");
		psBuf.append(toNumber(tag.getAttribute("height")));
		psBuf.append(",");
		psBuf.append("poPage.canvas");
		psBuf.append(");\n");

		String targetObj = controlName + ".ctrl";
		
		this.appendStringValue(psBuf, tag, "overflow", targetObj, "overflow");
		this.appendStringValue(psBuf, tag, "overflow-x", targetObj, "overflowX");
		this.appendStringValue(psBuf, tag, "overflow-y", targetObj, "overflowY");

		targetObj = controlName + ".ctrl";
		this.setAttribute(targetObj, tag, psBuf);
		this.setStyle(targetObj, tag, psBuf);

		// Parent Check
		psBuf.append(controlName);
		// The top of the "parentContainer" stack holds the JS name of the enclosing container,
		// which is passed to setImport; an absent or empty stack gives the no-argument form.
		Stack sta = (Stack) requestInfo.getReqSharedData("parentContainer");
		if (sta != null && sta.size() > 0) {
			String parent = (String) sta.peek();
			psBuf.append(".setImport(" + parent + ");\n");
		} else {
			psBuf.append(".setImport();\n");
		}
		// The constructor and setImport lines are already written, so a missing src still leaves a
		// bare control in the output.
		if (src == null || src.length() == 0) {
			TortadorLoggerManager.getLogger().warning(
					"import control(" + tag.getAttribute("id") + ") has wrong source : " + src);
			return result;
		}

		String curUrl = requestInfo.getRequestUrl();
		String xriaUrl = null;
		String xriaPath = null;

		// relative path(include context root)
		if (src.startsWith("/")) {
			// xria file path
			xriaPath = requestInfo.getParentPath() + src;
			// context root
			String ctxPath = requestInfo.getContextPath();
			String url = curUrl.substring(0, curUrl.indexOf(ctxPath) + ctxPath.length() - 1);

			xriaUrl = url + src;
		} else {
			// Relative src is resolved against the directory of the current program id, so pgmId
			// "a/b/main" and src "s.xrf" give parentPath + "a/b/s.xrf".
			xriaPath = requestInfo.getParentPath()
					+ requestInfo.getPgmId().substring(0, requestInfo.getPgmId().lastIndexOf("/") + 1) + src;

			// Drops the last URL segment so src is appended to the current page's directory; the
			// trailing slash is added afterwards if missing.
			int idx = curUrl.indexOf("/");
			if (idx > -1) {
				curUrl = curUrl.substring(0, curUrl.lastIndexOf("/"));
			}

			if (!curUrl.endsWith("/")) {
				curUrl += "/";
			}

			xriaUrl = curUrl + src;

		}
		int state = PARSE_ERROR;
		File xriaFile = new File(xriaPath);
		if (xriaFile.exists()) {
			// Rebuilds the imported source only when its generated UI script is older than the
			// source or its logic script.
			boolean isParse = doesNeedParse(xriaFile);
			if (isParse) {
				try {
					// Derives the nested program id from the path below the parent path, with
					// repeated slashes collapsed and the extension dropped; "/web//a/s.xrf" under
					// "/web" becomes "/a/s".
					String trimPgmName = xriaPath.substring(requestInfo.getParentPath().length());
					trimPgmName = trimPgmName.replaceAll("[/]+", "/");
					String pgmId = trimPgmName.substring(0, trimPgmName.lastIndexOf("."));

					String parentPath = requestInfo.getParentPath();
					// The nested build gets its own RequestInfo carrying only language, URL,
					// program id, parent path and context path.
					RequestInfo req = new RequestInfo();
					req.setLanguage(requestInfo.getLanguage());
					req.setRequestUrl(xriaUrl);
					req.setPgmId(pgmId);
					req.setParentPath(parentPath);
					req.setContextPath(requestInfo.getContextPath());
					SAXParserFactory factory = SAXParserFactory.newInstance();
					// These standard SAX features switch off resolution of external general and
					// parameter entities for the imported document.
					factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					SAXParser s = factory.newSAXParser();
					// The builder class comes from the licensed UI platform and is instantiated
					// through ProcessorLoader.
					UIFileBuilder tbi = (UIFileBuilder) ProcessorLoader.getInstance(TortadorLicenseManager.getUIPlatform()
							.getTargetBuilderClass());
					s.parse(xriaFile, new SAXParseHandler(tbi, req));
					state = PARSE_STREAM;
				} catch (Exception e) {
					e.printStackTrace();
					List<String> impErrSrc = (List<String>) requestInfo.getReqSharedData("impErrSrc");
					if (impErrSrc != null) {
						impErrSrc.add("Parsing Error (" + src + ")");
					}
					state = PARSE_ERROR;
				}
			} else {
				// A file whose generated scripts are up to date is read from disk as it is,
				// without reparsing.
				state = PARSE_STREAM;
			}
		} else {
			// A source that is not on disk is probed over HTTP; only status 200 counts as found.
			if (urlTouch(src)) {
				state = PARSE_URL;
			} else {
				List<String> impErrSrc = (List<String>) requestInfo.getReqSharedData("impErrSrc");
				if (impErrSrc != null) {
					impErrSrc.add("FileNotFound (" + src + ")");
				}
				state = PARSE_ERROR;
			}
		}
		String baseFilePath = null;
		if (state == PARSE_STREAM) {
			// The .xrf extension is cut off to form the base path that the generated names are
			// built on; the source is expected to contain ".xrf".
			baseFilePath = xriaUrl.substring(0, xriaUrl.lastIndexOf(".xrf"));
		} else if (state == PARSE_URL) {
			baseFilePath = src.substring(0, src.lastIndexOf(".xrf"));
		} else {
			TortadorLoggerManager.getLogger().warning(
					"import control(" + tag.getAttribute("id") + ") source request(" + src + ") can't not access.");
			return result;
		}
		// For base ".../a/s" these are ".../a/s.page.html", ".../a/sUI.js" and ".../a/s.js".
		String uiFilePath = baseFilePath + ".page" + ".html";
		String uiScriptFilePath = baseFilePath + "UI" + ".js";
		String logicScriptFile = baseFilePath + ".js";

		boolean useMulti = LanguageManager.isUseMultilingual();
		boolean staticMulti = LanguageManager.isStaticMode();

		StringBuffer importBuf = new StringBuffer();
		importBuf.append("\n// begin import file's contents...\n");
		importBuf.append("poPage.model.loadURL(");
		// Keeps the part after the first occurrence of the slash-less context path, so the model
		// URL is relative to the context root.
		String trimUrlWithOutCtxPath = baseFilePath.substring(baseFilePath.indexOf(requestInfo
				.getCtxPathWithoutSlash())
				+ requestInfo.getCtxPathWithoutSlash().length());
		trimUrlWithOutCtxPath=trimUrlWithOutCtxPath.replaceAll("[/]+", "/");
		if(useMulti && !staticMulti){
			// In dynamic multilingual mode the locale is concatenated into the JS string at
			// runtime, e.g. "/x/a_" + poPage.metadata.tortaDorLocale + ".xml".
			importBuf.append(getNullStr( trimUrlWithOutCtxPath + "_\" + poPage.metadata.tortaDorLocale + \"" + ".xml" ));
		} else {
			// The second argument, true, is passed unchanged into the emitted loadURL call.
			importBuf.append(getNullStr( trimUrlWithOutCtxPath +  ".xml" ));
		}
		importBuf.append(", true);\n");

		try {
			String charset = (String) requestInfo.getReqSharedData("currentCharset");
			// A failed read returns null, which makes this constructor throw; the outer catch then
			// abandons the rest of the import.
			StringBuffer sb = new StringBuffer(getUrlContent(logicScriptFile, charset, state));
			// Strips the wrapper of the logic script: everything up to the first "{" and from the
			// last "};" onward.
			sb.delete(0, sb.indexOf("{") + 1);
			sb.delete(sb.lastIndexOf("};"), sb.length());
			// Removes the super-constructor call, from "tortaDor.form.Page.call" through its
			// closing ");", because the body now runs inside the host page.
			int idx = sb.indexOf("tortaDor.form.Page.call");
			if (idx > -1) {
				int end = sb.indexOf(");", idx);
				sb.delete(idx, end + 2);
			}
			idx = sb.indexOf("// extends tortaDor.form.Page Object");
			if (idx > -1) {
				sb.replace(idx, idx + "// extends tortaDor.form.Page Object".length(),
						"// import file's JS contents");
			}
			// Rewrites every literal "this." to "poPage." so the imported members attach to the
			// host page object.
			String scripts = (sb.toString().replaceAll("[t][h][i][s][.]", "poPage."));
			String controlId = tag.getAttribute("id");
			// The block saves the host's onLoad and clears it before the imported scripts run. If
			// they define an onLoad, the new handler calls the imported one first and then the
			// saved one; otherwise the saved handler is restored.
			importBuf.append("{\n");	// let's make scope..
			importBuf.append("var beforeOnload_" + controlId + " = poPage.onLoad; poPage.onLoad = null;\n");
			importBuf.append(scripts);
			importBuf.append("if(poPage.onLoad != null && poPage.onLoad != undefined) {\n");
			importBuf.append("poPage.onLoad_"+controlId + " = poPage.onLoad;\n");
			importBuf.append("poPage.onLoad = function() {\n");
			importBuf.append("poPage.onLoad_"+controlId + "();\n");
			importBuf.append("beforeOnload_"+controlId + "();\n");
			importBuf.append("};\n");
			importBuf.append("} else {\n");
			importBuf.append("poPage.onLoad = beforeOnload_"+controlId + ";\n");
			importBuf.append("}\n");
			importBuf.append("}\n");
			// Must match the name that getUiContent gives the rewritten rendering function.
			String renderringFn = "this.rendering_" + controlId;

			// In static multilingual mode, one rendering block is built per locale and stored in
			// "impDataMap" instead of psBuf. The first pass uses the default UI script under the
			// key "default", and later passes use "UI_<locale>.js". The loop ends when the locale
			// iterator is exhausted or yields an empty string.
			if(useMulti && staticMulti){
				// staticmap
				Iterator itr = LanguageManager.getAvailableLocale();
				Map staticsMap = (Map)requestInfo.getReqSharedData("impDataMap");
				if(staticsMap == null) {
					staticsMap = new HashMap();
				}
				String filePath2 = null;
				String locale = null;
				StringBuffer renderringContent = null;
			
				do {
					renderringContent = new StringBuffer();
					renderringContent.append(importBuf);
					if(locale == null) {
						filePath2 = uiScriptFilePath;
						locale = "default";
					} else {
						filePath2 = baseFilePath + "UI" + "_" + locale + ".js";
					}
					
					renderringContent.append(getUiContent(getUrlContent(filePath2, state), controlId));
					
					// A buffer already stored for this locale by an earlier import is inserted in
					// front, so the imports on one page accumulate per locale; insert returns
					// renderringContent itself, so the end marker appended below also lands in the
					// stored buffer.
					StringBuffer staticBuffer = (StringBuffer)staticsMap.get(locale);
					if(staticBuffer == null) {
						staticBuffer = renderringContent;
					} else {
						staticBuffer = renderringContent.insert(0, staticBuffer);
					}
					renderringContent.append("\n // end import file's contents...\n");
					
					staticsMap.put(locale, staticBuffer);
				} while(itr.hasNext() && !"".equals((locale = (String)itr.next())));

				appendRenderingCode(psBuf, renderringFn, controlName);
				
				if (staticsMap.size() > 0)
					requestInfo.setReqSharedData("impDataMap", staticsMap);
			} else {
				importBuf.append(getUiContent(getUrlContent(uiScriptFilePath, state), controlId));
				importBuf.append("\n// end import file's contents...\n");
				psBuf.append(importBuf);
				appendRenderingCode(psBuf, renderringFn, controlName);
			}

			// Registers the control id in the parent's impList, when the enclosing container
			// defines one.
			Stack parentStack = (Stack) requestInfo.getReqSharedData("parentContainer");
			if (parentStack != null && parentStack.size() > 0) {
				String parent = (String) parentStack.peek();
				psBuf.append("if(");
				psBuf.append(parent);
				psBuf.append(".impList != undefined)");
				psBuf.append(parent);
				psBuf.append(".impList.add(\"");
				psBuf.append(tag.getAttribute("id"));
				psBuf.append("\");\n");
			}
			addCSSLink(src, uiFilePath, state);
		} catch (Exception e) {
			e.printStackTrace();
			result.setEtc(null);
		}
		return result;
	}
	
	/**
	 * Collects each <link> element from the imported .page.html into the request's CSS link map,
	 * creating and storing that map on first use. Links are resolved against the directory part of
	 * src, which is prefixed with the context path when src is absolute; "/a/s.xrf" gives "/a/".
	 */
	private void addCSSLink(String src, String uiFilePath, int state){
		String uiHtmlTxt = getUrlContent(uiFilePath, state);
		int startIdx = 0;
		int endIdx = 0;
		
		ParseLinkTag.CSSLinkMap linkMap = (ParseLinkTag.CSSLinkMap)requestInfo.getReqSharedData(Constants.CURRENT_CSS_MAP);

		if(linkMap == null) {
			linkMap = new ParseLinkTag.CSSLinkMap(requestInfo);
			requestInfo.getReqSharedDataMap().put(Constants.CURRENT_CSS_MAP, linkMap);
		}
		String relativePath = "";
		if(src.lastIndexOf("/") > -1 ) {
			int idx = src.lastIndexOf("/");
			relativePath = src.substring(0, idx + 1);
		}
		if(relativePath.startsWith("/")) {
			relativePath = requestInfo.getCtxPathWithoutSlash() + relativePath;
		}
		String ln = null;
		while((startIdx = uiHtmlTxt.indexOf("<link", endIdx)) > -1) {
			endIdx = uiHtmlTxt.indexOf(">", startIdx) + 1;
			ln = uiHtmlTxt.substring(startIdx, endIdx);
			// A link not closed with "/>" is extended to the next ">", which covers a separate
			// closing tag.
			if (!ln.endsWith("/>")) {
				endIdx = uiHtmlTxt.indexOf(">", endIdx) + 1;
				ln = uiHtmlTxt.substring(startIdx, endIdx);
			}
			linkMap.addImportCSSLink(ln, relativePath);
		}
	}
	
	/**
	 * Cuts the UI script down to its rendering function and renames it for this control. For id
	 * "imp1", the header "this.rendering = function( poPage ) {" is compacted to
	 * "this.rendering=function(poPage)" and becomes "this.rendering_imp1 = function(poPage_imp1)".
	 * Only spaces are skipped while compacting, so a tab or newline in the header leaves it
	 * unrenamed. Every "poPage.canvas" is then redirected to the parameter's canvas.
	 */
	private String getUiContent(String content, String controlId) {
		StringBuffer sb = new StringBuffer(content);
		sb.delete(0, sb.indexOf("this.rendering"));
		int idx = sb.indexOf("this.rendering");
		StringBuffer test = new StringBuffer();
		char ch=0;
		// stays at the end of the buffer when no '{' follows
		int end = sb.length();
		for (int i = idx; i < sb.length(); i++) {
			ch = sb.charAt(i);
			if (ch == ' ')
				continue;
			if (ch == '{') {
				end = i;
				break;
			}
			test.append(ch);
		}
		String renderFunc = test.toString();
		if ("this.rendering=function(poPage)".equals(renderFunc)) {
			sb.replace(0, end, "\n// import file's ui contents\n"+
					"this.rendering_" + controlId + " = function(poPage_" + controlId + ")");
		}
		sb.delete(sb.lastIndexOf("};"), sb.length());

		return (sb.toString().replaceAll("poPage[.]canvas", "poPage_" + controlId + ".canvas"));
	}

	/**
	 * Emits the call that runs the renamed rendering function with the Import control as its
	 * argument, so the imported UI draws on that control's canvas.
	 */
	private void appendRenderingCode(StringBuffer psBuf, String renderFunc, String controlName) {
		psBuf.append("\n");
		psBuf.append(renderFunc);
		psBuf.append("(");
		psBuf.append(controlName);
		psBuf.append(");\n");
	}

	private String getUrlContent(String IOurlPath, int state) {

		return getUrlContent(IOurlPath, null, state);
	}

	/**
	 * PARSE_URL fetches the content over HTTP, decoded as UTF-8. Otherwise the URL is mapped back
	 * to a file: the part after the context path is kept, repeated slashes are collapsed, the
	 * parent path is prefixed, and the file is read as UTF-8 in 64-character chunks. Any exception
	 * is logged and gives null, and all readers and the client are released in finally.
	 */
	private String getUrlContent(String IOurlPath, String charset, int state) {
		HttpClient hc = null;
		FileInputStream fis = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		try {
			if (state == PARSE_URL) {

				String sCharset = null;
				if (charset == null || charset.length() == 0) {
					charset = "utf-8";
				}

				if (Charset.isSupported(charset)) {
					sCharset = charset;
				} else {
					sCharset = "utf-8";
				}

				hc = new HttpClient(IOurlPath);
				hc.setEncoding("UTF-8");
				return hc.getContentString();
			} else {

				String ctxPath = null;
				ctxPath = requestInfo.getContextPath();
				String fileName = IOurlPath.substring(IOurlPath.indexOf(ctxPath) + ctxPath.length() - 1);
				fileName = fileName.replaceAll("[/]+", "/");
				fileName = requestInfo.getParentPath() + fileName;
				fis = new FileInputStream(fileName);
				isr = new InputStreamReader(fis, "UTF-8");
				br = new BufferedReader(isr);
				int count = 0;
				char[] cbuf = new char[64];
				StringBuffer read = new StringBuffer();
				while ((count = br.read(cbuf)) > -1) {
					read.append(cbuf, 0, count);
				}
				return read.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			TortadorLoggerManager.getLogger().warning(e.getMessage());
			return null;
		} finally {
			if (hc != null)
				hc.close();
			Collector.release(hc);
			Collector.release(br);
			Collector.release(isr);
			Collector.release(fis);
		}
	}

	/**
	 * Import controls have no per-type attributes or styles beyond those written in parse, so
	 * these hooks are empty.
	 */
	protected void setIndividualAttribute(String controlId, Tag tag, StringBuffer psBuf) {

	}

	protected void setIndividualStyle(String controlId, Tag tag, StringBuffer psBuf) {

	}

	protected String getControlType() {
		return null;
	}

	protected short getOutputType() {
		return Constants.APP_PAGEJS_TYPE;
	}

	private boolean urlTouch(String urlStr) {

		return urlTouch(urlStr, null);

	}

	/**
	 * An empty or unsupported charset falls back to "utf-8". Only HTTP 200 gives true; malformed
	 * URLs and I/O errors are logged and give false, and the client is closed in every case.
	 */
	private boolean urlTouch(String urlStr, String charset) {

		if (charset == null || "".equals(charset)) {
			charset = "utf-8";
		}
		if (!Charset.isSupported(charset)) {
			charset = "utf-8";
		}

		boolean result = false;
		HttpClient hc = null;
		try {
			hc = new HttpClient(urlStr);
			hc.setEncoding(charset);
			int status = hc.urlTouch();
			if (status == HttpURLConnection.HTTP_OK) {

				return true;

			} else {

				return false;

			}
		} catch (MalformedURLException ue) {
			TortadorLoggerManager.getLogger().warning("url touch error : " +  ue.getMessage());
		} catch (IOException ie) {
			TortadorLoggerManager.getLogger().warning("url touch error : " + ie.getMessage());
		} finally {

			if (hc != null)
				hc.close();
		}

		return result;
	}

	/**
	 * Removes the last three characters of the absolute path and appends ".js" and "UI.js" to find
	 * the generated scripts. File.lastModified gives 0 for a missing file, so a missing UI script
	 * makes this true whenever the source time is positive.
	 */
	private boolean doesNeedParse(File fileObj) {
		String path = fileObj.getAbsolutePath();
		path = path.substring(0, path.length() - 3);
		String scriptPath = path + ".js";
		String uiPath = path + "UI" + ".js";

		File scriptFile = new File(scriptPath);
		File uiFile = new File(uiPath);
		long parseFileTime = fileObj.lastModified();
		long renderFileTime = scriptFile.lastModified();
		if (parseFileTime > renderFileTime) {
			renderFileTime = parseFileTime;
		}
		long uiRenderFileTime = uiFile.lastModified();
		if (renderFileTime > uiRenderFileTime) {
			return true;
		}
		return false;
	}
}

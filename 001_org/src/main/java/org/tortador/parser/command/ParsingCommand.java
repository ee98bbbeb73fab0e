/*
 * Runs the parser for the requested page and then delivers the result. init stores the request
 * objects and computes the processor map URI once through FormParser; execute parses that URI and
 * forward uses the same URI to choose the output, so init must come before both. An .xrf page is
 * forwarded to its HTML variant, a .ui file is streamed straight from the web application
 * directory as UTF-8 JavaScript, and other requests continue down the filter chain.
 */
package org.tortador.parser.command;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.FilterChain;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.tortador.license.TortadorLicenseManager;
import org.tortador.license.UIPlatform;
import org.tortador.log.TortadorLoggerManager;
import org.tortador.parser.FormParser;
import org.tortador.parser.ParserException;
import org.tortador.parser.ParserManager;
import org.tortador.parser.multilingual.LanguageManager;

public class ParsingCommand implements Command {
	
	private ServletContext context;
	private FilterChain chain;
	private HttpServletRequest request;
	private HttpServletResponse response;
	private String processorMapUri;

	public void init(ServletContext context, HttpServletRequest request,
			HttpServletResponse response, FilterChain chain) {
		this.context = context;
		this.request = request;
		this.response = response;
		this.chain = chain;
		this.processorMapUri = FormParser.getProcessorMapUri(request);
	}
	public void execute() throws IOException, ServletException {
		// Locales are gathered only when multilingual mode is on; otherwise languages stays null
		// and the parser receives null. Each element must be a String, or the copy into String[]
		// throws ArrayStoreException.
		ParserManager parser = ParserManager.getInstance();
		String[] languages = null;
		if(LanguageManager.isUseMultilingual()){
			List tempList = new ArrayList();
			Iterator it = LanguageManager.getAvailableLocale();
			while(it.hasNext()){
				tempList.add(it.next());
			}
			languages = (String[])tempList.toArray(new String[tempList.size()]);
		}
		boolean ret = parser.parse(processorMapUri, request.getContextPath(),request.getRequestURL().toString(),languages);
		// A false result is turned into a ParserException, so a failed parse surfaces as an
		// exception rather than a return value.
		if (!ret) {
			throw new ParserException("Parsing Failed");
		}
	}
	public void forward() throws IOException, ServletException {
		if (processorMapUri.toLowerCase().endsWith(".xrf")) {
			String baseName = processorMapUri.substring(0, processorMapUri
					.lastIndexOf("."));
			String uri = appendLibScopeAppendix(request, response, baseName);
			TortadorLoggerManager.getLogger().info(
					"Request Dispatch With Parsing to : " + uri);
			request.getRequestDispatcher(uri)
					.forward(request, response);
		} else if (processorMapUri.toLowerCase().endsWith(".ui")) {
			response.setContentType("text/javascript;charset=UTF-8");
			OutputStream os = response.getOutputStream();
			// The .ui path is resolved to a file under the web application root; its bytes are
			// copied as-is in 512-byte chunks until read returns -1, and the input stream is
			// closed in finally even if a write fails.
			File uiFile = new File(context.getRealPath(processorMapUri));
			FileInputStream fis = new FileInputStream(uiFile);
			try {
				byte[] buffer = new byte[512];
				int l = 0;
				while ((l = fis.read(buffer)) > -1) {
					os.write(buffer, 0, l);
				}
				os.flush();
			} finally {
				fis.close();
			}
		} else {
			chain.doFilter(request, response);
		}

	}
	/**
	 * Same selection as in NoneParsingCommand: the libScope parameter first, then the marker files
	 * when page setting is enabled, then the platform default, with page as the fallback.
	 */
	protected String appendLibScopeAppendix(HttpServletRequest request,
			HttpServletResponse response, String baseName)
			throws ServletException, IOException {
	    String uri;
	    String libScopeParameter = request.getParameter("libScope");
	    if("global".equals(libScopeParameter)){
	        uri = baseName + ".global.html";
	    }else if("page".equals(libScopeParameter)){
	        uri = baseName + ".page.html";
	    }else{
			UIPlatform uIPlatform = TortadorLicenseManager.getUIPlatform();
			if (uIPlatform.isEnablePageSetting()) {
				String libScope = null;
				File metaLibFileGlobal = new File(context
						.getRealPath(baseName + ".meta.lib.global.html"));
				if (metaLibFileGlobal.exists()) {
					libScope = "global";
				} else {
					File metaLibFilePage = new File(context
							.getRealPath(baseName + ".meta.lib.page.html"));
					if (metaLibFilePage.exists()) {
						libScope = "page";
					}
				}
				if (libScope != null) {
					if ("global".equals(libScope)) {
						uri = baseName + ".global.html";
					} else {
						uri = baseName + ".page.html";
					}
					return uri;
				}
			}
			String libScope = uIPlatform.getLibScope();
			if ("global".equals(libScope)) {
				uri = baseName + ".global.html";
			} else if ("page".equals(libScope)) {
				uri = baseName + ".page.html";
			} else {
				uri = baseName + ".page.html";
			}
	    }
		return uri;
	}
}

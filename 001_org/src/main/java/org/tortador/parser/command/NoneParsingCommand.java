/*
 * Routes a request without running the parser. forward reads the processor map URI that FormParser
 * derives from the request: an .xrf page is forwarded inside the container to an HTML variant
 * picked by appendLibScopeAppendix, a .ui request gets a JavaScript content type and continues
 * down the filter chain, and anything else continues unchanged. init only stores its four
 * arguments and must come before forward.
 */
package org.tortador.parser.command;

import java.io.File;
import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.tortador.license.TortadorLicenseManager;
import org.tortador.license.UIPlatform;
import org.tortador.log.TortadorLoggerManager;
import org.tortador.parser.FormParser;

public class NoneParsingCommand implements Command {

	private ServletContext context;
	private HttpServletRequest request;
	private HttpServletResponse response;
	private FilterChain chain;

	public void init(ServletContext context, HttpServletRequest request,
			HttpServletResponse response, FilterChain chain) {
		this.context = context;
		this.request = request;
		this.response = response;
		this.chain = chain;
	}

	public void execute() throws IOException, ServletException {

	}

	public void forward() throws IOException, ServletException {
		String processorMapUri = FormParser.getProcessorMapUri(request);
		// The extension test lowers case, so .XRF matches too; the base name keeps its original
		// case and ends before the last dot, so /orders/list.xrf gives /orders/list.
		if (processorMapUri.toLowerCase().endsWith(".xrf")) {
			String baseName = processorMapUri.substring(0, processorMapUri
					.lastIndexOf("."));
			String uri = appendLibScopeAppendix(request, response, baseName);
			TortadorLoggerManager.getLogger().info(
					"Request Dispatch Without Parsing to : " + uri);
			request.getRequestDispatcher(uri).forward(request, response);
		} else if (processorMapUri.toLowerCase().endsWith(".ui")) {
			response.setContentType("text/javascript");
			chain.doFilter(request, response);
		} else {
			chain.doFilter(request, response);
		}
	}

	/**
	 * Picks the .global.html or .page.html variant of baseName. An explicit libScope parameter
	 * wins; otherwise, when page setting is enabled, a marker file baseName.meta.lib.global.html
	 * on disk, or failing it .meta.lib.page.html, decides; otherwise the platform default applies,
	 * where any value but global yields page. Example: /orders/list with no parameter and only
	 * /orders/list.meta.lib.page.html present gives /orders/list.page.html.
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

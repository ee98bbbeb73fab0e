/*
 * Turns a .ui request into a redirect to a JavaScript file. getProcessorMapUri works out which
 * page the request belongs to, preferring the Referer path over the request URI except for the
 * shared multilingual resource, and forward turns that page path into a script name, adding UI for
 * page scripts and a language suffix when the multilingual rules call for it.
 */
package org.tortador.parser.command;

import java.io.IOException;
import java.net.URI;

import javax.servlet.FilterChain;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.tortador.log.TortadorLogger;
import org.tortador.log.TortadorLoggerManager;
import org.tortador.parser.multilingual.LanguageManager;

public class UICommand implements Command {
	private HttpServletRequest request;
	private HttpServletResponse response;

	public void init(ServletContext context, HttpServletRequest request,
			HttpServletResponse response, FilterChain chain) {
		this.request = request;
		this.response = response;
	}

	public void execute() throws IOException, ServletException {

	}

	public void forward() throws IOException, ServletException {
		response.setContentType("text/javascript");
		TortadorLogger logger = TortadorLoggerManager.getLogger();

		String baseName = getProcessorMapUri(request);
		// Drops the extension: /orders/list.xrf becomes /orders/list, and a page script then
		// becomes /orders/listUI.
		if (baseName.lastIndexOf(".") > -1) {
			baseName = baseName.substring(0, baseName.lastIndexOf("."));
		}
		boolean pageScript = baseName
				.indexOf("/tortaDor/resource/multilingual/tortaDorMultilingual") == -1;
		if (pageScript) {
			baseName += "UI";
		}
		// dynamic mode writes one UI script a page, pageUI.js
		if (LanguageManager.isUseMultilingual()
				&& (!pageScript || LanguageManager.isStaticMode())) {
			// In static multilingual mode, or for the shared multilingual resource, the file
			// carries the language: with language ko and context /app the redirect goes to
			// /app/orders/listUI_ko.js.
			String language = LanguageManager.getLanguage(request);
			if (language != null) {
				String file = baseName + "_" + language + ".js";
				logger.info("Request Send Redirect to : " + file);
				response
						.sendRedirect(request.getContextPath()
								+ file);
			} else {
				// With no language the shared multilingual resource gets no redirect at all, while
				// a page script falls back to its plain .js file.
				if (baseName.indexOf("/tortaDor/resource/multilingual/") == -1) {
					String file = baseName + ".js";
					logger.info("Request Send Redirect to : " + file);
					response
							.sendRedirect(request.getContextPath()
									+ file);
				}
			}

		} else {
			String file = baseName + ".js";
			logger.info("Request Send Redirect to : " + file);
			response.sendRedirect(request.getContextPath() + file);
		}

	}

	public static String getProcessorMapUri(HttpServletRequest request) {
		String result = request.getRequestURI().replaceAll("[/]+", "/");
		String multilingualText = "/tortaDor/resource/multilingual/tortaDorMultilingual.ui";
		if (result.endsWith(multilingualText)) {
			return multilingualText;
		}
		// without a usable Referer the .ui request names its page itself: /page.ui
		String referer = request.getHeader("Referer");
		String path = result;
		try {
			if (referer != null) {
				path = URI.create(referer).getRawPath();
			}
		} catch (IllegalArgumentException e) {
			// malformed Referer
		}
		if (path == null) {
			path = "";
		}
		path = path.replaceAll("[/]+", "/");

		String contextPath = request.getContextPath();
		if (path.startsWith(contextPath)) {
			return path.substring(contextPath.length());
		}
		return path;
	}
}

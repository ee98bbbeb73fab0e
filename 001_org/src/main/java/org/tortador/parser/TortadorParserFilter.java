/*
 * Servlet filter that sets up the parser runtime once in init and then hands every request to the
 * FormParser singleton. Init runs in a fixed order: logging and license, client framework info,
 * languages, the client framework deploy, domain metadata, and last ParserManager with the minify
 * flag. That order matters because FormParser.getCommand and ParserManager.getInstance throw until
 * ParserManager.init has run.
 */
package org.tortador.parser;

import java.io.File;
import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.tortador.AbstractFilter;
import org.tortador.license.TortadorLicenseManager;
import org.tortador.log.TortadorLogger;
import org.tortador.log.TortadorLoggerManager;
import org.tortador.parser.command.WelcomeFileCommand;
import org.tortador.parser.deploy.Deployer;
import org.tortador.parser.deploy.DomainMetadata;
import org.tortador.parser.multilingual.LanguageManager;
import org.tortador.util.TextUtil;

/**
 * tortaDor Parser Filter
 */
public class TortadorParserFilter extends AbstractFilter {

	private FilterConfig filterConfig;

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		// Kept because doFilter reads the servlet context from it on every request.
		this.filterConfig = filterConfig;

		// 로그와 라이선스 플랫폼 초기화 (ParserUtil.initLicenseInitializer 와 같은 순서)
		TortadorLoggerManager.init(new File(filterConfig.getServletContext().getRealPath(ParserUtilConstant.LOGGIN_PROP)));
		TortadorLicenseManager.init(filterConfig.getServletContext(), filterConfig.getServletContext().getRealPath(ParserUtilConstant.TORTADOR_CONFIG));

		// 클라이언트 프레임워크 정보 초기화
		ClientFrameworkInfo.init(filterConfig);

		ServletContext ctx = filterConfig.getServletContext();

		try {
			// A language setup failure is only printed and logged as a warning, so the filter
			// still finishes starting.
			LanguageManager.init(ctx.getRealPath("/WEB-INF/client/"), ctx.getRealPath("/tortaDor/resource/multilingual/"));
		} catch (Exception e) {
			e.printStackTrace();
			TortadorLoggerManager.getLogger().warning(e);
		}

		// Client Framework Deploy
		Deployer.getInstance().deploy();

		// 배포된 Client Framework 정보를 바탕으로 Domain Metadata를 생성한다.
		try {
			// Unlike the language step, an IOException here becomes a ServletException and aborts
			// filter initialization.
			DomainMetadata.create(ClientFrameworkInfo.getClientFrameworkInfo());
		} catch (IOException e) {
			throw new ServletException(e);
		}

		// xrf 해석 등록
		ParserManager.init(ctx, ClientFrameworkInfo.getClientFrameworkInfo().isMinify());

		TortadorLogger exriLog = TortadorLoggerManager.getLogger();

		Constants.setSourceFileEncoding(TextUtil.fixNull(filterConfig.getInitParameter("source.file.encoding"), "UTF-8"));

		// setup welcome file
		WelcomeFileCommand.welcomeFile = filterConfig.getInitParameter("tortador.welcome.file.name");

		StringBuffer debugLog = new StringBuffer();
		debugLog.append("Server Info\n");
		debugLog.append("Physical document base : ");
		debugLog.append(ctx.getRealPath("/"));
		debugLog.append("\nClass path : ");
		// Records the location where the class loader found the String class and this filter's
		// class, which shows the class path each was loaded from.
		debugLog.append(this.getClass().getClassLoader().getResource("java/lang/String.class"));
		debugLog.append("\nClass path : ");
		debugLog.append(this.getClass().getClassLoader().getResource("org/tortador/parser/TortadorParserFilter.class"));
		debugLog.append("\nInfo : ");
		debugLog.append(ctx.getServerInfo());
		debugLog.append("\n");
		exriLog.debug(debugLog.toString());
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain) throws IOException, ServletException {
		// The casts assume HTTP traffic; a non-HTTP request raises ClassCastException.
		HttpServletRequest req = (HttpServletRequest) request;
		HttpServletResponse res = (HttpServletResponse) response;
		FormParser.getInstance().execute(filterConfig.getServletContext(), req, res, filterChain);
	}

	@Override
	public void destroy() {
		// doFilter dereferences this field, so no request may reach the filter after destroy.
		filterConfig = null;
	}
}

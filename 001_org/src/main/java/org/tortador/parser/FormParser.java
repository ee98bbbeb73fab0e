package org.tortador.parser;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.tortador.log.TortadorLogger;
import org.tortador.log.TortadorLoggerManager;
import org.tortador.parser.command.Command;
import org.tortador.parser.command.DomainMetadataCommand;
import org.tortador.parser.command.FileNotFoundCommand;
import org.tortador.parser.command.ModalLoadCommand;
import org.tortador.parser.command.NoneParsingCommand;
import org.tortador.parser.command.ParsingCommand;
import org.tortador.parser.command.SessionContextCommand;
import org.tortador.parser.command.UICommand;

/**
 * Form Parser Main Class
 */
public class FormParser {
	private final static FormParser formParser = new FormParser();
	
	private FormParser() {}
	
	public static FormParser getInstance() {
		return formParser;
	}
	
	/**
	 * Runs init, execute and forward in that order on a fresh command per request, so commands
	 * keep no state across requests.
	 */
	public void execute(ServletContext ctx, HttpServletRequest req, HttpServletResponse res, FilterChain filterChain) throws IOException, ServletException {
		// get command
		Command cmd = getCommand(req);
		
		// command init
		cmd.init(ctx, req, res, filterChain);
		// command execute
		cmd.execute();
		// command forward
		cmd.forward();
	}
	
	/**
	 * 서비스 요청에 대한 Command 클래스를 생성하고 반환한다. <br/>
	 * <ul>
	 * <b>Command 클래스 종류
	 * <li>SessionContextCommand : eXria세션을 생성한다. tortador.server.session.xrf 요청에 대해 수행한다.
	 * <li>UICommand : UI Command를 수행한다. .ui 요청에 대해 수행한다.
	 * <li>ModalLoadCommand : Modal Load Command를 수행한다. tortador.modal.load.xrf 요청에 대해 수행한다.
	 * <li>NoneParsingCommand : xrf 파일이 Parsing이 불필요할 때(이미 생성된 ui 요청일 때) 수행한다.
	 * <li>ParsingCommand : xrf 파일이 Parsing이 필요할 때 수행한다.
	 * </ul>
	 * @param request
	 * @return Command
	 */
	protected Command getCommand(HttpServletRequest request) {
		Command cmd = null;
		String processorMapUri = getProcessorMapUri(request);
		TortadorLogger debugLog = TortadorLoggerManager.getLogger();
		String uri = request.getRequestURI();
		String referer = request.getHeader("Referer");
		StringBuffer debugLogMsg = new StringBuffer();
		debugLogMsg.append("tortaDor Parser Filter Mapped Request Info\n");
		debugLogMsg.append("RequestURI : ");
		debugLogMsg.append(uri);
		debugLogMsg.append("\n");
		debugLogMsg.append("ProcessorMapURI : ");
		debugLogMsg.append(processorMapUri);
		debugLogMsg.append("\n");
		debugLogMsg.append("Referer : ");
		debugLogMsg.append(referer);
		debugLogMsg.append("\n");
		debugLog.info(debugLogMsg.toString());
		
		// Order matters: ".ui" is tested first and returns at once; the named .xrf endpoints must
		// come before the generic resource check, which would otherwise treat them as files.
		if(processorMapUri.endsWith(".ui")) {
			return new UICommand();
		} else if(processorMapUri.endsWith("tortador.server.session.xrf")) {
			cmd = new SessionContextCommand();
		} else if(processorMapUri.endsWith("tortador.client.info.xrf")) {
			cmd = new DomainMetadataCommand();
		} else if(processorMapUri.endsWith("tortador.modal.load.xrf")) {
			cmd = new ModalLoadCommand();
		} else {
			ParserManager pm = ParserManager.getInstance();
			try {
				// Missing files show up as a ParserException carrying SC_NOT_FOUND rather than as
				// a false result.
				boolean isExistResource = false;
				isExistResource = pm.isExistResource(processorMapUri);
				if(isExistResource) {
					cmd = new NoneParsingCommand();
				} else {
					cmd = new ParsingCommand();
				}
			} catch(ParserException e) {
				// Any other response code goes on to the caller.
				if(e.getResCode() == HttpServletResponse.SC_NOT_FOUND)
					cmd = new FileNotFoundCommand();
				else
					throw e;
			}
		}
		
		return cmd;
	}

	/**
	 * Servlet Container 및 Servlet 설정에 따라 필터에서 조작할 수 있도록 URI를 변환시킨다.<br/>
	 * 예를 들어, Context Path가 '/'일 경우<br/>
	 * 변환전 URI : /a.xrf<br/>
	 * 변환 후 URI : /a.xrf<br/>
	 * Context Path가 '/tortador'일 경우<br/>
	 * 변환전 URI : /tortador/a.xrf<br/>
	 * 변환 후 URI : /a.xrf<br/>
	 * This method remove Context Path or Context Path + Servlet Path for Processor mapping
	 * @param request	HTTP Request.
	 * @return Processor Mapping URI
	 */
	public static String getProcessorMapUri(HttpServletRequest request) {
		// Collapses repeated slashes first, e.g. "/tortador//a.xrf" becomes "/tortador/a.xrf".
		String reqPath = request.getRequestURI().replaceAll("[/]+", "/");
		String contextPath = request.getContextPath();

		// A root context path is "" (length 0), so only a real context such as "/tortador" is
		// stripped: "/tortador/a.xrf" gives "/a.xrf". The cut is at the first occurrence of the name
		// without its slash.
		if(contextPath.length() > 1) { // root가 아닐 경우
			String ctxPathWithoutSlash = contextPath.substring(1);
			reqPath = reqPath.substring(reqPath.indexOf(ctxPathWithoutSlash) + ctxPathWithoutSlash.length());
		}

		return reqPath;
	}
}

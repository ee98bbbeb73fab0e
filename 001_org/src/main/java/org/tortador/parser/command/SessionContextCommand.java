/*
 * Hands session context requests to a SessionContextManagerImpl: forward builds a fresh manager on
 * every call and passes it the request, response and servlet context kept by init; execute does
 * nothing and the filter chain is not kept.
 */
package org.tortador.parser.command;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.tortador.parser.context.SessionContextManagerImpl;

public class SessionContextCommand implements Command {

	private ServletContext context;
	private HttpServletRequest request;
	private HttpServletResponse response;

	public void execute() throws IOException, ServletException {

	}

	public void forward() throws IOException, ServletException {
		SessionContextManagerImpl manager = new SessionContextManagerImpl();
		manager.process(request,response,context);
	}

	public void init(ServletContext context, HttpServletRequest request,
			HttpServletResponse response, FilterChain chain) {
		this.context = context;
		this.request = request;
		this.response = response;
	}

}

/*
 * Contract for one request handler: init hands over the servlet context, request, response and
 * filter chain, which the classes here keep for use in execute and forward.
 */
package org.tortador.parser.command;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface Command {
	public void init(ServletContext context, HttpServletRequest request,
			HttpServletResponse response, FilterChain chain);
	public void execute() throws IOException, ServletException ;
	public void forward() throws IOException, ServletException ;
}

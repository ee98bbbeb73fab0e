/*
 * Redirects the client to the welcome file; welcomeFile is a static field not assigned in this
 * class, so one value is shared by every instance and forward reads it at call time.
 */
package org.tortador.parser.command;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WelcomeFileCommand implements Command {
	private HttpServletResponse response;
	public static String welcomeFile;

	public void execute() throws IOException, ServletException {
	}

	public void forward() throws IOException, ServletException {
		response.sendRedirect(welcomeFile);
	}

	public void init(ServletContext context, HttpServletRequest request,
			HttpServletResponse response, FilterChain chain) {
		this.response = response;
	}
}

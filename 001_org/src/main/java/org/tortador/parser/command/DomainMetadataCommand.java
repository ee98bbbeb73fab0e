/*
 * Answers a domain metadata request by handing the stored request and response to
 * DomainMetadata.returnMetadata in forward; execute does nothing, so all output comes from that
 * call.
 */
package org.tortador.parser.command;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.tortador.parser.deploy.DomainMetadata;

public class DomainMetadataCommand implements Command {
	private HttpServletRequest request;
	private HttpServletResponse response;

	public void execute() throws IOException, ServletException {
	}

	public void forward() throws IOException, ServletException {
		// Depends on init having run first, since request and response are only assigned there.
		DomainMetadata.returnMetadata(request, response);
	}

	public void init(ServletContext context, HttpServletRequest request,
			HttpServletResponse response, FilterChain chain) {
		this.request = request;
		this.response = response;
	}

}

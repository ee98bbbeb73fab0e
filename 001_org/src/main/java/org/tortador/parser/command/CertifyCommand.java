/*
 * Renders a certify page: init keeps the request and response, execute does nothing, and forward
 * passes them with the constructor's verification type to DomainMetadata.returnCertifyHtml. Call
 * init before forward, since until then both fields are null.
 */
package org.tortador.parser.command;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.tortador.parser.deploy.DomainMetadata;

public class CertifyCommand implements Command{
	private HttpServletRequest request;
	private HttpServletResponse response;
	/**
	 * Fixed at construction and passed unchanged to returnCertifyHtml on every forward.
	 */
	private int verifyType;
	
	public CertifyCommand(int verifyType){
		this.verifyType = verifyType;
	}
	
	@Override
	public void init(ServletContext context, HttpServletRequest request,
			HttpServletResponse response, FilterChain chain) {
		this.request = request;
		this.response = response;
	}

	@Override
	public void execute() throws IOException, ServletException {
		// Nothing to do here; the certify page is written in forward()
		return;
	}

	@Override
	public void forward() throws IOException, ServletException {
		DomainMetadata.returnCertifyHtml(request,response,verifyType);
	}

}

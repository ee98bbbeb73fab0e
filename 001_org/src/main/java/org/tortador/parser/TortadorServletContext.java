/*
 * Minimal ServletContext used offline so that components expecting a container can resolve files.
 * Only getRealPath does real work, mapping web paths under the configured document root; every
 * other member returns null or zero or does nothing.
 */
package org.tortador.parser;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Set;

import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

class TortadorServletContext implements ServletContext{

	private String realPath;
	private String contextPath;
	
	/**
	 * Both setters normalize through PathUtil.getPath. ParserUtil.init sets them once on the
	 * shared static instance before any lookup.
	 */
	public void setRealPath(String realPath) {
		this.realPath = PathUtil.getPath(realPath);
	}

	public void setContextPath(String contextPath) {
		this.contextPath = PathUtil.getPath(contextPath);
	}

	public int getMajorVersion() 
	{
		return 0;
	}

	public int getMinorVersion() 
	{
		return 0;
	}

	public String getServerInfo() 
	{
		return null;
	}

	public String getServletContextName() 
	{
		return null;
	}

	public void log(String message) 
	{
	}

	public void removeAttribute(String name) 
	{
	}

	public Enumeration getAttributeNames() 
	{
		return null;
	}

	public Enumeration getInitParameterNames() 
	{
		return null;
	}

	public Enumeration getServletNames() 
	{
		return null;
	}

	public Enumeration getServlets() 
	{
		return null;
	}

	public InputStream getResourceAsStream(String path) 
	{
		return null;
	}

	public Object getAttribute(String name) 
	{
		return null;
	}

	public void setAttribute(String name, Object value) 
	{
	}

	public void log(Exception exception, String message) 
	{ 
	}

	public String getInitParameter(String name) 
	{
		return null;
	}

	public String getMimeType(String file) 
	{
		return null;
	}

	/**
	 * Joins the root and the normalized path with a slash and normalizes the whole string again.
	 * For example, root /web and /WEB-INF/client/ give PathUtil.getPath("/web//WEB-INF/client/").
	 * setRealPath must run first.
	 */
	public String getRealPath(String path) 
	{ 
		path = PathUtil.getPath(path);
		return PathUtil.getPath(realPath + "/" + path);
	}

	public void log(String message, Throwable throwable) 
	{
	}

	public URL getResource(String path) throws MalformedURLException 
	{
		return null;
	}

	public Set getResourcePaths(String path) 
	{
		return null;
	}

	public RequestDispatcher getNamedDispatcher(String name) 
	{
		return null;
	}

	public RequestDispatcher getRequestDispatcher(String path) 
	{
		return null;
	}

	public Servlet getServlet(String name) throws ServletException 
	{
		return null;
	}

	public ServletContext getContext(String uriPath) 
	{
		return null;
	}
}

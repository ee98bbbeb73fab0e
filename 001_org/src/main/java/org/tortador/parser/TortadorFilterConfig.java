/*
 * In-memory FilterConfig that lets GlobalLibDeployer read init parameters set by ParserUtil
 * without a container; the filter name, parameter names and servlet context are null.
 */
package org.tortador.parser;

import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;

class TortadorFilterConfig implements FilterConfig{

	private HashMap initParam = new HashMap();
	
	public String getFilterName() {
		return null;
	}

	public String getInitParameter(String name) {
		return initParam.get(name).toString();
	}
	
	public void setInitParameter(String name, String value) {
		initParam.put(name, value);
	}

	public Enumeration getInitParameterNames() {
		return null;
	}

	public ServletContext getServletContext() 
	{
		return null;
	}
}

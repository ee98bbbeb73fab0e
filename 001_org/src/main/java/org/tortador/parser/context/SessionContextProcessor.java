/*
 * Supplies the session context map for a request; SessionContextManagerImpl creates an
 * implementation by class name and calls only getSessionContext.
 */
package org.tortador.parser.context;

import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * get/set session
 **/
public interface SessionContextProcessor {

    Map getSessionContext(HttpServletRequest req, ServletContext servletContext)throws Exception;

    void setSessionContext(Map sessionContextMap)throws Exception;
}

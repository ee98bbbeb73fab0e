package org.tortador.parser.context;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * session context manager
 **/
public interface SessionContextManager {

    /**
     * Servlet context init parameter naming the processor class; absent or empty selects the
     * default below.
     */
    public static final String SESSION_CONTEXT_PROCESSOR_PARAM = "tortador.sessioncontext.processor";

    public static final String SESSION_CONTEXT_DEFAULT_PROCESSOR = "org.tortador.parser.context.DefaultSessionContextProcessor";  //default processor

    /**
     * Request header name; its value must be "synchronize" or "update".
     */
    public static final String SESSION_CONTEXT_METHOD_NAME = "method";    //while http request, the key of get session context method

    public static final String SESSION_CONTEXT_OBJECT_NAME = "sessionContextMap";    //session attribute name of the session context map

    public static final String SESSION_CONTEXT_ERROR_MESSAGE = "scErrorMessage";  //while error, the tag name of extract message

    /**
     * Serves one synchronize or update request against the caller's session context.
     */
    void process(HttpServletRequest req, HttpServletResponse res, ServletContext application) throws ServletException, IOException;
}

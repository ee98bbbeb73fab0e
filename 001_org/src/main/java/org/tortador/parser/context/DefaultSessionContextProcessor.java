/*
 * Returns the Map kept under the sessionContextMap attribute of the request's existing session,
 * creating and storing an empty HashMap the first time.
 */
package org.tortador.parser.context;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class DefaultSessionContextProcessor implements SessionContextProcessor {

    public Map getSessionContext(HttpServletRequest req, ServletContext servletContext) throws Exception {
        // Passing false means no session is created here, so a request without one ends in the
        // exception below.
        HttpSession session = req.getSession(false);
        if(session==null)throw new Exception("Session is not exist.");
        Map sessionContextMap = (Map)session.getAttribute(SessionContextManager.SESSION_CONTEXT_OBJECT_NAME);
        if(sessionContextMap==null){
            sessionContextMap = new HashMap();
            session.setAttribute(SessionContextManager.SESSION_CONTEXT_OBJECT_NAME,sessionContextMap);
        }
        return sessionContextMap;
    }

    /**
     * Empty body: calling it has no effect.
     */
    public void setSessionContext(Map sessionContextMap)throws Exception {

    }
}

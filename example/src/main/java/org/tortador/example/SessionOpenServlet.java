package org.tortador.example;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The host application's part in this example: it opens the session that the session-context
 * requests (tortador.server.session.xrf) work in, as a login page would.
 */
public class SessionOpenServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
		// true creates the session when none exists; the container then sends the JSESSIONID
		// cookie that the session-context requests need.
		req.getSession(true);
		res.setContentType("text/plain");
		res.getWriter().print("session open");
	}
}

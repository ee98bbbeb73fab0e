/*
 * Checks how LanguageManager picks a request's language from the sources named in
 * apply-order-list, and how UICommand redirects a .ui request to the script of that language. init
 * builds the order list from a comma-separated string, writes it with FileRepositoryTest's config
 * and data, and starts LanguageManager on it. request builds a servlet request from a dynamic
 * proxy that answers each method by name from a map. LanguageManager is static and keeps its first
 * init, so its flag is cleared before each init and again after each test.
 */
package org.tortador.parser.multilingual;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.tortador.parser.command.UICommand;

/**
 * The request's language from cookie, session, default and browser locale, in the configured
 * order, and the UI script the filter serves for it.
 */
public class LanguageOrderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** LanguageManager keeps its first init: each test starts it on its own config, then lets go. */
	private static void resetLanguageManager() throws Exception {
		// The field is static, so setBoolean takes null as the target object.
		Field f = LanguageManager.class.getDeclaredField("initialized");
		f.setAccessible(true);
		f.setBoolean(null, false);
	}

	@After
	public void releaseLanguageManager() throws Exception {
		resetLanguageManager();
	}

	/**
	 * Each name becomes an enabled order entry, followed by a disabled "default" entry. Example:
	 * "session,locale" gives two use="true" entries, then <order use="false">default</order>.
	 */
	private void init(String order) throws Exception {
		// newFolder() without a name gives a fresh folder on every call, so one test can call init
		// twice.
		File conf = tmp.newFolder();
		StringBuffer b = new StringBuffer();
		String[] names = order.split(",");
		for (int i = 0; i < names.length; i++) {
			b.append("<order use=\"true\">").append(names[i]).append("</order>");
		}
		b.append("<order use=\"false\">default</order>");
		FileRepositoryTest.write(new File(conf, "multilingual_config.xml"), FileRepositoryTest.config(b.toString(), ""));
		FileRepositoryTest.write(new File(conf, "multilingual_data.xml"), FileRepositoryTest.DATA);
		resetLanguageManager();
		LanguageManager.init(conf.getPath(), new File(tmp.getRoot(), "out").getPath());
	}

	/** A request for page.xrf (or another uri with the page as Referer) under /app or the root. */
	static HttpServletRequest request(final String uri, final String cookie, final String sessionLang, final Locale browser) {
		// Keys are method names, and the value is returned whatever the arguments. getHeader
		// therefore answers the Referer for any header name, and getAttribute answers sessionLang
		// for any attribute name.
		final Map values = new HashMap();
		values.put("getRequestURI", uri);
		// Requests under /app/ get the context "/app"; everything else is in the root context "".
		String ctx = uri.startsWith("/app/") ? "/app" : "";
		values.put("getContextPath", ctx);
		values.put("getHeader", "http://localhost:8080" + ctx + "/page.xrf");
		values.put("getLocale", browser);
		// An unrelated cookie comes first, so the lookup has to find the cookie by the
		// session-name "tortaDorLocale". The tests give its value as "/page.xrf:ko" or in
		// URL-encoded form.
		values.put("getCookies", cookie == null ? null : new Cookie[] { new Cookie("other", "x"), new Cookie("tortaDorLocale", cookie) });
		values.put("getAttribute", sessionLang);
		final HttpSession session = (HttpSession) proxy(HttpSession.class, values);
		// Without a session language getSession answers null, so the request has no session at
		// all.
		values.put("getSession", sessionLang == null ? null : session);
		return (HttpServletRequest) proxy(HttpServletRequest.class, values);
	}

	/**
	 * Any method not in the map answers null.
	 */
	static Object proxy(Class type, final Map values) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] args) {
				return values.get(m.getName());
			}
		});
	}

	@Test
	public void firstSourceInTheConfiguredOrderGivesTheLanguage() throws Exception {
		init("parameter,session,locale,default");
		// With "parameter" first, the URL-encoded cookie for /page.xrf gives ko, winning over the
		// session's en and the English browser.
		assertEquals("ko", LanguageManager.getLanguage(request("/app/page.xrf", "%2Fpage.xrf%3Ako", "en", Locale.ENGLISH)));
		// a cookie for another page counts for nothing; the session value is a name of "en"
		assertEquals("en", LanguageManager.getLanguage(request("/app/page.xrf", "/other.xrf:ko", "en_US", Locale.KOREA)));
		// With no cookie and no session, the browser locale Locale.KOREA yields ko.
		assertEquals("ko", LanguageManager.getLanguage(request("/app/page.xrf", null, null, Locale.KOREA)));
	}

	@Test
	public void defaultFirstWinsOverEverythingElse() throws Exception {
		// The order names are written in mixed case here. With DEFAULT first, the default locale
		// en wins even though the cookie, session and browser all say ko.
		init("DEFAULT,Parameter,SESSION,LOCALE");
		assertEquals("en", LanguageManager.getLanguage(request("/app/page.xrf", "/page.xrf:ko", "ko", Locale.KOREA)));
	}

	/** static mode (FileRepositoryTest.CONFIG): a page script per language */
	@Test
	public void uiScriptRequestIsSentToTheLanguagesScript() throws Exception {
		init("session,locale");
		// One-element array so the response handler can keep the latest redirect URL for the
		// assertions.
		final String[] redirect = new String[1];
		HttpServletResponse res = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { HttpServletResponse.class }, new InvocationHandler() {
					public Object invoke(Object p, Method m, Object[] args) {
						if ("sendRedirect".equals(m.getName())) {
							redirect[0] = (String) args[0];
						}
						return null;
					}
				});
		UICommand ui = new UICommand();
		// The session's ko wins over the English browser, so the page's script is pageUI_ko.js in
		// the same context.
		ui.init(null, request("/app/page.ui", null, "ko", Locale.ENGLISH), res, null);
		ui.forward();
		assertEquals("/app/pageUI_ko.js", redirect[0]);
		// no Referer: the .ui request names its page
		final HttpServletRequest withReferer = request("/app/page.ui", null, "ko", Locale.ENGLISH);
		// Wraps the request so that getHeader answers null and every other call is forwarded
		// through the first proxy.
		ui.init(null, (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { HttpServletRequest.class },
				(p, m, a) -> "getHeader".equals(m.getName()) ? null : m.invoke(withReferer, a)), res, null);
		ui.forward();
		assertEquals("/app/pageUI_ko.js", redirect[0]);
		// No cookie and no session, so the English browser gives en for the message script, which
		// sits next to the .ui path.
		ui.init(null, request("/app/tortaDor/resource/multilingual/tortaDorMultilingual.ui", null, null, Locale.ENGLISH), res, null);
		ui.forward();
		assertEquals("/app/tortaDor/resource/multilingual/tortaDorMultilingual_en.js", redirect[0]);
		// in the root context the page's cookie is found through the Referer
		init("parameter,locale");
		ui.init(null, request("/page.ui", "/page.xrf:ko", null, Locale.ENGLISH), res, null);
		ui.forward();
		assertEquals("/pageUI_ko.js", redirect[0]);
	}
}

<%@ page contentType="text/plain; charset=UTF-8" import="java.util.*, java.net.URLDecoder" %><%--
	multilingual.jsp : 요청의 언어를 LanguageManager.getLanguage 와 같은 순서로 결정한다.
	(cookie, session, default, browser locale 을 설정된 적용 순서대로)
	LanguageJspBuilder 가 대문자 자리표시자를 multilingual_config.xml 의 값으로 바꾼다.
	The response body is the request's language id, empty when none is found or multilingual is off.
--%><%!
	// 다국어 적용 여부
	static final boolean useMultilingual = USE_MULTI_LANG;

	// 기본 locale
	static final String defaultLocale = "DEFAULT_LOCALE";

	// 다국어 정보를 담는 session, cookie 이름
	static final String sessionName = "SESSION_NAME";

	// locale id -> 그 id 로 읽히는 이름 목록
	static final Map localeList = new HashMap() {
		{
LOCALE_LIST
		}
	};

	// 적용 순서 (SESSION, DEFAULT, LOCALE, 그 밖의 것은 cookie)
	static final List orderList = new ArrayList() {
		{
ORDER_LIST
		}
	};

	/**
	 * 이름 목록에 which 가 있는 첫 locale id, 없으면 null (LocaleSet 처럼 id 자신도 이름이다).
	 */
	static String getMainLocale(String which) {
		Iterator it = localeList.keySet().iterator();
		while (it.hasNext()) {
			String id = (String) it.next();
			if (id.equals(which) || ((List) localeList.get(id)).contains(which)) {
				return id;
			}
		}
		return null;
	}

	/**
	 * "uri:lang" 형식의 cookie 값; uri 는 Referer 에서 context path 를 뺀 페이지 경로.
	 * Without a Referer no page is named, so the cookie gives no language.
	 */
	static String getCookieLanguage(HttpServletRequest request) {
		String currentUri = request.getHeader("Referer");
		Cookie[] cookies = request.getCookies();
		if (currentUri == null || cookies == null) {
			return null;
		}
		String contextPath = request.getContextPath();
		// root context ("" 또는 "/") 이면 host 다음의 "/" 부터가 경로다
		if (currentUri.indexOf("http://") > -1 && contextPath.length() <= 1) {
			currentUri = currentUri.substring(currentUri.indexOf("/", "http://".length()));
		} else {
			currentUri = currentUri.substring(currentUri.indexOf(contextPath) + contextPath.length());
		}
		currentUri = currentUri.replaceAll("[/]+", "/");

		for (int i = 0; i < cookies.length; i++) {
			if (sessionName.equals(cookies[i].getName())) {
				String[] cookieVal = URLDecoder.decode(cookies[i].getValue()).split("[:]");
				if (currentUri.equals(cookieVal[0])) {
					return cookieVal[1];
				}
			}
		}
		return null;
	}

	static String getLanguage(HttpServletRequest request) {
		String applied = null;

		String localeLang = request.getLocale().getLanguage();
		String cookieLang = getCookieLanguage(request);
		String sessionLang = null;
		HttpSession session = request.getSession(false);
		if (session != null) {
			sessionLang = (String) session.getAttribute(sessionName);
			if (sessionLang != null) {
				sessionLang = getMainLocale(sessionLang);
			}
		}

		// 설정 순서대로 처음 값이 있는 것을 쓴다
		for (int i = 0; i < orderList.size() && applied == null; i++) {
			String ent = (String) orderList.get(i);
			if ("SESSION".equals(ent) && sessionLang != null) {
				applied = sessionLang;
			} else if ("DEFAULT".equals(ent) && defaultLocale != null) {
				applied = defaultLocale;
			} else if ("LOCALE".equals(ent) && localeLang != null) {
				applied = localeLang;
			} else {
				applied = cookieLang;
			}
		}

		// locale id 가 아니면 그것을 이름으로 가진 id 로 바꾼다 (null 일 수 있다)
		if (applied != null && !localeList.containsKey(applied)) {
			applied = getMainLocale(applied);
		}
		return applied;
	}
%><%
	String tortaDorLocale = useMultilingual ? getLanguage(request) : null;
	if (tortaDorLocale != null) {
		out.print(tortaDorLocale);
	}
%>
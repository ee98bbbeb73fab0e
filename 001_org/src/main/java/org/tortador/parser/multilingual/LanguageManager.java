/*
 * Static, process-wide entry point for multilingual support. init builds a ConfigData from the two
 * directories and lets it create the MessageData store; most other methods then read these two
 * shared static fields, so init must run before them. Pollers call reloadCheck and then reload,
 * which rebuilds the config when it changed and either reloads the current store or replaces it
 * when the repository type differs. getLanguage picks a request's language from the session, the
 * default setting, the browser locale or a cookie, in the configured order, and maps the result to
 * a LocaleSet id through getMainLocale.
 */
package org.tortador.parser.multilingual;

import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.tortador.log.TortadorLoggerManager;
import org.tortador.parser.RequestInfo;

public class LanguageManager {

    /**
     * Directories given to the first init; reload builds each fresh ConfigData from the same two
     * paths.
     */
    private static String configDir;
    private static String outputDir;
    /**
     * True only while reload runs, so reloadCheck reports no change during a reload.
     */
    private static boolean isReloading;
    /**
     * Makes init take effect once; later calls with other directories are ignored.
     */
    private static boolean initialized = false;

    /**
     * Shared by all requests; reload replaces the config, and the store too when the repository
     * type changes.
     */
    private static ConfigData configData;
    private static MessageData messageData;

    /**
     * The static fields are set only after loading finishes, so if loading throws, the manager
     * stays uninitialised and a later init call starts over.
     */
    public static void init(String configDir, String outputDir) {
        if (!initialized) {
            LanguageManager.configDir = configDir;
            LanguageManager.outputDir = outputDir;

            ConfigData configData = new ConfigData(configDir, outputDir);
            MessageData messageData = configData.createMessageData();

            TortadorLoggerManager.getLogger().info("tortaDor MultilingualManager has been initialized."
                    + " Using Multilingual " + configData.isUseMultilingual());

            if (configData.isUseMultilingual()) {
                messageData.init(configData);
            }

            LanguageManager.configData = configData;
            LanguageManager.messageData = messageData;
            LanguageManager.initialized = true;
        }

    }

    public static boolean isStaticMode() {
        return configData.isStaticMode();
    }

    /**
     * Returns true when either the config or the message store reports a change, and false while
     * reloading or when multilingual is off.
     */
    public static boolean reloadCheck() {
        if (isReloading) {
            return false;
        } else {
            if (isUseMultilingual()) {
                // Both checks run before being combined, so each store's check is called on every
                // poll, even when the config already reported a change.
                boolean c1 = configData.reloadCheck();
                boolean c2 = messageData.reloadCheck();
                return c1 || c2;
            } else {
                return false;
            }
        }
    }

    /**
     * Sets isReloading first so that concurrent reloadCheck calls answer false while the data is
     * swapped.
     */
    public static void reload() throws Exception {
        isReloading = true;

        if (configData.reloadCheck()) {
            TortadorLoggerManager.getLogger().info("Reload multilingual config data");

            ConfigData newConfigData = new ConfigData(configDir, outputDir);
            String newType = newConfigData.getRepository().getType();
            // Same repository type: the existing store takes the new config and reloads in place.
            if (newType.equals(configData.getRepository().getType())) {
                messageData.setConfigData(newConfigData);
                messageData.reload();
                // Set after messageData.reload returns, so a failing reload keeps the old config
                // object.
                configData = newConfigData;

            } else {
                MessageData newMessageData = null;
                // The store is chosen by type name: "RDB" gets the database store and any other
                // type the default one. It is initialised against the new config before both
                // fields are swapped.
                if ("RDB".equals(newType)) {
                    newMessageData = new RDBMessageData();
                } else {
                    newMessageData = new DefaultMessageData();
                }
                newMessageData.init(newConfigData);
                configData = newConfigData;
                messageData = newMessageData;
            }
        } else {
            // The config is unchanged, so only the messages are refreshed from the current
            // repository.
            messageData.reload();
        }

        TortadorLoggerManager.getLogger().info("Reload multilingual message data");

        isReloading = false;
    }

    /**
     * Returns the newer of the two stamps; for example, config 1000 and messages 1500 give 1500.
     */
    public static long getLastModified() {
        long l1 = configData.getLastModifiedTime();
        long l2 = messageData.getLastModifiedTime();

        return l1 > l2 ? l1 : l2;
    }

    public static boolean isUseMultilingual() {
        return configData.isUseMultilingual();
    }

    public static UiMessage getUiMessage(String lang) {
        return messageData.getUiMessage(lang);
    }

    public static String getLanguage(HttpServletRequest req) {

        String applied = null;

        /*
         * the language can come from the session, the default setting,
         * the browser locale or a cookie, tried in the configured order
         */
        String localeLang = req.getLocale().getLanguage();
        String cookieLang = getCookieLanguage(req);
        String sessionLang = getSessionLanguage(req);
        String defaultLang = configData.getDefaultLocale();

        StringBuffer sbuf = null;
        List applyList = configData.getApplyOrder();
        // The loop stops at the first entry that yields a non-null value. Any entry that is not a
        // matched SESSION, DEFAULT or LOCALE with a value takes the cookie language. So with order
        // [SESSION, LOCALE], no session value and a cookie "ko", the result is ko even before the
        // browser locale is tried.
        for (int i = 0; i < applyList.size() && applied == null; i++) {
            String ent = (String) applyList.get(i);
            if ("SESSION".equals(ent) && sessionLang != null) {
                applied = sessionLang;
            } else if ("DEFAULT".equals(ent) && defaultLang != null) {
                applied = defaultLang;
            } else if ("LOCALE".equals(ent) && localeLang != null) {
                applied = localeLang;
            } else {
                applied = cookieLang;
            }
        }

        // A language that is not a locale-list key is mapped to the id of the LocaleSet that lists
        // it. For example, en_US becomes en when set en lists en_US. The result is null when no
        // set lists it.
        if (applied != null) {
            if (!configData.getLocaleList().containsKey(applied)) {
                applied = getMainLocale(applied);
            }
        }

        {
            // Logs, at debug level, each source's value in apply order followed by the chosen
            // language.
            sbuf = new StringBuffer();
            sbuf.append("tortaDor LanguageManager Info\n");

            for (int i = 0; i < applyList.size(); i++) {
                String ent = (String) applyList.get(i);
                if ("SESSION".equals(ent)) {
                    sbuf.append("Session : ").append(sessionLang).append("\n");
                } else if ("DEFAULT".equals(ent)) {
                    sbuf.append("Default : ").append(defaultLang).append("\n");
                } else if ("LOCALE".equals(ent)) {
                    sbuf.append("Browser : ").append(localeLang).append("\n");
                } else {
                    sbuf.append("Cookie : ").append(cookieLang).append("\n");
                }
            }

            sbuf.append("return following language : ").append(applied).append("\n");
            TortadorLoggerManager.getLogger().debug(sbuf.toString());
        }

        return applied;
    }

    public static String getSessionName() {
        return configData.getSessionName();
    }

    public static Iterator getAvailableLocale() {
        return configData.getLocaleList().keySet().iterator();
    }

    /**
     * Returns the id of the first LocaleSet whose names contain the given name, or null when none
     * does.
     */
    public static String getMainLocale(String which) {
        LocaleSet set = null;
        String ret = null;

        Iterator itr = configData.getLocaleList().values().iterator();
        while (itr.hasNext()) {
            set = (LocaleSet) itr.next();
            ret = set.getLocaleId(which);
            if (ret != null) {
                break;
            }
        }
        return ret;
    }

    /**
     * Keeps one LangKeyMap per request: it is created on first use and stored in the request's
     * shared data, so later calls in the same request get the same object.
     */
    public static LangKeyMap getCurrentLangKeyMap(RequestInfo reqinfo) {
        String key = "currentLangKeyMap";
        LangKeyMap langKeyMap = (LangKeyMap) reqinfo.getReqSharedData(key);
        if (langKeyMap == null) {
            langKeyMap = new LangKeyMap();
            //set request data
            reqinfo.getReqSharedDataMap().put(key, langKeyMap);
        }
        return langKeyMap;
    }

    /**
     * Looks only at cookies named like the session attribute. The language is taken from a cookie
     * only when the page part of its value matches the current processor map uri.
     */
    private static String getCookieLanguage(HttpServletRequest request) {
        String currentUri = getProcessorMapUri(request);

        Cookie cookies[] = request.getCookies();
        try {
            if (cookies != null) {
                Cookie cookie = null;
                String cookieVal[];
                for (int i = 0; i < cookies.length; i++) {
                    cookie = cookies[i];
                    if (configData.getSessionName().equals(cookie.getName())) {
                        // The value is URL-decoded and split on ':' into a uri and a language. A
                        // value with no ':' has no second part, and that failure, like any other
                        // here, surfaces as MultilingualException.
                        cookieVal = URLDecoder.decode(cookie.getValue()).split("[:]");
                        // For example, value "/app/list.xrf:ko" with current uri "/app/list.xrf"
                        // returns ko.
                        if (cookieVal != null && currentUri.equals(cookieVal[0])) {
                            return cookieVal[1];
                        }
                    }
                }
            }
            return null;
        } catch (Exception e) {
            throw new MultilingualException(e);
        }
    }

    /**
     * For non-.xrf requests and the client-info request, the Referer header, when there is one, is
     * used instead of the request uri.
     */
    private static String getProcessorMapUri(HttpServletRequest request) {
        String currentUri = request.getRequestURI();
        String contextPath = request.getContextPath();

        if (request.getHeader("Referer") != null
                && (!currentUri.endsWith(".xrf") || currentUri.indexOf("tortador.client.info.xrf") > 0)) {
            currentUri = request.getHeader("Referer");
        }
        // convert to relative path
        // context path can exist in the middle.(http://host/contextpath/..)

        // the root context is "" (older containers gave "/"): the path starts after the host
        if (currentUri.indexOf("://") > -1 && contextPath.length() <= 1) {
            currentUri = currentUri.substring(currentUri.indexOf("/", currentUri.indexOf("://") + "://".length()));
        } else {
            currentUri = currentUri.substring(currentUri.indexOf(contextPath) + contextPath.length());
        }
        currentUri = currentUri.replaceAll("[/]+", "/");
        return currentUri;
    }

    /**
     * Uses getSession(false), so no session is created. The attribute shares its name with the
     * language cookie, and its value is mapped to a LocaleSet id, which may turn it into null.
     */
    private static String getSessionLanguage(HttpServletRequest req) {
        HttpSession session = req.getSession(false);
        String sessionLang = null;

        if (session != null) {
            sessionLang = (String) session.getAttribute(configData.getSessionName());
            if (sessionLang != null) {
                sessionLang = getMainLocale(sessionLang);
            }
        }
        return sessionLang;
    }
}

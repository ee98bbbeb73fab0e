/*
 * Collects the fixed strings shared by the multilingual code. These are the element and attribute
 * names ConfigData reads from the config XML, and the config and data file names. Also here are
 * defaults for the reload term and the locale, the message parameter prefix, the names of the
 * generated script files and the XML wrapper strings.
 */
package org.tortador.parser.multilingual;

public class ConstOfMultilingual {

    public static final String CONFIG_FILE_NAME = "multilingual_config.xml";

    public static final String USE_MULTILINGUAL = "use-multilingual";
    public static final String RELOAD_CHECK_TERM = "reloadCheckPerSec";
    /**
     * Given in seconds; ConfigData multiplies it by 1000, giving a 10000 ms check term.
     */
    public static final String RELOAD_CHECK_TERM_DEFAULT = "10";

    public static final String LOCALE_LIST = "locale-list";
    public static final String DEFAULT_LOCALE = "defaultLocale";
    /**
     * Built once, when the class loads, from the JVM's user.language and user.country properties,
     * for example "en_US"; if either property is absent, "ko" or "KR" fills its place.
     */
    public static final String DEFAULT_LOCALE_VALUE = (new StringBuffer())
            .append(System.getProperty("user.language","ko")).append("_").append(System.getProperty("user.country", "KR")).toString();
    public static final String LOCALE = "locale";
    public static final String USE_LOCALE = "use";
    public static final String LOCALE_ID = "name";

    public static final String APPLY_ORDER_LIST = "apply-order-list";
    public static final String ORDER = "order";
    public static final String USE_APPLY_ORDER = "use";
    /**
     * Apply-order values are upper-cased before use, so these constants must stay upper case to
     * match.
     */
    public static final String ORDER_SESSION = "SESSION";
    public static final String ORDER_LOCALE = "LOCALE";
    public static final String ORDER_DEFAULT = "DEFAULT";
    public static final String ORDER_PARAMETER_COOKIE = "PARAMETER";

    public static final String SESSION_NAME ="session-name";
    public static final String MULTILINGUAL_TYPE = "multilingual-type";
    /**
     * Compared ignoring case in ConfigData.
     */
    public static final String TYPE_STATIC = "STATIC";

    public static final String REPOSITORY = "repository";
    public static final String REPOSITORY_TYPE = "type";
    public static final String REPOSITORY_DEFAULT = "DEFAULT";
    /**
     * Compared against the upper-cased repository type attribute, so it must stay upper case.
     */
    public static final String REPOSITORY_RDB = "RDB";
    public static final String JNDI_NAME = "jndiName";
    public static final String CLASSNAME = "className";
    public static final String URL = "url";
    public static final String USER = "user";
    public static final String PASSWORD = "password";

    public static final String VOCABULARY_QUERY = "vocabulary-query";
    public static final String MESSAGE_QUERY = "message-query";

    public static final String KEYFIELD = "keyFieldName";
    public static final String VALUEFIELD ="valueFieldName";
    public static final String LOCALEFIELD = "localeFieldName";
    public static final String FORMATFIELD = "formatFieldName";

    public static final String DATA_FILE_NAME = "multilingual_data.xml";
    public static final char MESSAGE_FORMAT_PREFIX = '@';
    public static final String UI_MESSAGE ="ui-messages";
    public static final String SCRIPT_MESSAGE = "script-messages";
    public static final String LANGUAGE = "language";
    public static final String LANGUAGE_ID = "id";
    public static final String MESSAGE ="message";
    public static final String MESSAGE_KEY = "key";
    public static final String USE_FORMAT = "format";

	/**
	 * Script files are named from this value, an underscore and the locale, for example
	 * tortaDorMultilingual_en_US.js. Each file is first written under a _temp_ variant of the name
	 * and then moved into place.
	 */
	public static final String SCRIPTMESSAGE_FILE_NAME = "tortaDorMultilingual";
	public static final String SCRIPTMESSAGE_ENCODING = "utf-8";

    /**
     * Written without the leading table root: INSTANCE_ROOT_CLOSE_NODE closes the tags of the open
     * node in reverse order.
     */
    public static final String OUTPUT_FILE_PATH = "/tortaDor/resource/multilingual/";

    public static final String UI_KEY_PREFIX = "UI.";
    public static final String MESSAGE_KEY_PREFIX = "NLS.";

    public static final String LANGUAGE_KEY_IN_XRF = "langKey";
    public static final String TITLE_LANGUAGE_KEY_IN_XRF = "titleLangKey";
    
    public static final String INSTANCE_ID_SUFFIX = "_Multilingual";
    public static final String CURRENT_LANGUAGE_KEY_MAP = "currentLangKeyMap";
    public static final String INSTANCE_ROOT_PATH = "/root/tortaDorLang/multilingual/";
    /**
     * This opening string and the closing string below must stay mirror images, with the three
     * tags closed in reverse order. INSTANCE_ROOT_PATH names the same three levels as a path.
     */
    public static final String INSTANCE_ROOT_OPEN_NODE = "<root><tortaDorLang><multilingual>";
    public static final String INSTANCE_ROOT_CLOSE_NODE = "</multilingual></tortaDorLang></root>";
}

/*
 * Database repository settings and the loading of messages from them. getUiData and getMessageData
 * run the vocabulary and message queries through processQuery, which opens a connection, executes
 * the configured SQL and hands the rows to a result-set reader. Rows are grouped by locale, mapped
 * to a LocaleSet id where one lists them. UI rows become UiMessage entries under "UI."-prefixed
 * keys, and message rows become script fragments under "NLS."-prefixed keys. The result set,
 * statement and connection are released in finally whether the query succeeds or fails.
 */
package org.tortador.parser.multilingual;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.tortador.log.TortadorLoggerManager;
import org.tortador.transaction.TortadorTxManagerFactory;
import org.tortador.util.Collector;

public class RDBRepositoryInfo implements RepositoryInfo {

    /**
     * Selects which MsgQuery processQuery runs; any value other than MSG_QUERY uses vocQuery.
     */
    private static int MSG_QUERY = 1;
    private static int VOC_QUERY = 2;

    private String jndiName;
    private String className;
    private String url;
    private String user;
    private String password;
    private MsgQuery msgQuery;
    private MsgQuery vocQuery;

    /**
     * LanguageManager.reload compares this name, and "RDB" selects RDBMessageData when the
     * repository type changes.
     */
    public String getType() {
        return "RDB";
    }

    public void setJndiName(String jndiName) {
        this.jndiName = jndiName;
    }

    public void setMsgQuery(MsgQuery msgQuery) {
        this.msgQuery = msgQuery;
    }

    public void setVocQuery(MsgQuery vocQuery) {
        this.vocQuery = vocQuery;
    }

    public MessageData createMessageData() {
        return new RDBMessageData();
    }

    public Map getUiData(Map localeList) {
        return processQuery(VOC_QUERY, localeList);
    }

    public Map getMessageData(Map localeList) {
        return processQuery(MSG_QUERY, localeList);
    }

    private Map processQuery(int queryType, Map localeList) {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String sql = null;

        if (MSG_QUERY == queryType) {
            sql = msgQuery.getQuery();
        } else {
            sql = vocQuery.getQuery();
        }

        try {
            conn = getConnection();
            TortadorLoggerManager.getLogger().info(new StringBuffer().append(
                    "get multilingual data\n").append(sql).append("\n").toString());

            pstmt = conn.prepareStatement(sql);
            rs = pstmt.executeQuery();

            if (MSG_QUERY == queryType) {
                return processMsgResultSet(rs, localeList);
            } else {
                return processVocResultSet(rs, localeList);
            }

        } catch (Exception e) {
            // Every failure is logged and rethrown unchecked.
            TortadorLoggerManager.getLogger().error(e);
            throw new MultilingualException(e);
        } finally {
            Collector.release(rs);
            Collector.release(pstmt);
            Collector.release(conn);
        }
    }

    /**
     * A non-empty jndiName is tried first. When that yields no connection, the driver class is
     * loaded by className and a connection is opened from url, user and password, each trimmed.
     */
    private Connection getConnection() throws Exception {
        Connection conn = null;

        if (jndiName != null && jndiName.length() > 0) {
            conn = TortadorTxManagerFactory.getConnection(jndiName);
        }

        if (conn == null) {
            Class.forName(className);
            conn = DriverManager.getConnection(url.trim(), user.trim(), password.trim());
        }

        return conn;
    }

    /**
     * Builds maps from locale id to NLS.key to script. For example, a row with locale ko_KR, key
     * hello, value Hi and format N, with a set ko that lists ko_KR, gives result[ko][NLS.hello] =
     * = "Hi"; A later row with the same locale and key replaces the earlier one.
     */
    private Map processMsgResultSet(ResultSet rs, Map localeList) throws Exception {
        Map langToScriptMap = new HashMap();

        String keyFieldName = msgQuery.getKeyFieldName();
        String valueFieldName = msgQuery.getValueFieldName();
        String localeFieldName = msgQuery.getLocaleFieldName();
        String formatFieldName = msgQuery.getFormatFieldName();

        // Without a format column every value is plain; with one, only a value of Y, in any case,
        // is passed to parseFormMessage.
        boolean doFormat = false;
        if (formatFieldName != null && formatFieldName.length() > 0) {
            doFormat = true;
        }

        String localeStr = null;
        String key = null;
        String value = null;
        String script = null;
        Map scriptMap = null;

        while (rs.next()) {
            localeStr = getMainLocae(rs.getString(localeFieldName), localeList);
            // Values are escaped before formatting, so both parseFormMessage and the plain form
            // receive escaped text.
            value = AbstMessageData.escapeSpecialMessageChar(rs.getString(valueFieldName));
            scriptMap = (Map) langToScriptMap.get(localeStr);
            if (scriptMap == null) {
                scriptMap = new HashMap();
                langToScriptMap.put(localeStr, scriptMap);
            }

            if (doFormat) {
                String rsVal = rs.getString(formatFieldName);
                if ("Y".equalsIgnoreCase(rsVal)) {
                    script = AbstMessageData.parseFormMessage(value);
                } else {
                    script = new StringBuffer().append(" = \"").append(value).append("\";").toString();
                }
            } else {
                script = new StringBuffer().append(" = \"").append(value).append("\";").toString();
            }

            key = rs.getString(keyFieldName);
            scriptMap.put(new StringBuffer().append("NLS.").append(key).toString(), script);
        }

        return langToScriptMap;
    }

    /**
     * Groups UI rows in the same way: each locale id gets one UiMessage, and each key is stored as
     * UI.key with an escaped value, so a repeated key keeps the last row.
     */
    private Map processVocResultSet(ResultSet rs, Map localeList) throws Exception {
        Map langToUIMap = new HashMap();

        String keyFieldName = vocQuery.getKeyFieldName();
        String valueFieldName = vocQuery.getValueFieldName();
        String localeFieldName = vocQuery.getLocaleFieldName();

        String localeStr = null;
        String key = null;
        String value = null;
        UiMessage msg = null;

        while (rs.next()) {
            localeStr = getMainLocae(rs.getString(localeFieldName), localeList);
            msg = (UiMessage) langToUIMap.get(localeStr);
            if (msg == null) {
                msg = new UiMessage(localeStr);
                langToUIMap.put(localeStr, msg);
            }

            key = rs.getString(keyFieldName);
            key = new StringBuffer().append("UI.").append(key).toString();
            value = rs.getString(valueFieldName);
            value = AbstMessageData.escapeSpecialUIChar(value);
            msg.addMessage(key, value);
        }

        return langToUIMap;
    }

    /**
     * Returns the id of the first LocaleSet listing the name, or else the name unchanged, so rows
     * in unlisted locales still form their own group, unlike LanguageManager.getMainLocale, which
     * returns null.
     */
    private String getMainLocae(String locale, Map localeList) {
        Iterator itr = localeList.values().iterator();
        while (itr.hasNext()) {
            LocaleSet set = (LocaleSet) itr.next();
            if (set.getLocaleId(locale) != null) {
                return set.getLocaleId(locale);
            }
        }
        return locale;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}

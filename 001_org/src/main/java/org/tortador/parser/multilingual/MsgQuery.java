/*
 * Holds one SQL query and the result column names that RDBRepositoryInfo reads for the key, the
 * value, the locale and, for script messages, a format flag.
 */
package org.tortador.parser.multilingual;

public class MsgQuery {

    private String query;
    private String keyFieldName;
    private String valueFieldName;
    private String localeFieldName;
    private String formatFieldName;

    public MsgQuery() {
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getKeyFieldName() {
        return keyFieldName;
    }

    public void setKeyFieldName(String keyFieldName) {
        this.keyFieldName = keyFieldName;
    }

    public String getValueFieldName() {
        return valueFieldName;
    }

    public void setValueFieldName(String valueFieldName) {
        this.valueFieldName = valueFieldName;
    }

    public String getLocaleFieldName() {
        return localeFieldName;
    }

    public void setLocaleFieldName(String localeFieldName) {
        this.localeFieldName = localeFieldName;
    }

    public String getFormatFieldName() {
        return formatFieldName;
    }

    /**
     * A null or empty name is ignored and any earlier name is kept; RDBRepositoryInfo formats
     * values only when this field is non-empty.
     */
    public void setFormatFieldName(String formatFieldName) {
        if (formatFieldName != null && formatFieldName.length() > 0) {
            this.formatFieldName = formatFieldName;

        }
    }
}

/*
 * Holds one language's UI messages keyed by message key; addMessage replaces any earlier text for
 * a key, and getMessage returns null for an unknown key.
 */
package org.tortador.parser.multilingual;

import java.util.HashMap;
import java.util.Map;

public class UiMessage {

    private String language;
    private Map map;

    public UiMessage(String lang) {
        this.language = lang;
        map = new HashMap();
    }

    public void addMessage(String key, String message) {
        this.map.put(key, message);
    }

    public String getMessage(String key) {
        return (String) map.get(key);
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}

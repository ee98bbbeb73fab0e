/*
 * SAX handler that turns a messages XML document into two maps keyed by language: UiMessage
 * objects from ui-messages sections and key-to-script-fragment maps from script-messages sections.
 * startElement records which section is open, starts a new per-language container when a language
 * element's id is in availableLanguage, and begins a message by its key. characters fills the
 * entry, and endElement clears that state again. Each element name is compared both as localName
 * and as rawName, so the handler works whether or not the parser is namespace-aware.
 */
package org.tortador.parser.multilingual;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MultilingualDataSAXHandler extends DefaultHandler {

    /**
     * Section markers for currentType; NONE (0) is also the field's initial value.
     */
    private static short NONE = 0;
    private static short UIMESSAGE = 1;
    private static short SCRIPTMESSAGE = 2;

    private Map uiData;
    private Map scriptData;

    private UiMessage currentUiData;
    private Map currentScriptMap;

    private String currentData;
    private String currentKey;
    private StringBuffer currentText = new StringBuffer();
    private short currentType;
    private boolean inLanguage;
    private boolean isFormatted;

    /**
     * Keys are the accepted language ids; a language absent here is skipped together with all its
     * messages.
     */
    private Map availableLanguage;

    public MultilingualDataSAXHandler(Map availableLanguage) {
        uiData = new HashMap();
        scriptData = new HashMap();
        this.availableLanguage = availableLanguage;
    }

    public Map getUiData() {
        return uiData;
    }

    public Map getScriptData() {
        return scriptData;
    }

    public void startElement(String namespaceURI, String localName, String rawName, Attributes atts) throws SAXException {
        if ("ui-messages".equals(localName) || "ui-messages".equals(rawName)) {
            currentType = UIMESSAGE;

        } else if ("script-messages".equals(localName) || "script-messages".equals(rawName)) {
            currentType = SCRIPTMESSAGE;

        } else if ("language".equals(localName) || "language".equals(rawName)) {
            String lang = atts.getValue("id");
            // A repeated language id within a section replaces the earlier container, and the
            // messages collected in it are dropped.
            if (availableLanguage.containsKey(lang)) {
                inLanguage = true;

                if (currentType == UIMESSAGE) {
                    currentUiData = new UiMessage(lang);
                    uiData.put(lang, currentUiData);
                } else if (currentType == SCRIPTMESSAGE) {
                    currentScriptMap = new HashMap();
                    scriptData.put(lang, currentScriptMap);
                }
            } else {
                inLanguage = false;
            }

        } else if ("message".equals(localName) || "message".equals(rawName)) {
            currentKey = atts.getValue("key");
            currentText.setLength(0);
            // Boolean.valueOf treats only "true", in any case, as true, so a missing attribute
            // means a plain message.
            isFormatted = Boolean.valueOf(atts.getValue("format")).booleanValue();
        }
    }

    /**
     * The parser may hand a message's text over in several chunks (around an entity reference);
     * each chunk is added to the text so far and the entry for the key is rewritten from it.
     */
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (inLanguage) {
            if (currentKey != null) {
                String data = currentText.append(ch, start, length).toString();
                if (currentType == UIMESSAGE) {
                    data = AbstMessageData.escapeSpecialUIChar(data);
                    currentUiData.addMessage(currentKey, data);

                } else {
                    data = AbstMessageData.escapeSpecialMessageChar(data);
                    if (isFormatted) {
                        currentData = AbstMessageData.parseFormMessage(data);
                    } else {
                        // A plain script message becomes an assignment tail; for example, the text
                        // Hello gives  = "Hello";
                        currentData = new StringBuffer().append(" = \"").append(data).append("\";").toString();
                    }
                    currentScriptMap.put(currentKey, currentData);
                }
            }
        }
    }

    public void endElement(String namespaceURI, String localName, String rawName) throws SAXException {
        if ("ui-messages".equals(localName) || "ui-messages".equals(rawName)) {
            currentType = NONE;

        } else if ("script-messages".equals(localName) || "script-messages".equals(rawName)) {
            currentType = NONE;

        } else if ("language".equals(localName) || "language".equals(rawName)) {
            inLanguage = false;
            currentScriptMap = null;

        } else if ("message".equals(localName) || "message".equals(rawName)) {
            // Clearing the key means that text between messages, such as indentation, is ignored
            // by characters.
            currentKey = null;
            isFormatted = false;
        }
    }
}

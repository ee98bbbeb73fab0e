/*
 * Contract for a message store that LanguageManager initialises, polls, reloads and asks for one
 * language's UI messages.
 */
package org.tortador.parser.multilingual;

public interface MessageData {

    public void init(ConfigData configData);

    public void setConfigData(ConfigData configData);

    public void reload() throws Exception;

    public long getLastModifiedTime();

    public boolean reloadCheck();

    public UiMessage getUiMessage(String lang);
}

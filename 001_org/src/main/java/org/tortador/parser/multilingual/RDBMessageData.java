/*
 * Database-backed message store. init keeps the config and loads at once. reload asks the
 * repository for the UI data and the script messages, passes the script messages to
 * makeScriptMessageFiles, and stamps lastModifiedTime with the load time.
 */
package org.tortador.parser.multilingual;

import java.util.Map;

import org.tortador.log.TortadorLoggerManager;

public class RDBMessageData extends AbstMessageData {

    public void init(ConfigData configData) {
        this.configData = configData;
        reload();
    }

    public void reload() {
        try {
            RDBRepositoryInfo repository = (RDBRepositoryInfo) configData.getRepository();
            this.uiMessageMap = repository.getUiData(configData.getLocaleList());
            Map map = repository.getMessageData(configData.getLocaleList());
            makeScriptMessageFiles(map);
            this.lastModifiedTime = System.currentTimeMillis();

            StringBuffer sbuf = new StringBuffer();
            sbuf.append("tortaDor Multilingual Data reloaded\n");
            sbuf.append(uiMessageMap.size()).append(" UI Message Loaded\n");
            sbuf.append(map.size()).append(" Script Message Loaded\n");
            TortadorLoggerManager.getLogger().debug(sbuf.toString());

        } catch (Exception e) {
            throw new MultilingualException(e);
        }
    }

    /**
     * Always false, so for this store only a config change makes LanguageManager.reloadCheck
     * report a change.
     */
    public boolean reloadCheck() {
        return false;
    }
}

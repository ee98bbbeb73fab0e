/*
 * Loads UI and script messages from the data XML file in the config directory. The handler gets
 * the configured locale map, the UI messages are kept per locale, and one JavaScript file is
 * written for each locale of script messages. init must run before reloadCheck, since both read
 * configData.
 */
package org.tortador.parser.multilingual;

import java.io.File;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.tortador.log.TortadorLoggerManager;

public class DefaultMessageData extends AbstMessageData {
    private long lastReloadTime;

    public DefaultMessageData() {
    }

    public void init(ConfigData config){
        configData = config;
        // reload throws MultilingualException on any failure, so a bad data file makes init fail.
        reload();
    }

    public void reload() {
        File dataFile = new File(configData.getConfigDir(),ConstOfMultilingual.DATA_FILE_NAME);
        try{
        	SAXParserFactory spf = SAXParserFactory.newInstance();
        	spf.setNamespaceAware(false);
        	// no external entities in the data file
        	spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        	spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        	SAXParser saxParser = spf.newSAXParser();
                        
        	MultilingualDataSAXHandler handler = new MultilingualDataSAXHandler(configData.getLocaleList());
        	saxParser.parse(dataFile, handler);
        	// The UI map is replaced before the script files are written, so if writing fails, the
        	// new UI messages stay in place while the timestamps keep their old values.
        	uiMessageMap = handler.getUiData();
        	makeScriptMessageFiles(handler.getScriptData());
        	lastModifiedTime = dataFile.lastModified();
        	lastReloadTime = System.currentTimeMillis();
                        
        	StringBuffer logMsg = new StringBuffer();
        	logMsg.append("tortaDor Multilingual Data reloaded\n");
        	logMsg.append(uiMessageMap.size());
        	logMsg.append(" UI Message Loaded\n");
        	logMsg.append(handler.getScriptData().size());
        	logMsg.append(" Script Message Loaded\n");
        	TortadorLoggerManager.getLogger().debug(logMsg.toString());
        }catch (Exception e) {
        	throw new MultilingualException(e); 
        }
    }

    /**
     * When the term has elapsed, the timer restarts before the file is compared, so the file is
     * checked at most once per term. A true result repeats each term until reload records the
     * newer modification time.
     */
    public boolean reloadCheck() {
        if(System.currentTimeMillis() - lastReloadTime > configData.getReloadCheckTerm()){
            File dataFile = new File(configData.getConfigDir(), ConstOfMultilingual.DATA_FILE_NAME);

            lastReloadTime = System.currentTimeMillis();

            if(dataFile.lastModified() > lastModifiedTime){
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}

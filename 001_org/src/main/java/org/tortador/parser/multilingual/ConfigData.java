/*
 * Loads the multilingual settings from the XML config file in the config directory as soon as a
 * ConfigData is constructed, and keeps them for the rest of the module to read. init parses the
 * file once and then calls the parseX methods in a fixed order. The parseX methods fill the locale
 * map, the apply order, the session name, the static flag and the repository description.
 * reloadCheck later compares the file's modification time with the one recorded at load time.
 * createMessageData hands message loading to whichever RepositoryInfo parseRepository picked.
 */
package org.tortador.parser.multilingual;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.tortador.util.XMLUtil;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ConfigData {
  private String configDir;
  private String outputDir;
  private Map localeList = new HashMap();
  private List orderList = new ArrayList();
  private long lastReloadTime;
  private long reloadCheckTerm;
  private long lastModifiedTime;
  private boolean useMultilingual;
  private String defaultLocale;
  private String sessionName;
  private boolean staticMode;
  private RepositoryInfo repository;

  /**
   * Parsing runs inside the constructor, so an unreadable or malformed config makes construction
   * itself throw MultilingualException.
   */
  public ConfigData(String configDir, String outputDir) {
    this.configDir = configDir;
    this.outputDir = outputDir;
    init();
  }

  private void init() {
    File configFile = new File(configDir, ConstOfMultilingual.CONFIG_FILE_NAME);
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // no external entities in the config file
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setExpandEntityReferences(false);
      DocumentBuilder db = factory.newDocumentBuilder();
      // Each parseX call below assumes its element exists; a missing one surfaces as an exception
      // and aborts the whole load, except the repository element, which is optional.
      Element root = db.parse(configFile).getDocumentElement();
      parseUseMultilingual(root);
      parseLocaleList(root);
      parseApplyOrder(root);
      parseSessionName(root);
      parseMultilingualType(root);
      parseRepository(root);
    } catch (Exception e) {
      e.printStackTrace();
      throw new MultilingualException(e);
    }
      
    // The timestamps are recorded only after a full successful parse, so reloadCheck measures from
    // the last good load.
    this.lastModifiedTime = configFile.lastModified();
    this.lastReloadTime = System.currentTimeMillis();
  }

  private void parseUseMultilingual(Element root) throws Exception {
    Element tempElm = XMLUtil.getFirstChildNodeByName(root,
        ConstOfMultilingual.USE_MULTILINGUAL);
    // DOM getAttribute returns an empty string for an absent attribute, which setReloadCheckTerm
    // treats as unset.
    setReloadCheckTerm(tempElm.getAttribute(ConstOfMultilingual.RELOAD_CHECK_TERM));
    // Boolean.valueOf yields true only for "true" in any letter case; any other text, or none,
    // disables the feature.
    useMultilingual = Boolean.valueOf(XMLUtil.getNodeValue(tempElm))
        .booleanValue();
  }

  /**
   * Converts a term given in seconds to milliseconds: "30" gives 30000. A blank or non-numeric
   * value falls back to the default of 10 seconds, which is 10000 ms.
   */
  private void setReloadCheckTerm(String value) {
    try {
      if (value == null || value.trim().length() <= 0) {
        reloadCheckTerm = Long
            .valueOf(ConstOfMultilingual.RELOAD_CHECK_TERM_DEFAULT).longValue() * 1000;
      } else {
        reloadCheckTerm = Long.valueOf(value).longValue() * 1000;
      }
    } catch (Exception e) {
      reloadCheckTerm = Long
          .valueOf(ConstOfMultilingual.RELOAD_CHECK_TERM_DEFAULT).longValue() * 1000;
    }

  }

  private void parseLocaleList(Element root) throws Exception {
    Element localeListTag = XMLUtil.getFirstChildNodeByName(root,
        ConstOfMultilingual.LOCALE_LIST);
    String dLocale = localeListTag.getAttribute(ConstOfMultilingual.DEFAULT_LOCALE);
    // A missing or blank defaultLocale attribute falls back to a value built from the JVM's
    // language and country properties.
    if (dLocale == null || dLocale.trim().length() == 0) {
      dLocale = ConstOfMultilingual.DEFAULT_LOCALE_VALUE;
    }

    defaultLocale = dLocale;
    parseLocale(localeListTag);
  }

  private void parseLocale(Element localeListTag) throws Exception {
    // getElementsByTagName searches all descendants, not only direct children of the locale list.
    NodeList nList = localeListTag
        .getElementsByTagName(ConstOfMultilingual.LOCALE);
    Element tempElm = null;
    String useVal = null;
    String localeId = null;
    String names = null;
    for (int i = 0; i < nList.getLength(); ++i) {
      if (Node.ELEMENT_NODE == nList.item(i).getNodeType()) {
        tempElm = (Element) nList.item(i);
        useVal = tempElm.getAttribute(ConstOfMultilingual.USE_LOCALE);
        // Only locales marked use="true" are kept. A repeated locale name replaces the earlier
        // entry in the map.
        if (Boolean.valueOf(useVal).booleanValue()) {
          localeId = tempElm.getAttribute(ConstOfMultilingual.LOCALE_ID);
          names = XMLUtil.getNodeValue(tempElm);
          LocaleSet localeSet = new LocaleSet(localeId, names);
          localeList.put(localeId, localeSet);
        }
      }
    }
  }

  private void parseApplyOrder(Element root) throws Exception {
    Element applyOrderTag = XMLUtil.getFirstChildNodeByName(root,
        ConstOfMultilingual.APPLY_ORDER_LIST);
    NodeList nList = applyOrderTag
        .getElementsByTagName(ConstOfMultilingual.ORDER);
    Element tempElm = null;
    String useVal = null;
    String nodeValue = null;
    for (int i = 0; i < nList.getLength(); ++i) {
      if (Node.ELEMENT_NODE == nList.item(i).getNodeType()) {
        tempElm = (Element) nList.item(i);
        useVal = tempElm.getAttribute(ConstOfMultilingual.USE_APPLY_ORDER);
        if (Boolean.valueOf(useVal).booleanValue()) {
          // Values are upper-cased so they can be compared with the ORDER_* constants. Document
          // order is kept, and duplicates are not removed.
          nodeValue = XMLUtil.getNodeValue(tempElm).toUpperCase();
          orderList.add(nodeValue);
        }
      }
    }
  }

  private void parseSessionName(Element root) throws Exception {
    Element sessionNameTag = XMLUtil.getFirstChildNodeByName(root,
        ConstOfMultilingual.SESSION_NAME);
    sessionName = XMLUtil.getNodeValue(sessionNameTag);
  }

  private void parseMultilingualType(Element root) throws Exception {
    Element mType = XMLUtil.getFirstChildNodeByName(root,
        ConstOfMultilingual.MULTILINGUAL_TYPE);
    // Static mode is on only when the text equals STATIC in any letter case; anything else means
    // dynamic.
    staticMode = ConstOfMultilingual.TYPE_STATIC.equalsIgnoreCase(XMLUtil
        .getNodeValue(mType));
  }

  private void parseRepository(Element root) throws Exception {
    Element repositoryTag = XMLUtil.getFirstChildNodeByName(root,
        ConstOfMultilingual.REPOSITORY);
    // Without a repository element the default file-based repository is used.
    if (repositoryTag == null) {
      repository = new DefaultRepositoryInfo();
      return;
    }
    // The type attribute is upper-cased before comparison, so "rdb" also selects the database
    // repository. An absent attribute reads as empty and falls through to the default.
    if (ConstOfMultilingual.REPOSITORY_RDB.equals( repositoryTag
        .getAttribute(ConstOfMultilingual.REPOSITORY_TYPE)
        .toUpperCase())) {
      RDBRepositoryInfo rdbInfo = new RDBRepositoryInfo();
      rdbInfo
          .setJndiName(repositoryTag
              .getAttribute(ConstOfMultilingual.JNDI_NAME));
      rdbInfo.setClassName(repositoryTag
          .getAttribute(ConstOfMultilingual.CLASSNAME));
      rdbInfo.setUrl(repositoryTag.getAttribute(ConstOfMultilingual.URL));
      rdbInfo.setUser(repositoryTag.getAttribute(ConstOfMultilingual.USER));
      rdbInfo
          .setPassword(repositoryTag
              .getAttribute(ConstOfMultilingual.PASSWORD));

      MsgQuery vocQuery = parseQuery(repositoryTag,
          ConstOfMultilingual.VOCABULARY_QUERY);
      MsgQuery msgQuery = parseQuery(repositoryTag,
          ConstOfMultilingual.MESSAGE_QUERY);
      rdbInfo.setVocQuery(vocQuery);
      rdbInfo.setMsgQuery(msgQuery);
      repository = rdbInfo;
    } else {
      repository = new DefaultRepositoryInfo();
    }
  }

  /**
   * Reads the child element named by query: its attributes name the result columns and its text is
   * the query itself.
   */
  private MsgQuery parseQuery(Element repositoryTag, String query)
      throws Exception {
    MsgQuery msgQuery = new MsgQuery();
    Element queryTag = XMLUtil.getFirstChildNodeByName(repositoryTag, query);
    msgQuery.setKeyFieldName(queryTag
        .getAttribute(ConstOfMultilingual.KEYFIELD));
    msgQuery.setValueFieldName(queryTag
        .getAttribute(ConstOfMultilingual.VALUEFIELD));
    msgQuery.setLocaleFieldName(queryTag
        .getAttribute(ConstOfMultilingual.LOCALEFIELD));
    msgQuery.setFormatFieldName(queryTag
        .getAttribute(ConstOfMultilingual.FORMATFIELD));
    msgQuery.setQuery(XMLUtil.getNodeValue(queryTag));
    return msgQuery;
  }

  public boolean isUseMultilingual() {
    return useMultilingual;
  }

  public String getDefaultLocale() {
    return defaultLocale;
  }

  public boolean isStaticMode() {
    return staticMode;
  }

  public String getSessionName() {
    return sessionName;
  }

  /**
   * Returns true only when the check term has elapsed and the file is newer than at load time. On
   * true, lastReloadTime is left unchanged and lastModifiedTime is only set in init. Later calls
   * therefore keep returning true until a new ConfigData is built. On false the term restarts, so
   * the file is examined at most once per term.
   */
  public boolean reloadCheck() {
    if (System.currentTimeMillis() - lastReloadTime > reloadCheckTerm) {
      File config = new File(configDir,
          ConstOfMultilingual.CONFIG_FILE_NAME);

      if (config.lastModified() > lastModifiedTime) {
        return true;
      } else {
        lastReloadTime = System.currentTimeMillis();
        return false;
      }
    } else {
      return false;
    }
  }

  public long getLastModifiedTime() {
    return lastModifiedTime;

  }

  public RepositoryInfo getRepository() {
    return repository;
  }

  public String getOutputDir() {
    return outputDir;
  }

  /**
   * Returns the internal map itself, keyed by locale name with LocaleSet values, so changes made
   * by a caller affect this object.
   */
  public Map getLocaleList() {
    return localeList;
  }

  public String getConfigDir() {
    return configDir;
  }

  public long getReloadCheckTerm() {
    return reloadCheckTerm;
  }

  public List getApplyOrder() {
    return orderList;
  }

  /**
   * The returned MessageData is not loaded yet; for the default repository,
   * DefaultMessageData.init must be called with this config.
   */
  public MessageData createMessageData() {
    return repository.createMessageData();
  }

}

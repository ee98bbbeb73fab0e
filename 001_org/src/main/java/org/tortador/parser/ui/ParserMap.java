package org.tortador.parser.ui;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.tortador.config.ConfigException;
import org.tortador.reflect.ProcessorLoader;
import org.tortador.util.Collector;
import org.tortador.util.XMLUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Builds a lookup from namespace URI and tag name to a parser class and an attOnly flag, read from
 * an XML stream when the object is constructed. Every lookup makes a new key object with the same
 * equality, so it finds the entry stored at load time. getParser creates a new parser on each call
 * and returns null for an unknown tag or a failed instantiation. The stream is released whether
 * loading succeeds or not, and checked XML and IO errors are rethrown as ConfigException.
 */
public final class ParserMap {

    /**
     * Keys are XMLElementTag and values are TagParserInfo.
     */
    private Map map = new HashMap();

    public ParserMap(InputStream is) {
        init(is);
    }

    private void init(InputStream is) {
        map.clear();

        try {
            Document doc = null;
            NodeList nodeList = null;
            Element ele = null;
            String namespaceURI = null;
            String tagName = null;
            String className = null;
            String attOnly = null;

            try {
                doc = XMLUtil.getDocument(is);
                // Every element named "tag" at any depth is read in document order; a later entry
                // with the same uri and name replaces an earlier one.
                nodeList = doc.getElementsByTagName("tag");
                for (int i = 0, s = nodeList.getLength(); i < s; i++) {
                    ele = (Element) nodeList.item(i);
                    tagName = ele.getAttribute("name");
                    // DOM getAttribute returns an empty string, not null, for an absent attribute,
                    // so an entry without uri only matches a lookup made with an empty URI.
                    namespaceURI = ele.getAttribute("uri");
                    className = ele.getAttribute("class");
                    // Boolean.valueOf is true only for "true" in any case; a missing or other
                    // value means false.
                    attOnly = ele.getAttribute("attOnly");
                    // The class is resolved now, so a bad class name fails while loading;
                    // instances are made only in getParser.
                    map.put(new XMLElementTag(namespaceURI, tagName), new TagParserInfo(ProcessorLoader.getClass(className), Boolean.valueOf(attOnly).booleanValue()));
                }
            }
            catch (ParserConfigurationException e) {
                throw new ConfigException(e);
            }
            catch (SAXException e) {
                throw new ConfigException(e);
            }
            catch (IOException e) {
                throw new ConfigException(e);
            }
        }
        finally {
            // Runs on success and on error, so the caller need not close the stream.
            Collector.release(is);
        }
    }

    public TagParser getParser(String namespaceURI, String tagName) {
        TagParserInfo tpi = getTagParserInfo(namespaceURI, tagName);

        return (tpi != null) ? tpi.getParser() : null;
    }

    /**
     * Checks only that the tag is registered; it can be true while getParser returns null because
     * the class cannot be instantiated.
     */
    public boolean isParsable(String namespaceURI, String tagName) {
        return map.containsKey(new XMLElementTag(namespaceURI, tagName));
    }


    /**
     * 判断这个解析器是否是只解析标签属性.
     * 有一些标签只解析属性就可以，它不需要标签里的其它信息。
     * @param namespaceURI String
     * @param tagName String
     * @return boolean
     */
    public boolean isAttOnly(String namespaceURI, String tagName) {
        TagParserInfo tpi = getTagParserInfo(namespaceURI, tagName);

        // An unregistered tag counts as not attribute-only.
        return (tpi != null) ? tpi.isAttOnly() : false;
    }


    protected TagParserInfo getTagParserInfo(String namespaceURI, String tagName) {
        return (TagParserInfo) map.get(new XMLElementTag(namespaceURI, tagName));
    }

    private class TagParserInfo {
        private Class parser;
        private boolean attOnly;

        TagParserInfo(Class parser, boolean attOnly){
            this.parser = parser;
            this.attOnly = attOnly;
        }

        public TagParser getParser() {
            try {
                // newInstance needs an accessible no-argument constructor; instantiation and
                // access errors give null instead of an exception.
                return (TagParser) parser.newInstance();
            }
            catch (InstantiationException e) {
                return null;
            }
            catch (IllegalAccessException e) {
                return null;
            }
        }

        public boolean isAttOnly(){
            return this.attOnly;
        }


        public int hashCode() {
            final int PRIME = 31;
            int result = 1;
            result = PRIME * result + (attOnly ? 1231 : 1237);
            result = PRIME * result + ((parser == null) ? 0 : parser.hashCode());
            return result;
        }


        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final TagParserInfo other = (TagParserInfo) obj;
            if (attOnly != other.attOnly) {
                return false;
            }
            if (parser == null) {
                if (other.parser != null) {
                    return false;
                }
            }
            else if (!parser.equals(other.parser)) {
                return false;
            }
            return true;
        }
    }


    /**
     * Map key: two keys are equal when both tag and uri match, and a null part only equals a null
     * part.
     */
    private class XMLElementTag {
        private String uri;
        private String tag;

        XMLElementTag(String uri, String tag){
            this.uri = uri;
            this.tag = tag;
        }

        public String getNamespaceURI(){
            return this.uri;
        }

        public String getTagName(){
            return this.tag;
        }


        /**
         * Uses the same two fields as equals, so equal keys hash alike.
         */
        public int hashCode() {
            final int PRIME = 31;
            int result = 1;
            result = PRIME * result + ((tag == null) ? 0 : tag.hashCode());
            result = PRIME * result + ((uri == null) ? 0 : uri.hashCode());
            return result;
        }


        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final XMLElementTag other = (XMLElementTag) obj;
            if (tag == null) {
                if (other.tag != null) {
                    return false;
                }
            }
            else if (!tag.equals(other.tag)) {
                return false;
            }
            if (uri == null) {
                if (other.uri != null) {
                    return false;
                }
            }
            else if (!uri.equals(other.uri)) {
                return false;
            }
            return true;
        }
    }
}

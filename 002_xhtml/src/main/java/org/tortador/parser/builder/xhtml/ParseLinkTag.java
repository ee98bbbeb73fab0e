/*
 * Collects link tags into a per-request CSS map instead of writing them to the buffer. parseTag
 * fetches a CSSLinkMap from the request's shared data under CURRENT_CSS_MAP, or creates and stores
 * one, so every link tag parsed in one request adds to the same map. A link whose href starts with
 * "/" is stored with the context path put in front of its href. The map keys each link by its href
 * file name, keeps the first link for each name in insertion order, and never stores configuration
 * CSS links.
 */
package org.tortador.parser.builder.xhtml;

import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.Map;

import org.tortador.parser.Constants;
import org.tortador.parser.RequestInfo;
import org.tortador.parser.ui.ParsingResult;
import org.tortador.parser.ui.Tag;
import org.tortador.parser.ui.TagParser;

/**
 * Parse link tag.<br>
 *
 * @see org.tortador.parser.builder.xhtml
 */
public class ParseLinkTag implements TagParser {

    /**
     * Marker searched for in the serialized link to find where the href value begins.
     */
    private static final String pattern = "href=\"";
    private RequestInfo info;

    public static class CSSLinkMap {
        private Map cssMap;

        public CSSLinkMap(RequestInfo info) {
            cssMap = new LinkedHashMap();
        }

        /**
         * Gives the stored link strings in the order they were first added.
         */
        public Iterator getCSSLinks() {
            return cssMap.values().iterator();
        }

        public void addCSSLink(String cssLink) {
            addCSSLink(cssLink, null);
        }

        public void addCSSLink(String cssLink, String ctxPath) {
            addLink(modifyCSSLink(cssLink, ctxPath, false));
        }

        public void addImportCSSLink(String cssLink, String ctxPath) {
            addLink(modifyCSSLink(cssLink, ctxPath, true));
        }

        /**
         * A null key marks a configuration CSS link, which is never stored.
         */
        private void addLink(String link) {
            String linkHref = getLinkHref(link);
            if (linkHref != null) {
                // Only the first link for a file name is kept; a later link with the same file
                // name, even from another directory, is ignored.
                if (!cssMap.containsKey(linkHref)) {
                    cssMap.put(linkHref, link);
                }
            }
        }

        /**
         * With a null or empty ctxPath, or a configuration CSS link, the link comes back
         * unchanged. Otherwise ctxPath is inserted right after href="; import links always get it,
         * other links only when the href starts with '/'. Example: href="/css/a.css" with ctxPath
         * "/app" becomes href="/app/css/a.css", while href="css/a.css" stays as it is.
         */
        private String modifyCSSLink(String link, String ctxPath, boolean isImport) {
            if (ctxPath == null || "".equals(ctxPath)) {
                return link;
            }
            if (link.indexOf(Constants.CRE_CONFIGURATION_CSS_NAME) > -1) {
                return link;
            }

            StringBuffer sb = new StringBuffer(link);
            int lastIdx = sb.indexOf(ParseLinkTag.pattern);

            if (isImport) {
                return sb.insert(lastIdx + ParseLinkTag.pattern.length(), ctxPath).toString();
            } else {
                if ('/' == sb.charAt(lastIdx + ParseLinkTag.pattern.length())) {
                    return sb.insert(lastIdx + ParseLinkTag.pattern.length(), ctxPath).toString();
                } else {
                    return link;
                }
            }
        }

        private String getLinkHref(String link) {
            String ret;
            if (link.indexOf(Constants.CRE_CONFIGURATION_CSS_NAME) > -1) {
                return null;
            }
            // Assumes the link holds href="; for example href="/app/css/a.css?v=1" yields "a.css",
            // and an href with no ".css" counts whole, up to its closing quote.
            ret = link.substring(link.indexOf(ParseLinkTag.pattern) + ParseLinkTag.pattern.length());
            ret = ret.substring(0, ret.indexOf(".css") > -1 ? ret.indexOf(".css") + 4 : ret.indexOf("\""));

            int lastSep = ret.lastIndexOf("/");
            if (lastSep > -1) {
                ret = ret.substring(lastSep + 1);
            }

            return ret;
        }
    }

    public ParsingResult parseTag(String tagName, Tag curTag, StringBuffer sb, TagParser.Appender appender) {
        CSSLinkMap lm = (CSSLinkMap) this.info.getReqSharedData(Constants.CURRENT_CSS_MAP);
        if (lm == null) {
            lm = new CSSLinkMap(this.info);
            this.info.getReqSharedDataMap().put(Constants.CURRENT_CSS_MAP, lm);
        }
        String href = curTag.getAttribute("href");
        String link = curTag.toXML(false);

        if (href != null && href.startsWith("/")) {
            lm.addCSSLink(link, this.info.getCtxPathWithoutSlash());
        } else {
            lm.addCSSLink(link);
        }
        return (new ParsingResult(Constants.APP_TEMPLATE_TYPE));
    }

    public void setRequestInfo(RequestInfo info) {
        this.info = info;
    }


}

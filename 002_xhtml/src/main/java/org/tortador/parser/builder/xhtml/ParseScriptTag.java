/*
 * Sets charset on every script tag to the source file encoding, then returns a page object or
 * writes the tag. A non-empty page attribute yields a ControlClasses.PageObject built from page
 * and src, and nothing is written. Otherwise the tag goes into the buffer as XML on its own line,
 * and a src starting with "/" is prefixed with the request's context path. setRequestInfo must run
 * first for that case.
 */
package org.tortador.parser.builder.xhtml;

import org.tortador.parser.Constants;
import org.tortador.parser.RequestInfo;
import org.tortador.parser.ui.ControlClasses;
import org.tortador.parser.ui.ParsingResult;
import org.tortador.parser.ui.Tag;
import org.tortador.parser.ui.TagParser;

/**
 * Parse script tag.<br>
 *
 * @see org.tortador.parser.builder.xhtml
 */
public class ParseScriptTag implements TagParser {

    private RequestInfo info = null;

    public ParsingResult parseTag(String tagName, Tag curTag, StringBuffer prepareBuff, TagParser.Appender appender) {
        String attr_page = curTag.getAttribute("page");
        // Added before any toXML call, so the written tag carries the charset.
        curTag.addAttribute("charset", Constants.getSourceFileEncoding());
        String src = curTag.getAttribute("src");

        if (attr_page != null && !"".equals(attr_page)) {
            ControlClasses.PageObject po = new ControlClasses.PageObject(attr_page, src);
            return (new ParsingResult(Constants.APP_TEMPLATE_TYPE, po));
        } else {
            if (src != null && src.startsWith("/")) {
                String tagStr = curTag.toXML(false);
                String ctxPath = this.info.getContextPath();
                // A trailing slash is removed from the context path, e.g. "/app/" becomes "/app",
                // and a lone "/" becomes "".
                if (ctxPath.endsWith("/")) {
                    ctxPath = ctxPath.substring(0, ctxPath.length() - 1);
                }
                // literal replacement at the start of the written src, which toXML has escaped
                tagStr = tagStr.replace(" src=\"/", new StringBuffer().append(" src=\"").append(ctxPath).append("/").toString());
                // Example: src="/js/a.js" with context path "/app" becomes src="/app/js/a.js".
                prepareBuff.append(tagStr);
            } else {
                prepareBuff.append(curTag.toXML(false));
            }

            prepareBuff.append("\n");
            return (new ParsingResult(Constants.APP_TEMPLATE_TYPE));
        }

    }

    public void setRequestInfo(RequestInfo info) {
        this.info = info;
    }

}

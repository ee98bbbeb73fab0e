/*
 * Writes the model tag as XML after adding an xmlns declaration for each entry held by the
 * Namespaces singleton, and returns an instance-type result.
 */
package org.tortador.parser.builder.xhtml;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.tortador.parser.Constants;
import org.tortador.parser.Namespaces;
import org.tortador.parser.RequestInfo;
import org.tortador.parser.ui.ParsingResult;
import org.tortador.parser.ui.Tag;
import org.tortador.parser.ui.TagParser;

/**
 * Parse model tag.<br>
 *
 * @see org.tortador.parser.builder.xhtml
 */
public class ParseModelTag implements TagParser {
    public ParsingResult parseTag(String tagName, Tag curTag, StringBuffer preparedBuff, TagParser.Appender appender) {
        Namespaces ns = Namespaces.getInstance();
        Set set = ns.getEntrySet();
        if (set.size() > 0) {
            String xmlns = "xmlns";
            String nsEntryKey;
            String nsEntryVal;
            String nsAttrName;
            String nsAttrValue;

            Iterator entryIter = set.iterator();
            while (entryIter.hasNext()) {
                Map.Entry nsEntry = (Map.Entry) entryIter.next();
                nsEntryKey = (String) nsEntry.getKey();
                nsEntryVal = (String) nsEntry.getValue();
                // Each entry's key becomes the attribute value and its value picks the name:
                // "default" gives plain xmlns, and any other value p gives xmlns:p. Example: key
                // "urn:a" with value "ev" adds xmlns:ev="urn:a".
                nsAttrValue = nsEntryVal;
                nsAttrName = xmlns;
                if (!nsEntryVal.equals("default")) {
                    nsAttrName = new StringBuffer().append(nsAttrName).append(":").append(nsAttrValue).toString();
                }

                curTag.addAttribute(nsAttrName, nsEntryKey);
            }
        }
        preparedBuff.append(curTag.toXML());
        return (new ParsingResult(Constants.APP_INSTANCE_TYPE));
    }

    /**
     * Keeps no request info, since parseTag uses none.
     */
    public void setRequestInfo(RequestInfo requestInfo) {
    }
}

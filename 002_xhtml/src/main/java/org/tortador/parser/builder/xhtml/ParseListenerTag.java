/*
 * Turns a listener tag placed directly under body into a script assignment of a handler function
 * on poPage.canvas, for any event except onload and onunload. Listeners anywhere else, and those
 * two events, produce no output. The attribute and style hooks are left empty, and the control
 * type is null.
 */
package org.tortador.parser.builder.xhtml;

import org.tortador.parser.Constants;
import org.tortador.parser.ui.ParsingResult;
import org.tortador.parser.ui.Tag;
import org.tortador.parser.ui.TagParser;

/**
 * Parse listener tag.<br>
 *
 * @see org.tortador.parser.builder.xhtml
 */
public class ParseListenerTag extends UIControlTagParser {

    public ParsingResult parse(String tagName, Tag curTag, StringBuffer preparedBuff, TagParser.Appender appender) {
        String parent = curTag.getParentTag().getTagName();

        if ("body".equals(parent)) {
            String eventName = curTag.getAttribute("event");
            // Example: event="onclick" handler="doClick" hasReturn="true" yields
            // poPage.canvas.onclick = function(e) { return doClick(e); };
            if (!"onload".equals(eventName) && !"onunload".equals(eventName)) {
                preparedBuff.append("poPage.canvas");
                preparedBuff.append(".");
                preparedBuff.append(eventName);
                preparedBuff.append(" = function(e) { ");

                // A missing hasReturn means no return; any value other than "true", ignoring case,
                // also gives false through Boolean.valueOf.
                Boolean b = curTag.getAttribute("hasReturn") == null ? false : Boolean.valueOf(curTag.getAttribute("hasReturn"));
                if (b.booleanValue()) {
                    preparedBuff.append("return ");
                }
                preparedBuff.append(curTag.getAttribute("handler"));
                preparedBuff.append("(e); };\n");
            }
        }

        return new ParsingResult(getOutputType());
    }

    protected String getControlType() {
        return null;
    }

    protected short getOutputType() {
        return Constants.APP_PAGEJS_TYPE;
    }

    protected void setAttribute(String varName, Tag tag, StringBuffer sb) {
    }

    protected void setStyle(String varName, Tag tag, StringBuffer sb) {
    }

    protected void setIndividualAttribute(String varName, Tag tag, StringBuffer sb) {

    }

    protected void setIndividualStyle(String varName, Tag tag, StringBuffer sb) {

    }
}

/*
 * Supplies output-control settings to UIControlTagParser: the control type "output", page-script
 * output, the text value, the format settings, and the font, text-layout and padding style values.
 */
package org.tortador.parser.builder.xhtml;

import org.tortador.parser.Constants;
import org.tortador.parser.ui.Tag;

/**
 * Parse output tag.<br>
 *
 * @see org.tortador.parser.builder.xhtml
 */
public class ParseOutputTag extends UIControlTagParser {

    protected static final String controlType = "output";

    protected void setIndividualAttribute(String varName, Tag tag, StringBuffer sb) {
        // The value property comes from setTextValue rather than a plain attribute copy.
        setTextValue(tag, sb, varName, "value");

        appendStringValue(sb, tag, "formatType", varName, "formatType");
        appendStringValue(sb, tag, "format", varName, "format");
        // regFormat has no attribute of its own. It is derived by convertToCreFormat from
        // formatType and format together, and passed to the appendStringValue overload that takes
        // a value in place of a tag.
        appendStringValue(sb, varName, "regFormat",
                convertToCreFormat(tag.getAttribute("formatType"),
                        tag.getAttribute("format")));
    }

    protected void setIndividualStyle(String varName, Tag tag, StringBuffer sb) {
        appendStringValue(sb, tag, "font-family", varName, "fontFamily");
        appendNumberValue(sb, tag, "font-size", varName, "fontSize");
        appendStringValue(sb, tag, "font-weight", varName, "fontWeight");
        appendStringValue(sb, tag, "font-style", varName, "fontStyle");
        appendStringValue(sb, tag, "text-decoration", varName, "textDecoration");
        appendStringValue(sb, tag, "letter-spacing", varName, "letterSpacing");
        appendStringValue(sb, tag, "line-height", varName, "lineHeight");
        appendStringValue(sb, tag, "text-align", varName, "textAlign");
        appendStringValue(sb, tag, "vertical-align", varName, "verticalAlign");
        // Padding values go through appendNumberValue, while letter-spacing and line-height stay
        // strings.
        appendNumberValue(sb, tag, "padding", varName, "padding");
        appendNumberValue(sb, tag, "padding-left", varName, "paddingLeft");
        appendNumberValue(sb, tag, "padding-top", varName, "paddingTop");
        appendNumberValue(sb, tag, "padding-right", varName, "paddingRight");
        appendNumberValue(sb, tag, "padding-bottom", varName, "paddingBottom");
    }

    protected String getControlType() {
        return ParseOutputTag.controlType;
    }

    protected short getOutputType() {
        return Constants.APP_PAGEJS_TYPE;
    }
}

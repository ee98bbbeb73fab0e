/*
 * Supplies progress-control settings to UIControlTagParser: the control type "progress",
 * page-script output, five numeric attributes and three colour styles.
 */
package org.tortador.parser.builder.xhtml;

import org.tortador.parser.Constants;
import org.tortador.parser.ui.Tag;

/**
 * Parse progress tag.<br>
 *
 * @see org.tortador.parser.builder.xhtml
 */
public class ParseProgressTag extends UIControlTagParser {

    protected static final String controlType = "progress";

    protected void setIndividualAttribute(String varName, Tag tag, StringBuffer sb) {
        // All five values go through appendNumberValue under unchanged names.
        appendNumberValue(sb, tag, "step", varName, "step");
        appendNumberValue(sb, tag, "startPos", varName, "startPos");
        appendNumberValue(sb, tag, "interval", varName, "interval");
        appendNumberValue(sb, tag, "min", varName, "min");
        appendNumberValue(sb, tag, "max", varName, "max");
    }

    protected void setIndividualStyle(String varName, Tag tag, StringBuffer sb) {
        appendStringValue(sb, tag, "progressColor", varName, "progressColor");
        // Hyphenated names become camelCase: border-color becomes borderColor and background-color
        // becomes backgroundColor.
        appendStringValue(sb, tag, "border-color", varName, "borderColor");
        appendStringValue(sb, tag, "background-color", varName, "backgroundColor");
    }

    protected String getControlType() {
        return ParseProgressTag.controlType;
    }

    protected short getOutputType() {
        return Constants.APP_PAGEJS_TYPE;
    }
}

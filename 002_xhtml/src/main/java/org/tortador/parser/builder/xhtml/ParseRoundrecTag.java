/*
 * Supplies rounded-rectangle settings to ShapeControlTagParser: the control type "roundrect",
 * page-script output, no extra attributes, a numeric round value, and the same fill styles as the
 * rectangle parser.
 */
package org.tortador.parser.builder.xhtml;

import org.tortador.parser.Constants;
import org.tortador.parser.ui.Tag;

/**
 * Parse roundrect tag.<br>
 *
 * @see org.tortador.parser.builder.xhtml
 */
public class ParseRoundrecTag extends ShapeControlTagParser {

    protected static final String controlType = "roundrect";

    protected void setIndividualAttribute(String varName, Tag tag, StringBuffer sb) {
        //none needed.
    }

    protected void setIndividualStyle(String varName, Tag tag, StringBuffer sb) {
        // round goes through appendNumberValue under its own name.
        appendNumberValue(sb, tag, "round", varName, "round");

        appendStringValue(sb, tag, "fillStartColor", varName, "fillStartColor");
        appendStringValue(sb, tag, "fillEndColor", varName, "fillEndColor");
        appendStringValue(sb, tag, "fillType", varName, "fillType");

        // Angle and opacity are numeric; the colours and fillType above are strings.
        appendNumberValue(sb, tag, "fillAngle", varName, "fillAngle");
        appendNumberValue(sb, tag, "fillOpacity", varName, "fillOpacity");
    }

    protected String getControlType() {
        return ParseRoundrecTag.controlType;
    }

    protected short getOutputType() {
        return Constants.APP_PAGEJS_TYPE;
    }
}

/*
 * Supplies rectangle settings to ShapeControlTagParser: the control type "rectangle", page-script
 * output, no extra attributes, and the fill styles.
 */
package org.tortador.parser.builder.xhtml;

import org.tortador.parser.Constants;
import org.tortador.parser.ui.Tag;

/**
 * Parse rectangle tag.<br>
 *
 * @see org.tortador.parser.builder.xhtml
 */
public class ParseRectangleTag extends ShapeControlTagParser {

    protected static final String controlType = "rectangle";

    protected void setIndividualAttribute(String varName, Tag tag, StringBuffer sb) {
        // no other attribtues needed
    }

    protected void setIndividualStyle(String varName, Tag tag, StringBuffer sb) {
        // Fill colours and the fill type are strings; fillAngle and fillOpacity go through
        // appendNumberValue. All names stay unchanged.
        appendStringValue(sb, tag, "fillStartColor", varName, "fillStartColor");
        appendStringValue(sb, tag, "fillEndColor", varName, "fillEndColor");
        appendStringValue(sb, tag, "fillType", varName, "fillType");

        appendNumberValue(sb, tag, "fillAngle", varName, "fillAngle");
        appendNumberValue(sb, tag, "fillOpacity", varName, "fillOpacity");
    }

    protected String getControlType() {
        return ParseRectangleTag.controlType;
    }

    protected short getOutputType() {
        return Constants.APP_PAGEJS_TYPE;
    }
}

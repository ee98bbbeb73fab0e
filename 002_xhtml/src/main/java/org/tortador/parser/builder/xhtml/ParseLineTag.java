/*
 * Supplies the line-specific parts to ShapeControlTagParser: the control type "line", page-script
 * output, no extra attributes, and one style value.
 */
package org.tortador.parser.builder.xhtml;

import org.tortador.parser.Constants;
import org.tortador.parser.ui.Tag;

/**
 * Parse line tag.<br>
 *
 * @see org.tortador.parser.builder.xhtml
 */
public class ParseLineTag extends ShapeControlTagParser {

    protected static final String controlType = "line";

    protected void setIndividualAttribute(String varName, Tag tag, StringBuffer sb) {
        //reserved for line
    }

    protected void setIndividualStyle(String varName, Tag tag, StringBuffer sb) {
        // The tag's startPosition attribute goes out under the same property name on varName.
        appendStringValue(sb, tag, "startPosition", varName, "startPosition");
    }

    protected String getControlType() {
        return controlType;
    }

    protected short getOutputType() {
        return Constants.APP_PAGEJS_TYPE;
    }
}

/*
 * Supplies object-tag settings to UIControlTagParser: the control type "object", page-script
 * output, the object's own attributes mapped to script properties, and one setParam call per param
 * child. It sets no extra style.
 */
package org.tortador.parser.builder.xhtml;

import org.tortador.parser.Constants;
import org.tortador.parser.ui.Tag;

/**
 * Parse object tag.<br>
 *
 * @see org.tortador.parser.builder.xhtml
 */
public class ParseObjectTag extends UIControlTagParser {

    protected static final String controlType = "object";

    protected void setIndividualAttribute(String varName, Tag tag, StringBuffer sb) {
        appendStringValue(sb, tag, "archive", varName, "archive");
        appendStringValue(sb, tag, "classid", varName, "classid");
        appendStringValue(sb, tag, "codebase", varName, "codebase");
        // The data attribute is the one renamed, going out as dataUrl.
        appendStringValue(sb, tag, "data", varName, "dataUrl");
        appendStringValue(sb, tag, "declare", varName, "declare");
        appendStringValue(sb, tag, "standby", varName, "standby");
        appendStringValue(sb, tag, "type", varName, "type");
        appendStringValue(sb, tag, "codetype", varName, "codetype");
        appendStringValue(sb, tag, "color", varName, "color");
        appendStringValue(sb, tag, "background-color", varName, "backgroundColor");
        // border-width is the only numeric value here; the rest are passed as strings.
        appendNumberValue(sb, tag, "border-width", varName, "borderWidth");
        appendStringValue(sb, tag, "border-style", varName, "borderStyle");

        Tag[] child_list = tag.getChilds("param");
        // Each param child becomes a setParam(name, value) call, in document order, escaped for the
        // quoted script.
        for (int i = 0; child_list != null && i < child_list.length; i++) {
            sb.append(varName);
            sb.append(".setParam(\"");
            // Example: <param name="autoplay" value="true"/> with varName "obj1" emits
            // obj1.setParam("autoplay", "true");
            sb.append(noCarriage(child_list[i].getAttribute("name")));
            sb.append("\", \"");
            sb.append(noCarriage(child_list[i].getAttribute("value")));
            sb.append("\");\n");
        }
    }

    protected void setIndividualStyle(String varName, Tag tag, StringBuffer sb) {
        //reserved for object
    }

    protected String getControlType() {
        return ParseObjectTag.controlType;
    }

    protected short getOutputType() {
        return Constants.APP_PAGEJS_TYPE;
    }
}

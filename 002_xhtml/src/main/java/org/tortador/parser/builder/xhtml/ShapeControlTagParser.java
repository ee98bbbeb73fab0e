/*
 * Base for shape controls that writes the attributes and pen or focus styles shared by all shapes,
 * then hands off to subclass hooks. setAttribute ends by calling setIndividualAttribute, and
 * setStyle ends by calling setIndividualStyle, so subclass output always follows the common output
 * in the buffer.
 */
package org.tortador.parser.builder.xhtml;

import org.tortador.parser.ui.Tag;


public abstract class ShapeControlTagParser extends ControlTagParser {

	protected void setAttribute(String voCtlId, Tag tag, StringBuffer buffer) {
		appendBooleanValue(buffer, tag,"visible", voCtlId, "visible");
		appendNumberValue(buffer, tag, "z-index", voCtlId,"zIndex");
		appendStringValue(buffer, tag, "cursor", voCtlId, "cursor");
		appendStringValue(buffer, tag,"tooltip", voCtlId, "tooltip");
		appendBooleanValue(buffer, tag,"tooltipDisplay", voCtlId, "tooltipDisplay");
        appendBooleanValue(buffer, tag,"movable", voCtlId, "movable");
        appendStringValue(buffer, tag, "contextMenuId", voCtlId, "contextMenuId");

		setIndividualAttribute(voCtlId, tag, buffer);
	}

	protected abstract void setIndividualAttribute(String voCtlId, Tag tag, StringBuffer buffer);

	protected void setStyle(String voCtlId, Tag tag, StringBuffer buffer) {
		appendStringValue(buffer, tag, "angle", voCtlId,"angle");
		appendStringValue(buffer, tag, "joinType", voCtlId,"joinType");
		appendStringValue(buffer, tag, "penCap", voCtlId,"penCap");
		appendStringValue(buffer, tag, "penStyle", voCtlId,"penStyle");
		appendNumberValue(buffer, tag, "penWeight", voCtlId,"penWeight");
		appendStringValue(buffer, tag, "penColor", voCtlId,"penColor");
		appendNumberValue(buffer, tag, "penOpacity", voCtlId,"penOpacity");
		appendBooleanValue(buffer, tag, "focusDisplay", voCtlId,"focusDisplay");

        // focusPenWidth is written only when present. A value equal to "auto", ignoring case, is
        // written as the string "auto"; any other value is written as a number.
        if(tag.hasAttribute("focusPenWidth")){
            String value =  tag.getAttribute("focusPenWidth");
					   if ("auto".equalsIgnoreCase(value)){
	                               appendStringValue(buffer, voCtlId, "focusPenWidth", "auto");
	                  }else{
	                        appendNumberValue(buffer, voCtlId, "focusPenWidth", value);
	                  }
        }
		appendStringValue(buffer, tag,"focusPenColor", voCtlId,"focusPenColor");
		appendStringValue(buffer, tag,"focusPenStyle", voCtlId,"focusPenStyle");

		setIndividualStyle( voCtlId, tag, buffer);
	}

	protected abstract void setIndividualStyle(String voCtlId, Tag tag, StringBuffer buffer);

	protected abstract String getControlType();

	protected abstract short getOutputType();
}

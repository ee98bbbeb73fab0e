/*
 * Emits JavaScript for a rich HTML editor control. Unlike its siblings it overrides setAttribute
 * and writes the common control properties itself before the editor-specific ones. Editor
 * settings, text limits and the initial value come from attributes and the first value child, and
 * font and padding settings form its style.
 */
package org.tortador.parser.builder.xhtml;

import org.tortador.parser.Constants;
import org.tortador.parser.ui.Tag;

public class ParseHtmlEditorTag extends UIControlTagParser {
	

	protected static final String controlType = "htmleditor";
	
	protected String getControlType() {
		return controlType;
	}
	
	protected short getOutputType() {
		return Constants.APP_PAGEJS_TYPE;
		
	}
	
	/**
	 * Writes the shared control properties (instance reference, tab order, visibility, tooltip,
	 * dataset column, user attribute) directly here, then hands off to setIndividualAttribute as
	 * the last step.
	 */
	protected void setAttribute(String name, Tag tag,
			StringBuffer sB) {
		this.setInstanceRef(name, tag, sB);		
		this.appendStringValue(sB, tag, "outerClass", name, "outerClassName");
		this.appendNumberValue(sB, tag, "tabindex", name, "tabIndex");
		
		this.appendBooleanValue(sB, tag, "visible", name, "visible");
		this.appendBooleanValue(sB, tag, "disabled", name, "disabled");
		this.appendStringValue(sB, tag, "accesskey", name, "accessKey");
		this.appendNumberValue(sB, tag, "z-index", name, "zIndex");
		this.appendBooleanValue(sB, tag, "movable", name, "movable");
		this.appendStringValue(sB, tag, "cursor", name, "cursor");
		this.setTooltip(sB, tag, name);
		this.appendBooleanValue(sB, tag, "tooltipDisplay", name, "tooltipDisplay");	
		
		this.appendStringValue(sB, tag, "datasetcol", name, "datasetCol");		

		this.appendStringValue(sB, tag, "userAttr", name, "userAttr");			
		
		this.setIndividualAttribute(name, tag, sB);
	}
	
	protected void setIndividualAttribute(String name, Tag tag,
			StringBuffer sB) {	
		this.appendStringValue(sB, tag, "skin", name, "skin");
		this.appendStringValue(sB, tag, "toolbarSet", name, "toolbarSet");
		this.appendStringValue(sB, tag, "formatListSet", name, "formatListSet");
		this.appendStringValue(sB, tag, "fontListSet", name, "fontListSet");
		this.appendStringValue(sB, tag, "fontSizeStyle", name, "fontSizeStyle");
		this.appendStringValue(sB, tag, "language", name, "language");
		this.appendStringValue(sB, tag, "enterMode", name, "enterMode");
		this.appendStringValue(sB, tag, "shiftEnterMode", name, "shiftEnterMode");
		this.appendStringValue(sB, tag, "styleTagMode", name, "styleTagMode");

		// Length limits are given both in characters (maxlength, minlength) and in bytes
		// (maxByteLength, minByteLength).
		this.appendNumberValue(sB, tag, "rows", name, "rows");
		this.appendNumberValue(sB, tag, "cols", name, "cols");
		this.appendBooleanValue(sB, tag, "readonly", name, "readOnly");	
		this.appendNumberValue(sB, tag, "maxlength", name, "maxLength");	
		this.appendNumberValue(sB, tag, "minlength", name, "minLength");	
		this.appendBooleanValue(sB, tag, "nullable", name, "nullable");
		this.appendNumberValue(sB, tag, "maxByteLength", name, "maxByteLength");	
		this.appendNumberValue(sB, tag, "minByteLength", name, "minByteLength");
		this.appendStringValue(sB, tag, "ime-mode", name, "imeMode");
		
		// Only the first value child is used, and its text becomes the literal initial value.
		Tag[] valueTags =tag.getChilds("value");
		if(valueTags != null && valueTags.length > 0) {
			this.appendStringValue(sB, name, "value", valueTags[0].getValue());
		}
	}

	/**
	 * Covers font and alignment properties plus padding, the padding values being written as
	 * numbers.
	 */
	protected void setIndividualStyle(String name, Tag tag,
			StringBuffer sB) {
		this.appendStringValue(sB, tag, "font-family", name, "fontFamily");
		this.appendNumberValue(sB, tag, "font-size", name, "fontSize");
		this.appendStringValue(sB, tag, "font-weight", name, "fontWeight");
		this.appendStringValue(sB, tag, "font-style", name, "fontStyle");	
		this.appendStringValue(sB, tag, "text-align", name, "textAlign");
		this.appendStringValue(sB, tag, "text-decoration", name, "textDecoration");		
		
		this.appendNumberValue(sB, tag, "padding", name, "padding");	
		this.appendNumberValue(sB, tag, "padding-left", name, "paddingLeft");	
		this.appendNumberValue(sB, tag, "padding-top", name, "paddingTop");	
		this.appendNumberValue(sB, tag, "padding-right", name, "paddingRight");	
		this.appendNumberValue(sB, tag, "padding-bottom", name, "paddingBottom");	
		
	}
}

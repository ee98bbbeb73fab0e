/*
 * Maps a textarea tag's attributes and styles onto script properties of the control named by id,
 * renaming hyphenated or lowercase names to camel case (readonly to readOnly, font-size to
 * fontSize). The initial text comes from a "value" child element rather than an attribute. The
 * output is page script.
 */
package org.tortador.parser.builder.xhtml;

import org.tortador.parser.Constants;
import org.tortador.parser.ui.Tag;

public class ParseTextareaTag extends UIControlTagParser {
	
	protected static final String controlType = "textarea";
	
	/**
	 * Length limits come in character and byte forms, each written as a separate pair of number
	 * properties.
	 */
	protected void setIndividualAttribute(String id, Tag tag, StringBuffer buf) {
		appendNumberValue(buf, tag, "rows", id, "rows");
		appendNumberValue(buf, tag, "cols", id, "cols");
		appendBooleanValue(buf, tag, "readonly", id, "readOnly");
		appendNumberValue(buf, tag, "maxlength", id, "maxLength");
		appendNumberValue(buf, tag, "minlength", id, "minLength");
		
		appendBooleanValue(buf, tag, "nullable", id, "nullable");
		
		appendNumberValue(buf, tag, "maxByteLength", id, "maxByteLength");
		appendNumberValue(buf, tag, "minByteLength", id, "minByteLength");
		
		appendStringValue(buf, tag, "ime-mode", id, "imeMode");
		
		// Only the first value child is used, and nothing is written when it is absent.
		Tag[] value = tag.getChilds("value");
		if (value != null && value.length > 0) {
			appendStringValue(buf, id, "value", value[0].getValue());	
		}
	}
	
	/**
	 * Font and overflow properties use string values, while font-size and the padding sides use
	 * number values.
	 */
	protected void setIndividualStyle(String id, Tag tag, StringBuffer buf) {
		appendStringValue(buf, tag, "font-family", id, "fontFamily");
		appendNumberValue(buf, tag, "font-size", id, "fontSize");
		appendStringValue(buf, tag, "font-weight", id, "fontWeight");
		appendStringValue(buf, tag, "font-style", id, "fontStyle");
		appendStringValue(buf, tag, "text-align", id, "textAlign");
		appendStringValue(buf, tag, "overflow", id, "overflow");
		appendStringValue(buf, tag, "overflow-x", id, "overflowX");
		appendStringValue(buf, tag, "overflow-y", id, "overflowY");
		appendStringValue(buf, tag, "text-decoration", id, "textDecoration");
		
		appendNumberValue(buf, tag, "padding", id, "padding");
		appendNumberValue(buf, tag, "padding-left", id, "paddingLeft");
		appendNumberValue(buf, tag, "padding-top", id, "paddingTop");
		appendNumberValue(buf, tag, "padding-right", id, "paddingRight");
		appendNumberValue(buf, tag, "padding-bottom", id, "paddingBottom");
	}

	protected String getControlType() {
		return controlType;
	}
	
	protected short getOutputType() {		
		return Constants.APP_PAGEJS_TYPE;
	}
}

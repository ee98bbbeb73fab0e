/*
 * Writes an "input" control's own attributes and text styles into page JavaScript. Length,
 * byte-length and font-size values are numbers, nullable and readonly are booleans, and the rest
 * are strings.
 */
package org.tortador.parser.builder.xhtml;

import org.tortador.parser.Constants;
import org.tortador.parser.ui.Tag;

/**
 * Inputbox Tag Handler
 */
public class ParseInputboxTag extends UIControlTagParser {

	/**
	 * Returned by getControlType to identify the control kind.
	 */
	protected static final String controlType = "input";

	/** 
	 * Constructor call super
	 */
	public ParseInputboxTag() {
		super();
	}
	
	/**
	 * Maps tag attribute names to control property names, for example "maxlength" to "maxLength"
	 * and "readonly" to "readOnly"; the initial value comes from a <value> child rather than an
	 * attribute.
	 */
	protected void setIndividualAttribute(String controlName, Tag tag, StringBuffer psBuf) {
		// maxlength -> maxLength : number
		this.appendNumberValue(psBuf, tag, "maxlength", controlName, "maxLength");
		// minlength -> minLength : number
		this.appendNumberValue(psBuf, tag, "minlength", controlName, "minLength");
		// nullable  : boolean
		this.appendBooleanValue(psBuf, tag, "nullable", controlName, "nullable");
		// readonly  : boolean
		this.appendBooleanValue(psBuf, tag, "readonly", controlName, "readOnly");
		//  maxByteLength  : number
		this.appendNumberValue(psBuf, tag, "maxByteLength", controlName, "maxByteLength");
		//  minByteLength	: number
		this.appendNumberValue(psBuf, tag, "minByteLength", controlName, "minByteLength");
		// ime-mode  
		this.appendStringValue(psBuf, tag, "ime-mode", controlName, "imeMode");
		// inputMode  
		this.appendStringValue(psBuf, tag, "inputMode", controlName, "inputMode");
		//value
		Tag[] childTags = tag.getChilds("value");
		// Only the first <value> child is used; with none, no value is written.
		if(childTags != null && childTags.length > 0) {
			this.appendStringValue(psBuf, controlName, "value", childTags[0].getValue());
		}
	}

	/**
	 * Covers font, alignment, text decoration and transform, and the padding shorthand plus its
	 * four sides.
	 */
	protected void setIndividualStyle(String controlId, Tag tag, StringBuffer psBuf) {
		
		this.appendStringValue(psBuf, tag, "font-family", controlId, "fontFamily");
		this.appendNumberValue(psBuf, tag, "font-size", controlId, "fontSize");
		this.appendStringValue(psBuf, tag, "font-weight", controlId, "fontWeight");
		this.appendStringValue(psBuf, tag, "font-style", controlId, "fontStyle");
		this.appendStringValue(psBuf, tag, "text-align", controlId, "textAlign");
		this.appendStringValue(psBuf, tag, "vertical-align", controlId, "verticalAlign");
		this.appendStringValue(psBuf, tag, "text-decoration", controlId, "textDecoration");
		this.appendStringValue(psBuf, tag, "text-transform", controlId, "textTransform");
		
	    this.appendNumberValue(psBuf, tag, "padding", controlId, "padding");
	    this.appendNumberValue(psBuf, tag, "padding-left", controlId, "paddingLeft");
	    this.appendNumberValue(psBuf, tag, "padding-top", controlId, "paddingTop");
	    this.appendNumberValue(psBuf, tag, "padding-right", controlId, "paddingRight");
	    this.appendNumberValue(psBuf, tag, "padding-bottom", controlId, "paddingBottom");
	}


	protected String getControlType() {
		return controlType;
	}


	/**
	 * Marks the result as page JavaScript.
	 */
	protected short getOutputType() {
		return Constants.APP_PAGEJS_TYPE;
	}
}

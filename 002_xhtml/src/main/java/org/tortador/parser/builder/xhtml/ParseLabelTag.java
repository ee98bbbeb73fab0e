/*
 * Writes a "label" control's text, word wrapping and styles into page JavaScript. These include
 * background repeat, position and image, text alignment, fonts, padding and overflow.
 */
package org.tortador.parser.builder.xhtml;

import org.tortador.parser.Constants;
import org.tortador.parser.ui.Tag;

/**
 * Label  Tag Handler
 */
public class ParseLabelTag extends UIControlTagParser {

	protected static final String controlType = "label";	
	
	
	
	/** 
	 * Constructor call super
	 */
	public ParseLabelTag() {
		super();
	}
	
	/**
	 * setTextValue is called with null as its last argument; wordWrap is written as a boolean.
	 */
	protected void setIndividualAttribute(String controlId, Tag tag, StringBuffer psBuf) {

	    this.setTextValue(tag, psBuf, controlId, null);
	    this.appendBooleanValue(psBuf, tag, "wordWrap", controlId, "wordWrap");
	}

	protected void setIndividualStyle(String controlId, Tag tag, StringBuffer psBuf) {

		this.appendStringValue(psBuf, tag, "background-repeat", controlId, "backgroundRepeat");
		this.appendStringValue(psBuf, tag, "background-position", controlId, "backgroundPosition");
		// The background image passes through appendBackgroundPathValue rather than the plain
		// string writer.
		this.appendBackgroundPathValue(psBuf, tag, "background-image", controlId, "backgroundImage");
		this.appendStringValue(psBuf, tag, "text-align", controlId, "textAlign");
		this.appendStringValue(psBuf, tag, "vertical-align", controlId, "verticalAlign");
		this.appendStringValue(psBuf, tag, "text-decoration", controlId, "textDecoration");
		this.appendStringValue(psBuf, tag, "font-family", controlId, "fontFamily");
		this.appendNumberValue(psBuf, tag, "font-size", controlId, "fontSize");
		this.appendStringValue(psBuf, tag, "font-weight", controlId, "fontWeight");
		this.appendStringValue(psBuf, tag, "font-style", controlId, "fontStyle");
		this.appendNumberValue(psBuf, tag, "padding", controlId, "padding");
	    this.appendNumberValue(psBuf, tag, "padding-left", controlId, "paddingLeft");
	    this.appendNumberValue(psBuf, tag, "padding-top", controlId, "paddingTop");
	    this.appendNumberValue(psBuf, tag, "padding-right", controlId, "paddingRight");
	    this.appendNumberValue(psBuf, tag, "padding-bottom", controlId, "paddingBottom");
	    
	    // Overflow is read from "overflow", "overflowX" and "overflowY"; the last two names are
	    // camelCase here, not the hyphenated form.
	    this.appendStringValue(psBuf, tag, "overflow", controlId, "overflow");
		this.appendStringValue(psBuf, tag, "overflowX", controlId, "overflowX");
		this.appendStringValue(psBuf, tag, "overflowY", controlId, "overflowY");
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

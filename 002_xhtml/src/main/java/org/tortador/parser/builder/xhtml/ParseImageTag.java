/*
 * Emits JavaScript for an image control: source paths as attributes, and opacity and border as
 * style.
 */
package org.tortador.parser.builder.xhtml;

import org.tortador.parser.Constants;
import org.tortador.parser.ui.Tag;

public class ParseImageTag extends UIControlTagParser {

	protected static final String controlType = "image";
	
	protected String getControlType() {
		return controlType;
	}
	
	protected short getOutputType() {
		return Constants.APP_PAGEJS_TYPE;
	}
	
	protected void setIndividualAttribute(String name, Tag tag,
			StringBuffer sB) {

		// Both sources go through appendPathValue rather than appendStringValue, unlike plain text
		// attributes.
		this.appendPathValue(sB, tag, "src", name, "src");
		this.appendPathValue(sB, tag, "altSrc", name, "altSrc");
	}

	protected void setIndividualStyle(String name, Tag tag,
			StringBuffer sB) {
		this.appendNumberValue(sB, tag, "imageOpacity", name, "imageOpacity");
		this.appendStringValue(sB, tag, "border-style", name, "borderStyle");
		this.appendStringValue(sB, tag, "border-color", name, "borderColor");
		
	}
}

/*
 * Builds script for a button control. setIndividualAttribute writes the button text, and
 * setIndividualStyle maps font, background, padding, text and wordWrap attributes to properties on
 * the control's object path. After those it handles any image child tags, each of which sets one
 * state image.
 */
package org.tortador.parser.builder.xhtml;

import org.tortador.parser.Constants;
import org.tortador.parser.ui.Tag;

/**
 * 解析button标签
 */
public class ParseButtonTag extends UIControlTagParser {

	/**
	 * Returned by getControlType as this parser's control type.
	 */
	protected static final String controlType = "button";

	/**
	 * Passes null as the last argument of setTextValue.
	 */
	protected void setIndividualAttribute(String objectPath, Tag tag, StringBuffer buffer) {
		// Set button text
		setTextValue(tag, buffer, objectPath, null);
	}

	protected void setIndividualStyle(String objectPath, Tag tag, StringBuffer buffer) {
		appendStringValue(buffer, tag, "font-family", objectPath, "fontFamily");
		appendNumberValue(buffer, tag, "font-size", objectPath, "fontSize");
		appendStringValue(buffer, tag, "font-weight", objectPath, "fontWeight");
		appendStringValue(buffer, tag, "font-style", objectPath, "fontStyle");

		appendStringValue(buffer, tag, "background-repeat", objectPath, "backgroundRepeat");
		appendStringValue(buffer, tag, "background-position", objectPath, "backgroundPosition");
		appendBackgroundPathValue(buffer, tag, "background-image", objectPath, "backgroundImage");
		appendStringValue(buffer, tag, "background-color", objectPath, "backgroundColor");

		appendNumberValue(buffer, tag, "padding", objectPath, "padding");
		appendNumberValue(buffer, tag, "padding-left", objectPath, "paddingLeft");
		appendNumberValue(buffer, tag, "padding-top", objectPath, "paddingTop");
		appendNumberValue(buffer, tag, "padding-right", objectPath, "paddingRight");
		appendNumberValue(buffer, tag, "padding-bottom", objectPath, "paddingBottom");

		appendStringValue(buffer, tag, "text-decoration", objectPath, "textDecoration");
		appendStringValue(buffer, tag, "text-align", objectPath, "textAlign");

		appendBooleanValue(buffer, tag, "wordWrap", objectPath, "wordWrap");

		// getChilds may return null, which the loop condition allows for, so a button with no
		// image children emits no image properties.
		Tag imageTags[] = tag.getChilds("image");
		for (int imageIndex = 0; imageTags != null && imageIndex < imageTags.length; imageIndex++) {
			Tag imageTag = imageTags[imageIndex];
			String imageType = imageTag.getAttribute("type");
			String propertyName = null;
			// The image type chooses the property. focused, pushed and mouseover map to
			// imageFocused, imagePushed and imageMouseover. Any other type, or a missing one
			// (null), skips that image. Two images of the same type both emit, and the later one
			// comes last in the script.
			if ("focused".equals(imageType)) {
				propertyName = "imageFocused";
			} else if ("pushed".equals(imageType)) {
				propertyName = "imagePushed";
			} else if ("mouseover".equals(imageType)) {
				propertyName = "imageMouseover";
			} else {
				continue;
			}
			// The image's own src attribute is read here, not the button's.
			appendBackgroundPathValue(buffer, imageTag, "src", objectPath, propertyName);
		}
	}

	protected String getControlType() {
		return controlType;
	}

	protected short getOutputType() {
		return Constants.APP_PAGEJS_TYPE;
	}
}

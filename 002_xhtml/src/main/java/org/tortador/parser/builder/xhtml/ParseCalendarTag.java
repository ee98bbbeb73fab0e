/*
 * Builds script for a calendar control. All of its settings are styles: colours, borders, fonts
 * and inner borders are written as string or number properties. The navigation images and file
 * names are written with appendPathValue instead of the plain string helper.
 */
package org.tortador.parser.builder.xhtml;

import org.tortador.parser.Constants;
import org.tortador.parser.ui.Tag;

/**
 * 解析calendar标签
 */
public class ParseCalendarTag extends UIControlTagParser {

	/**
	 * Returned by getControlType as this parser's control type.
	 */
	protected static final String controlType = "calendar";

	/**
	 * Left empty: the calendar has no attributes of its own, only styles.
	 */
	protected void setIndividualAttribute(String objectPath, Tag tag, StringBuffer buffer) {

	}

	protected void setIndividualStyle(String objectPath, Tag tag, StringBuffer buffer) {
		appendStringValue(buffer, tag, "selectedColor", objectPath, "selectedColor");
		appendStringValue(buffer, tag, "headerBackgroundColor", objectPath, "headerBackgroundColor");
		appendStringValue(buffer, tag, "bodyBackgroundColor", objectPath, "bodyBackgroundColor");
		appendStringValue(buffer, tag, "background-color", objectPath, "backgroundColor");
		// Border and font sizes are written as numbers, while colours and styles are written as
		// strings.
		appendNumberValue(buffer, tag, "border-width", objectPath, "borderWidth");
		appendStringValue(buffer, tag, "border-style", objectPath, "borderStyle");
		appendStringValue(buffer, tag, "border-color", objectPath, "borderColor");
		appendStringValue(buffer, tag, "font-family", objectPath, "fontFamily");
		appendNumberValue(buffer, tag, "font-size", objectPath, "fontSize");
		appendStringValue(buffer, tag, "font-weight", objectPath, "fontWeight");
		appendStringValue(buffer, tag, "font-style", objectPath, "fontStyle");
		appendStringValue(buffer, tag, "innerBorderStyle", objectPath, "innerBorderStyle");
		appendStringValue(buffer, tag, "innerBorderColor", objectPath, "innerBorderColor");
		appendNumberValue(buffer, tag, "innerBorderWidth", objectPath, "innerBorderWidth");
		// These four go through appendPathValue rather than appendStringValue, so any path
		// handling that helper applies also covers them.
		appendPathValue(buffer, tag, "toPreviousImage", objectPath, "toPreviousImage");
		appendPathValue(buffer, tag, "toNextImage", objectPath, "toNextImage");
		appendPathValue(buffer, tag, "defaultFileName", objectPath, "defaultFileName");
		appendPathValue(buffer, tag, "textFileName", objectPath, "textFileName");
	}

	protected String getControlType() {
		return controlType;
	}

	protected short getOutputType() {
		return Constants.APP_PAGEJS_TYPE;
	}
}

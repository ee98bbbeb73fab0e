/*
 * Builds script for a check control. setIndividualAttribute writes the layout, boolean and style
 * properties, then reads the first itemgroup child for its own properties. It then walks that
 * group's children in order, adding items and nodeset references. setIndividualStyle is empty, so
 * every style here is written on the attribute pass.
 */
package org.tortador.parser.builder.xhtml;

import org.tortador.parser.Constants;
import org.tortador.parser.ui.Tag;

/**
 * 解析checkbox标签
 */
public class ParseCheckboxTag extends UIControlTagParser {

	/**
	 * The control type is "check", not the tag name "checkbox".
	 */
	private static final String controlType = "check";

	protected void setIndividualAttribute(String objectPath, Tag tag, StringBuffer buffer) {

		// CheckStyle
		appendStringValue(buffer, tag, "displayMode", objectPath, "displayMode");
		appendNumberValue(buffer, tag, "displayNum", objectPath, "displayNum");
		appendNumberValue(buffer, tag, "horizontalGap", objectPath, "horizontalGap");
		appendNumberValue(buffer, tag, "verticalGap", objectPath, "verticalGap");
		appendNumberValue(buffer, tag, "offsetLeft", objectPath, "offsetLeft");
		appendNumberValue(buffer, tag, "offsetTop", objectPath, "offsetTop");
		appendBooleanValue(buffer, tag, "multiple", objectPath, "multiple");

		// ***** style attributes below ******
		appendStringValue(buffer, tag, "font-family", objectPath, "fontFamily");
		appendNumberValue(buffer, tag, "font-size", objectPath, "fontSize");
		appendStringValue(buffer, tag, "font-weight", objectPath, "fontWeight");
		appendStringValue(buffer, tag, "font-style", objectPath, "fontStyle");
		appendStringValue(buffer, tag, "overflow", objectPath, "overflow");
		appendStringValue(buffer, tag, "overflow-x", objectPath, "overflowX");
		appendStringValue(buffer, tag, "overflow-y", objectPath, "overflowY");
		// ***** style attributes above ******

		Tag[] itemgroups = tag.getChilds("itemgroup");
		if (itemgroups != null && itemgroups.length > 0) {
			Tag itemgroupTag = itemgroups[0];
			// Group properties are written under objectPath + ".itemgroup", while items are still
			// added against objectPath.
			String itemgroupPath = new StringBuffer().append(objectPath).append(".itemgroup").toString();

			// CheckItemgroupStyle
			appendStringValue(buffer, itemgroupTag, "labelPos", itemgroupPath, "labelPos");
			appendNumberValue(buffer, itemgroupTag, "height", itemgroupPath, "height");
			appendNumberValue(buffer, itemgroupTag, "width", itemgroupPath, "width");

			// ***** style attributes below ******
			appendStringValue(buffer, itemgroupTag, "text-align", itemgroupPath, "textAlign");
			appendStringValue(buffer, itemgroupTag, "vertical-align", itemgroupPath, "verticalAlign");
			appendStringValue(buffer, itemgroupTag, "background-color", itemgroupPath, "backgroundColor");
			appendNumberValue(buffer, itemgroupTag, "border-width", itemgroupPath, "borderWidth");
			appendStringValue(buffer, itemgroupTag, "border-style", itemgroupPath, "borderStyle");
			appendStringValue(buffer, itemgroupTag, "border-color", itemgroupPath, "borderColor");
			appendStringValue(buffer, itemgroupTag, "cursor", itemgroupPath, "cursor");
			// ***** style attributes above ******

			boolean staticDataSource = false;
			int childTagCnt = itemgroupTag.getChildTagCnt();
			for (int index = 0; index < childTagCnt; index++) {
				Tag ctag = itemgroupTag.getChildTag(index);
				if ("item".equals(ctag.getTagName())) {
					addItem(buffer, ctag, objectPath, staticDataSource);
				} else if ("itemset".equals(ctag.getTagName())) {
					if (!staticDataSource) {
						staticDataSource = true;
					}
					setNodesetRef(buffer, ctag, objectPath);
				}
			}
		}
	}

	/**
	 * Left empty because the style attributes are already written in setIndividualAttribute.
	 */
	protected void setIndividualStyle(String objectPath, Tag tag, StringBuffer buffer) {
	}

	protected String getControlType() {
		return controlType;
	}

	protected short getOutputType() {
		return Constants.APP_PAGEJS_TYPE;
	}
}

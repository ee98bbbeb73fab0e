/*
 * Builds script for a combo control. setIndividualAttribute writes the combo's own properties
 * first. It then writes the first listarea child's properties under ".listarea" and the first
 * itemgroup child's properties under ".itemgroup". Last, it walks that itemgroup's children in
 * order, adding items and nodeset references. The emitted order is therefore combo, list area,
 * item group, then items. setIndividualStyle is empty, so all styles are written on the attribute
 * pass.
 */
package org.tortador.parser.builder.xhtml;

import org.tortador.parser.Constants;
import org.tortador.parser.ui.Tag;

/**
 * 解析combobox标签
 */
public class ParseComboboxTag extends UIControlTagParser {

	/**
	 * The control type is "combo", not the tag name "combobox".
	 */
	private static final String controlType = "combo";

	protected void setIndividualAttribute(String objectPath, Tag tag, StringBuffer buffer) {

		// ComboStyle
		appendBooleanValue(buffer, tag, "readonly", objectPath, "readOnly");

		// ***** style attributes below ******
		appendStringValue(buffer, tag, "font-family", objectPath, "fontFamily");
		appendNumberValue(buffer, tag, "font-size", objectPath, "fontSize");
		appendStringValue(buffer, tag, "font-weight", objectPath, "fontWeight");
		appendStringValue(buffer, tag, "font-style", objectPath, "fontStyle");
		appendNumberValue(buffer, tag, "btnWidth", objectPath, "btnWidth");
		appendStringValue(buffer, tag, "btnBackgroundColor", objectPath, "btnBackgroundColor");
		appendStringValue(buffer, tag, "btnColor", objectPath, "btnColor");
		appendStringValue(buffer, tag, "btnImage", objectPath, "btnImage");
		appendStringValue(buffer, tag, "vertical-align", objectPath, "verticalAlign");
		appendNumberValue(buffer, tag, "padding", objectPath, "padding");
		appendNumberValue(buffer, tag, "padding-left", objectPath, "paddingLeft");
		appendNumberValue(buffer, tag, "padding-top", objectPath, "paddingTop");
		appendNumberValue(buffer, tag, "padding-right", objectPath, "paddingRight");
		appendNumberValue(buffer, tag, "padding-bottom", objectPath, "paddingBottom");
		// Length limits are written as numbers; nullable is written as a boolean.
		appendNumberValue(buffer, tag, "maxlength", objectPath, "maxLength");
		appendNumberValue(buffer, tag, "minlength", objectPath, "minLength");
		appendNumberValue(buffer, tag, "maxByteLength", objectPath, "maxByteLength");
		appendNumberValue(buffer, tag, "minByteLength", objectPath, "minByteLength");
		appendBooleanValue(buffer, tag, "nullable", objectPath, "nullable");
		appendStringValue(buffer, tag, "listDirection", objectPath, "listDirection");
		appendStringValue(buffer, tag, "ime-mode", objectPath, "imeMode");
		// Only the expand and collapse images use appendBackgroundPathValue; btnImage above is
		// written as a plain string.
		appendBackgroundPathValue(buffer, tag, "expandImage", objectPath, "expandImage");
		appendBackgroundPathValue(buffer, tag, "collapseImage", objectPath, "collapseImage");
		// ***** style attributes above ******
		appendStringValue(buffer, tag, "btnCursor", objectPath, "btnCursor");

		// Only the first listarea child counts; if there is none, no list area properties are
		// written.
		Tag[] listareas = tag.getChilds("listarea");
		if (listareas != null && listareas.length > 0) {
			Tag listareaTag = listareas[0];
			String listareaPath = new StringBuffer().append(objectPath).append(".listarea").toString();

			// ComboListAreaStyle
			appendStringValue(buffer, listareaTag, "class", listareaPath, "className");
			appendStringValue(buffer, listareaTag, "appearance", listareaPath, "appearance");
			appendBooleanValue(buffer, listareaTag, "multiSelect", listareaPath, "multiSelect");
			// size is written as a number and heightBySize as a boolean, both from the listarea
			// tag.
			appendNumberValue(buffer, listareaTag, "size", listareaPath, "size");
			appendBooleanValue(buffer, listareaTag, "heightBySize", listareaPath, "heightBySize");
			appendStringValue(buffer, listareaTag, "color", listareaPath, "color");
			appendStringValue(buffer, listareaTag, "focusColor", listareaPath, "focusColor");
			appendStringValue(buffer, listareaTag, "background-color", listareaPath, "backgroundColor");
			appendStringValue(buffer, listareaTag, "focusBackgroundColor", listareaPath, "focusBackgroundColor");
			appendNumberValue(buffer, listareaTag, "border-width", listareaPath, "borderWidth");
			appendStringValue(buffer, listareaTag, "border-style", listareaPath, "borderStyle");
			appendStringValue(buffer, listareaTag, "border-color", listareaPath, "borderColor");
			appendNumberValue(buffer, listareaTag, "cellSpacing", listareaPath, "cellSpacing");
			appendNumberValue(buffer, listareaTag, "height", listareaPath, "height");
			appendStringValue(buffer, listareaTag, "hoverBackgroundColor", listareaPath, "hoverBackgroundColor");
			appendBooleanValue(buffer, listareaTag, "widthByMaxLength", listareaPath, "widthByMaxLength");
		}

		// Only the first itemgroup is read, and its items are added against objectPath, not
		// against the item group path.
		Tag[] itemgroups = tag.getChilds("itemgroup");
		if (itemgroups != null && itemgroups.length > 0) {
			Tag itemgroupTag = itemgroups[0];
			String itemgroupPath = new StringBuffer().append(objectPath).append(".itemgroup").toString();

			// ComboItemgroupStyle
			appendStringValue(buffer, itemgroupTag, "class", itemgroupPath, "className");
			// selectorWidth is written as a string, unlike the numeric height and padding values
			// below.
			appendStringValue(buffer, itemgroupTag, "selectorWidth", itemgroupPath, "selectorWidth");

			// ***** style attributes below ******
			appendNumberValue(buffer, itemgroupTag, "border-width", itemgroupPath, "borderWidth");
			appendStringValue(buffer, itemgroupTag, "border-style", itemgroupPath, "borderStyle");
			appendStringValue(buffer, itemgroupTag, "border-color", itemgroupPath, "borderColor");
			appendNumberValue(buffer, itemgroupTag, "height", itemgroupPath, "height");
			appendStringValue(buffer, itemgroupTag, "text-align", itemgroupPath, "textAlign");
			appendStringValue(buffer, itemgroupTag, "vertical-align", itemgroupPath, "verticalAlign");
			appendNumberValue(buffer, itemgroupTag, "padding", itemgroupPath, "padding");
			appendNumberValue(buffer, itemgroupTag, "padding-left", itemgroupPath, "paddingLeft");
			appendNumberValue(buffer, itemgroupTag, "padding-top", itemgroupPath, "paddingTop");
			appendNumberValue(buffer, itemgroupTag, "padding-right", itemgroupPath, "paddingRight");
			appendNumberValue(buffer, itemgroupTag, "padding-bottom", itemgroupPath, "paddingBottom");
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

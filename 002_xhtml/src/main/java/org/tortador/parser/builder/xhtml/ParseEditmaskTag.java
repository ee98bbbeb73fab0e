/*
 * Maps an editmask tag onto the edit mask control in the page script: plain attributes, an
 * optional default value, converted mask and format strings, and style settings. The converted
 * strings go to regMask and regFormat, while the raw ones are still written as mask and format.
 */
package org.tortador.parser.builder.xhtml;

import org.tortador.parser.Constants;
import org.tortador.parser.ui.Tag;

public class ParseEditmaskTag extends UIControlTagParser {

	protected static final String controlType = "editmask";

	protected void setIndividualAttribute(String controlName,Tag tagInfo,StringBuffer scriptBuffer){
	
		//個別属性
		appendStringValue(scriptBuffer,tagInfo,"maskPrompt",controlName, "maskPrompt");
		// Only the first value child is used; without one no value is written and processing
		// continues with the remaining attributes.
		Tag[] vTags = tagInfo.getChilds("value");
		if (vTags != null && vTags.length > 0) {
			appendStringValue(scriptBuffer, controlName, "value", vTags[0].getValue());
		}

		appendNumberValue(scriptBuffer,tagInfo,"spinWidth",controlName, "spinWidth");
		appendNumberValue(scriptBuffer,tagInfo,"spinNum",controlName, "spinNum");
		appendBooleanValue(scriptBuffer,tagInfo,"useSpin",controlName, "useSpin");

		// Some tag names are renamed for the script, e.g. readonly to readOnly, maxlength to
		// maxLength and ime-mode to imeMode.
		appendBooleanValue(scriptBuffer,tagInfo,"readonly",controlName, "readOnly");
		appendNumberValue(scriptBuffer,tagInfo,"maxlength",controlName, "maxLength");
		appendNumberValue(scriptBuffer,tagInfo,"minlength",controlName, "minLength");
		appendBooleanValue(scriptBuffer,tagInfo,"nullable",controlName, "nullable");
		appendNumberValue(scriptBuffer,tagInfo,"maxByteLength",controlName, "maxByteLength");
		appendNumberValue(scriptBuffer,tagInfo,"minByteLength",controlName, "minByteLength");
		appendPathValue(scriptBuffer,tagInfo,"calendarImageUrl",controlName, "calendarImageUrl");
		appendBooleanValue(scriptBuffer,tagInfo,"calendarEnable",controlName, "calendarEnable");
		appendStringValue(scriptBuffer,tagInfo,"ime-mode",controlName, "imeMode");
		appendStringValue(scriptBuffer,tagInfo,"formatType",controlName, "formatType");
		appendStringValue(scriptBuffer, tagInfo, "inputMode", controlName, "inputMode");
		appendStringValue(scriptBuffer, tagInfo, "readOnlyWithCalendar", controlName, "readOnlyWithCalendar");
		//formatTypeに応じて変換したマスクとフォーマットを設定
		String mask = tagInfo.getAttribute("mask");
		String format = tagInfo.getAttribute("format");
		String formatType = tagInfo.getAttribute("formatType");

		// mask and format are each passed with formatType to convertToCreFormat, and those
		// results, not the raw attributes, feed regMask and regFormat.
		String eximask = convertToCreFormat(formatType,mask);
		String eximformat = convertToCreFormat(formatType,format);

		// These calls take the value directly rather than reading a tag attribute, so they are
		// made even when mask or format is absent; how a null result is written is left to
		// appendStringValue.
		appendStringValue(scriptBuffer,controlName, "regMask",eximask);
		appendStringValue(scriptBuffer,controlName, "regFormat",eximformat);
		appendStringValue(scriptBuffer, tagInfo, "mask", controlName, "mask");
		appendStringValue(scriptBuffer, tagInfo, "format", controlName, "format");

		appendPathValue(scriptBuffer,tagInfo,"defaultFileName",controlName, "defaultFileName"); 
        appendPathValue(scriptBuffer,tagInfo,"textFileName",controlName, "textFileName"); 
	}

	
	/**
	 * Style pass for text, font and padding; unlike the date input, text-transform is also set
	 * here, and sizes go through appendNumberValue.
	 */
	protected void setIndividualStyle(String controlName,Tag tagInfo,StringBuffer scriptBuffer){

		appendStringValue(scriptBuffer,tagInfo,"text-align",controlName, "textAlign");
		appendStringValue(scriptBuffer,tagInfo,"text-decoration",controlName, "textDecoration");
		appendStringValue(scriptBuffer,tagInfo,"text-transform",controlName, "textTransform");

		appendStringValue(scriptBuffer,tagInfo,"font-family",controlName, "fontFamily");
		appendNumberValue(scriptBuffer,tagInfo,"font-size",controlName, "fontSize");
		appendStringValue(scriptBuffer,tagInfo,"font-weight",controlName, "fontWeight");
		appendStringValue(scriptBuffer,tagInfo,"font-style",controlName, "fontStyle");
		appendNumberValue(scriptBuffer,tagInfo,"padding",controlName, "padding");
		appendNumberValue(scriptBuffer,tagInfo,"padding-left",controlName, "paddingLeft");
		appendNumberValue(scriptBuffer,tagInfo,"padding-top",controlName, "paddingTop");
		appendNumberValue(scriptBuffer,tagInfo,"padding-right",controlName, "paddingRight");
		appendNumberValue(scriptBuffer,tagInfo,"padding-bottom",controlName, "paddingBottom");
            
	}

	/** 
	 * コントロールタイプを返します。
	 * 
	 * @see org.tortador.parser.builder.xhtml.UIControlTagParser#getControlType()
	 * @return コントロールタイプ 
	 */
	protected String getControlType() {
		return controlType;
	}

	/** 
	 * 出力種別を返します。
	 * 
	 * @see org.tortador.parser.builder.xhtml.UIControlTagParser#getOutputType()
	 * @return 出力種別 
	 */
	protected short getOutputType() {
		return Constants.APP_PAGEJS_TYPE;
	}
}

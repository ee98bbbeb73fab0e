/*
 * Maps a dateinput tag's attributes, style settings and optional default value onto properties of
 * the date input control in the page script.
 */
package org.tortador.parser.builder.xhtml;

import org.tortador.parser.Constants;
import org.tortador.parser.ui.Tag;

public class ParseDateInputTag extends UIControlTagParser {

	protected static final String controlType = "dateinput";

	protected void setIndividualAttribute(String controlName,Tag tagInfo,StringBuffer scriptBuffer){
		
		//個別属性
		appendBooleanValue(scriptBuffer,tagInfo,"calendarEnable",controlName, "calendarEnable");
		appendStringValue(scriptBuffer,tagInfo,"format",controlName, "format");
		appendStringValue(scriptBuffer,tagInfo,"mask",controlName, "mask");
		appendStringValue(scriptBuffer,tagInfo,"formatType",controlName, "formatType");
		appendStringValue(scriptBuffer,tagInfo,"maskPrompt",controlName, "maskPrompt");
		appendStringValue(scriptBuffer,tagInfo,"min",controlName, "min");
		appendStringValue(scriptBuffer,tagInfo,"max",controlName, "max");
		appendBooleanValue(scriptBuffer,tagInfo,"nullable",controlName, "nullable");
		// Image and file name attributes go through appendPathValue rather than appendStringValue,
		// keeping path handling apart from plain strings.
		appendPathValue(scriptBuffer,tagInfo,"calendarImageUrl",controlName, "calendarImageUrl");

		// The tag's readonly attribute is written under the script name readOnly.
		appendBooleanValue(scriptBuffer,tagInfo,"readonly",controlName, "readOnly");
		// format and mask are written a second time as regFormat and regMask with the raw values;
		// the editmask parser converts them first instead.
		appendStringValue(scriptBuffer,tagInfo,"format",controlName, "regFormat");
		appendStringValue(scriptBuffer,tagInfo,"mask",controlName, "regMask");
		appendStringValue(scriptBuffer,tagInfo,"readOnlyWithCalendar",controlName, "readOnlyWithCalendar");
		appendPathValue(scriptBuffer,tagInfo,"defaultFileName",controlName, "defaultFileName"); 
	    appendPathValue(scriptBuffer,tagInfo,"textFileName",controlName, "textFileName"); 
		//デフォルト値が設定されている場合にのみ実行
		Tag[] vTags = tagInfo.getChilds("value");
		// The early return has to stay last: only the default value depends on a value child, and
		// only the first such child is read.
		if (vTags == null || vTags.length <= 0) {
			return;
		}
		appendStringValue(scriptBuffer, controlName, "value", vTags[0].getValue());

	}

	/**
	 * Style pass for alignment, font, decoration and padding; font size and padding go through
	 * appendNumberValue.
	 */
	protected void setIndividualStyle(String controlName, Tag tagInfo, StringBuffer scriptBuffer){

		appendStringValue(scriptBuffer,tagInfo,"text-align",controlName, "textAlign");
		appendStringValue(scriptBuffer,tagInfo,"vertical-align",controlName, "verticalAlign");

		appendStringValue(scriptBuffer,tagInfo,"font-family",controlName, "fontFamily");
		appendNumberValue(scriptBuffer,tagInfo,"font-size",controlName, "fontSize");
		appendStringValue(scriptBuffer,tagInfo,"font-weight",controlName, "fontWeight");
		appendStringValue(scriptBuffer,tagInfo,"font-style",controlName, "fontStyle");
		appendStringValue(scriptBuffer,tagInfo,"text-decoration",controlName, "textDecoration");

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

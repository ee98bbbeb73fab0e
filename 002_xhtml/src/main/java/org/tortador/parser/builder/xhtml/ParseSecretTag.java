/*
 * Turns a secret-input tag into page-script assignments for the widget named objName, using the
 * append helpers inherited from UIControlTagParser. setIndividualAttribute covers the length,
 * byte-length, nullability and input-mode attributes. setIndividualStyle covers font, alignment,
 * decoration and padding. Each helper call pairs a tag attribute name with the script-side
 * property name it is written under.
 */
package org.tortador.parser.builder.xhtml;

import org.tortador.parser.Constants;
import org.tortador.parser.ui.Tag;

public class ParseSecretTag extends UIControlTagParser {

	/**
	 * Returned by getControlType to identify this parser's widget as the secret control type.
	 */
	protected static final String controlType = "secret";

	/**
	 * コントロールタイプを取得します。
	 */
	protected String getControlType() {
		return controlType;
	}

	/**
	 * <p>出力タイプを取得します。</p>
	 */
	protected short getOutputType() {
		// Page-script output, unlike ParseStyleTag, which reports template output for its verbatim
		// XML.
		return Constants.APP_PAGEJS_TYPE;
	}


	/**
	 * 個別の属性を子コントロールに設定します。
	 * @param objName 対象のウィジット名
	 * @param tag 対象のタグ
	 * @param buffer 追加・変更点が出力されるバッファ
	 */
	protected void setIndividualAttribute(String objName, Tag tag, StringBuffer buffer) {
		// maxlength
		appendNumberValue(buffer, tag, "maxlength", objName, "maxLength");
		// minlength
		appendNumberValue(buffer, tag, "minlength", objName, "minLength");
		// nullable
		appendBooleanValue(buffer, tag, "nullable", objName, "nullable");
		// maxByteLength
		appendNumberValue(buffer, tag, "maxByteLength", objName, "maxByteLength");
		// minByteLength
		appendNumberValue(buffer, tag, "minByteLength", objName, "minByteLength");
		// ime-mode
		appendStringValue(buffer, tag, "ime-mode", objName, "imeMode");
		// inputMode
		appendStringValue(buffer, tag, "inputMode", objName, "inputMode");
	}

	/**
	 * 個別のスタイルを子コントロールに設定します。
	 * @param objName 対象のウィジット名
	 * @param tag 対象のタグ
	 * @param buffer 追加・変更点が出力されるバッファ
	 */
	protected void setIndividualStyle(String objName, Tag tag, StringBuffer buffer) {
		// font-family
		appendStringValue(buffer, tag, "font-family", objName, "fontFamily");
		// font-size
		appendNumberValue(buffer, tag, "font-size", objName, "fontSize");
		// font-weight
		appendStringValue(buffer, tag, "font-weight", objName, "fontWeight");
		// font-style
		appendStringValue(buffer, tag, "font-style", objName, "fontStyle");
		// text-align
		appendStringValue(buffer, tag, "text-align", objName, "textAlign");
		// vertical-align
		appendStringValue(buffer, tag, "vertical-align", objName, "verticalAlign");
		// text-decoration
		appendStringValue(buffer, tag, "text-decoration", objName, "textDecoration");

		// padding
		appendNumberValue(buffer, tag, "padding", objName, "padding");
		// The per-side paddings are appended after the shorthand padding, so each side assignment
		// lands later in the buffer than the shorthand one.
		appendNumberValue(buffer, tag, "padding-left", objName, "paddingLeft");
		appendNumberValue(buffer, tag, "padding-top", objName, "paddingTop");
		appendNumberValue(buffer, tag, "padding-right", objName, "paddingRight");
		appendNumberValue(buffer, tag, "padding-bottom", objName, "paddingBottom");
	}

}

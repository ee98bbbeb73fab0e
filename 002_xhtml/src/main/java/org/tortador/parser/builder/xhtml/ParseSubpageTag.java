/*
 * Generates page-script for a subpage control. The src attribute goes through appendPathValue and
 * the overflow attributes through appendStringValue, and no individual styles are set. end emits a
 * poPage.openPage call with the tag's id and the frame page type.
 */
package org.tortador.parser.builder.xhtml;

import org.tortador.parser.Constants;
import org.tortador.parser.ui.Tag;

public class ParseSubpageTag extends UIControlTagParser {

	protected static final String controlType = "subpage";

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
		return Constants.APP_PAGEJS_TYPE;
	}

	/**
	 * 個別の属性を子コントロールに設定します。
	 * @param objName 対象のウィジット名
	 * @param tag 対象のタグ
	 * @param buffer 追加・変更点が出力されるバッファ
	 */
	protected void setIndividualAttribute(String objName, Tag tag, StringBuffer buffer) {
		// src
		appendPathValue(buffer, tag, "src", objName, "src");
		// overflow
		appendStringValue(buffer, tag, "overflow", objName, "overflow");
		appendStringValue(buffer, tag, "overflow-x", objName, "overflowX");
		appendStringValue(buffer, tag, "overflow-y", objName, "overflowY");
	}

	/**
	 * 個別のスタイルを子コントロールに設定します。
	 * @param objName 対象のウィジット名
	 * @param tag 対象のタグ
	 * @param buffer 追加・変更点が出力されるバッファ
	 */
	protected void setIndividualStyle(String objName, Tag tag, StringBuffer buffer) {
	}

	/**
	 * The id goes through getNullStr, and the two other text arguments are written as empty
	 * literal strings.
	 */
	protected void end(String objName, Tag tag, StringBuffer  buffer){
		buffer.append("poPage.openPage(");
		buffer.append(getNullStr(tag.getAttribute("id")));
		buffer.append(", '', tortaDor.form.PageType.FRAME, '');\n");
	}
}

/*
 * Maps an ellipse tag onto its shape control in the page script; it has no attributes of its own
 * and only sets gradient fill style.
 */
package org.tortador.parser.builder.xhtml;

import org.tortador.parser.Constants;
import org.tortador.parser.ui.Tag;

public class ParseEllipseTag extends ShapeControlTagParser {

	protected static final String controlType = "ellipse";

	protected void setIndividualAttribute(String controlName, Tag tagInfo,StringBuffer scriptBuffer){
		//個別属性
	}

	protected void setIndividualStyle(String controlName, Tag tagInfo,StringBuffer scriptBuffer){
		//グラデーション
		appendStringValue(scriptBuffer, tagInfo, "fillStartColor", controlName,"fillStartColor");
		appendStringValue(scriptBuffer, tagInfo, "fillEndColor", controlName,"fillEndColor");
		appendStringValue(scriptBuffer, tagInfo, "fillType", controlName,"fillType");
		// fillAngle and fillOpacity are written as numbers, the colors and fill type as strings.
		appendNumberValue(scriptBuffer, tagInfo, "fillAngle", controlName,"fillAngle");
		appendNumberValue(scriptBuffer, tagInfo, "fillOpacity", controlName,"fillOpacity");

	}

	/** 
	 * コントロールタイプを返します。
	 * 
	 * @return コントロールタイプ 
	 */
	protected String getControlType() {
		return controlType;
	}

	/** 
	 * 出力種別を返します。
	 * 
	 * @return 出力種別 
	 */
	protected short getOutputType() {
		return Constants.APP_PAGEJS_TYPE;
	}
}

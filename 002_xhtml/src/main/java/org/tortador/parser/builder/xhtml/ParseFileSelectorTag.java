/*
 * Maps a fileselector tag onto the page-script control. The style pass sets font and padding for
 * the control itself, then styles and captions its browse button from the first browsebutton
 * child, writing to the controlName.browseBtn sub-object.
 */
package org.tortador.parser.builder.xhtml;

import org.tortador.parser.Constants;
import org.tortador.parser.ui.Tag;

public class ParseFileSelectorTag extends UIControlTagParser {
	protected static final String controlType = "fileselector";

	/**
	 * No attributes of its own; all settings are written in the style pass.
	 */
	protected void setIndividualAttribute(String controlName, Tag tagInfo, StringBuffer scriptBuffer){
		//個別属性
		
	}
	protected void setIndividualStyle(String controlName, Tag tagInfo, StringBuffer scriptBuffer) {
		appendStringValue(scriptBuffer, tagInfo, "font-family", controlName, "fontFamily");
		appendNumberValue(scriptBuffer, tagInfo, "font-size", controlName, "fontSize");
		appendStringValue(scriptBuffer, tagInfo, "font-weight", controlName, "fontWeight");
		appendStringValue(scriptBuffer, tagInfo, "font-style", controlName, "fontStyle");
		appendNumberValue(scriptBuffer, tagInfo, "padding", controlName, "padding");

		appendNumberValue(scriptBuffer, tagInfo, "padding-left", controlName, "paddingLeft");
		appendNumberValue(scriptBuffer, tagInfo, "padding-top", controlName, "paddingTop");
		appendNumberValue(scriptBuffer, tagInfo, "padding-right", controlName, "paddingRight");
		appendNumberValue(scriptBuffer, tagInfo, "padding-bottom", controlName, "paddingBottom");

		//子要素
		Tag[] vTag_ = tagInfo.getChilds("browsebutton");
		// Without a browsebutton child the button gets no settings here, and extra browsebutton
		// children are ignored; for a control named fs1 the settings target fs1.browseBtn.
		if(vTag_!=null && vTag_.length>0){
			//参照ボタン
			Tag tag_ = vTag_[0];
			String groupControlName_ = new StringBuffer().append(controlName).append(".browseBtn").toString();

			//class
			appendStringValue(scriptBuffer, tag_, "class", groupControlName_, "className");
			//value(caption)
			appendStringValue(scriptBuffer, tag_, "value", groupControlName_,"value");
	
			//font
			appendStringValue(scriptBuffer, tag_, "font-family", groupControlName_,"fontFamily");
			appendNumberValue(scriptBuffer, tag_, "font-size", groupControlName_,"fontSize");
			appendStringValue(scriptBuffer, tag_, "font-style", groupControlName_,"fontStyle");
			appendStringValue(scriptBuffer, tag_, "font-weight", groupControlName_,"fontWeight");
	
			//Border
			appendNumberValue(scriptBuffer, tag_, "border-width", groupControlName_,"borderWidth");
			appendNumberValue(scriptBuffer, tag_, "border-left-width", groupControlName_,"borderLeftWidth");
			appendNumberValue(scriptBuffer, tag_, "border-top-width", groupControlName_,"borderTopWidth");
			appendNumberValue(scriptBuffer, tag_, "border-right-width", groupControlName_,"borderRightWidth");
			appendNumberValue(scriptBuffer, tag_, "border-bottom-width", groupControlName_,"borderBottomWidth");
			appendStringValue(scriptBuffer, tag_, "border-style", groupControlName_,"borderStyle");
			appendStringValue(scriptBuffer, tag_, "border-color", groupControlName_,"borderColor");
			//color
			appendStringValue(scriptBuffer, tag_, "background-color", groupControlName_,"backgroundColor");
			appendStringValue(scriptBuffer, tag_, "color", groupControlName_,"color");
			// The background image goes through appendBackgroundPathValue, not appendStringValue,
			// so image references are handled apart from plain strings.
			appendBackgroundPathValue(scriptBuffer, tag_, "background-image", groupControlName_,"backgroundImage"); 
			appendStringValue(scriptBuffer, tag_, "background-repeat", groupControlName_,"backgroundRepeat"); 
			appendStringValue(scriptBuffer, tag_, "background-position", groupControlName_,"backgroundPosition"); 
			//width
			appendNumberValue(scriptBuffer, tag_, "width", groupControlName_,"width");

			// The caption is written twice, first from the button's value attribute and then
			// through setTextValue from its child text. The null tag name leaves the choice of
			// child tag to setTextValue, and the returned text is ignored.
			setTextValue(tag_,scriptBuffer,groupControlName_,null);
		}
	
	}
	protected String getControlType() {
		return controlType;
	}
	protected short getOutputType() {
		return Constants.APP_PAGEJS_TYPE;
	}

}

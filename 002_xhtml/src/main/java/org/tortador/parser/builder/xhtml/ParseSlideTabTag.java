/*
 * Generates page-script for a slide tab container: first the widget-level attributes, then
 * sub-controls built from its slidebuttons and slidepages children. createSubCtrl styles the
 * button strip and the page area and adds one tab per slidebutton through addTab. For each
 * slidePage it looks the page up by id and hands every child tag to the parser that
 * XHTMLTagParserFactory returns. While a page's children are parsed, the page variable sits on top
 * of the request-shared parentContainer stack. setTextValue and setDynamicTextValue supply tab
 * titles as literal text, as a multilingual key in static mode, or as a data reference into the
 * multilingual data set.
 */
package org.tortador.parser.builder.xhtml;

import java.util.Stack;

import org.tortador.parser.Constants;
import org.tortador.parser.multilingual.LangKeyMap;
import org.tortador.parser.multilingual.LanguageManager;
import org.tortador.parser.ui.Tag;
import org.tortador.parser.ui.TagParser;
import org.tortador.parser.ui.TagParserFactory;

public class ParseSlideTabTag extends  UIContainerParser {

	/**
	 * Identifier returned by getControlType.
	 */
	private static final String controlType = "slidetab";

	protected void setIndividualAttribute(String objName, Tag tag, StringBuffer buffer){
		// 展開方向
		appendStringValue(buffer, tag, "expandDirection", objName, "expandDirection");
		// 選択ページID
		appendStringValue(buffer, tag, "selectedPageId", objName, "selectedPageId");
		appendBooleanValue(buffer, tag, "closable", objName, "closable");
		appendBooleanValue(buffer, tag, "renderAll", objName, "renderAll");
	}

	/**
	 * Emits nothing; styling for this control comes only from the slidebuttons and slidepages
	 * children handled in createSubCtrl.
	 */
	protected void setIndividualStyle(String objName, Tag tag, StringBuffer buffer){}

	protected void createSubCtrl(String objName, Tag tag, StringBuffer buffer) {
		// Opens the block that the final append closes; every output of this method, including
		// both var declarations, is written between the two braces.
		buffer.append("{\n");			// スコープ分け
		// Only the first slidebuttons child and the first slidepages child are used; any further
		// ones are ignored.
		Tag[] buttonsTag = tag.getChilds("slidebuttons");
		Tag[] pagesTag = tag.getChilds("slidepages");

		if(buttonsTag != null && buttonsTag.length > 0)
		{
			String  Ref = objName + ".slideButtons";
			appendStringValue(buffer, buttonsTag[0], "class", Ref, "className");
			appendStringValue(buffer, buttonsTag[0], "outerClass", Ref, "outerClassName");
			appendNumberValue(buffer, buttonsTag[0], "height", Ref, "height");
			appendStringValue(buffer, buttonsTag[0], "border-style", Ref, "borderStyle");
			appendNumberValue(buffer, buttonsTag[0], "border-width", Ref, "borderWidth");
			appendStringValue(buffer, buttonsTag[0], "border-color", Ref, "borderColor");

			appendStringValue(buffer, buttonsTag[0], "background-color", Ref, "backgroundColor");
			appendBackgroundPathValue(buffer, buttonsTag[0], "background-image", Ref, "backgroundImage");
			appendBackgroundPathValue(buffer, buttonsTag[0], "imageFocused", Ref, "imageFocused");
			appendStringValue(buffer, buttonsTag[0], "background-repeat", Ref, "backgroundRepeat");
			appendStringValue(buffer, buttonsTag[0], "background-position", Ref, "backgroundPosition");
			appendStringValue(buffer, buttonsTag[0], "focusBackgroundColor", Ref, "focusBackgroundColor");
			appendStringValue(buffer, buttonsTag[0], "focusColor", Ref, "focusColor");

			appendStringValue(buffer, buttonsTag[0], "font-family", Ref, "fontFamily");
			appendNumberValue(buffer, buttonsTag[0], "font-size", Ref, "fontSize");
			appendStringValue(buffer, buttonsTag[0], "font-weight", Ref, "fontWeight");
			appendStringValue(buffer, buttonsTag[0], "font-style", Ref, "fontStyle");

			// padding
			appendNumberValue(buffer, buttonsTag[0], "padding", Ref, "padding");
			appendNumberValue(buffer, buttonsTag[0], "padding-left", Ref, "paddingLeft");
			appendNumberValue(buffer, buttonsTag[0], "padding-top", Ref, "paddingTop");
			appendNumberValue(buffer, buttonsTag[0], "padding-right", Ref, "paddingRight");
			appendNumberValue(buffer, buttonsTag[0], "padding-bottom", Ref, "paddingBottom");

			appendNumberValue(buffer, buttonsTag[0], "border-bottom-width", Ref, "borderBottomWidth");
			appendNumberValue(buffer, buttonsTag[0], "border-right-width", Ref, "borderRightWidth");
			appendNumberValue(buffer, buttonsTag[0], "border-left-width", Ref, "borderLeftWidth");
			appendNumberValue(buffer, buttonsTag[0], "border-top-width", Ref, "borderTopWidth");


			appendStringValue(buffer, buttonsTag[0], "text-align", Ref, "textAlign");
			appendStringValue(buffer, buttonsTag[0], "color", Ref, "color");

			appendStringValue(buffer, buttonsTag[0], "text-decoration", Ref, "textDecoration");
			appendStringValue(buffer, buttonsTag[0], "cursor", Ref, "cursor");

			// Page-area styling is nested in the buttons branch, so it is written only when a
			// slidebuttons child exists; the page loop further down runs either way.
			if(pagesTag != null && pagesTag.length > 0)
			{
				// Ref is reused so the same helper calls now target the slidePages sub-object.
				Ref = objName + ".slidePages";

				appendStringValue(buffer, pagesTag[0], "class", Ref, "className");
				appendStringValue(buffer, pagesTag[0], "outerClass", Ref, "outerClassName");
				appendStringValue(buffer, pagesTag[0], "border-style", Ref, "borderStyle");
				appendNumberValue(buffer, pagesTag[0], "border-width", Ref, "borderWidth");
				appendStringValue(buffer, pagesTag[0], "border-color", Ref, "borderColor");

				appendStringValue(buffer, pagesTag[0], "background-color", Ref, "backgroundColor");


				appendNumberValue(buffer, pagesTag[0], "border-bottom-width", Ref, "borderBottomWidth");
				appendNumberValue(buffer, pagesTag[0], "border-right-width", Ref, "borderRightWidth");
				appendNumberValue(buffer, pagesTag[0], "border-left-width", Ref, "borderLeftWidth");
				appendNumberValue(buffer, pagesTag[0], "border-top-width", Ref, "borderTopWidth");
				appendStringValue(buffer, pagesTag[0], "overflow", Ref, "overflow");
				appendStringValue(buffer, pagesTag[0], "overflow-x", Ref, "overflowX");
				appendStringValue(buffer, pagesTag[0], "overflow-y", Ref, "overflowY");
			}


			// Declared once and reassigned for each button. For example, objName tab1 gives
			// tab1_slideTabBtnIns, so the per-button settings below always address the most
			// recently added tab.
			String  tabCtlVarName = objName + "_slideTabBtnIns";
			buffer.append("var ");
			buffer.append(tabCtlVarName);
			buffer.append(" = null;\n");

			Tag[] slideButtonTag = buttonsTag[0].getChilds("slidebutton");
			for (int  i = 0 ; i < slideButtonTag.length ; i++ ) {
				String id = slideButtonTag[i].getAttribute("id");
				String pageId = slideButtonTag[i].getAttribute("pageId");

				// The returned string becomes the tab title passed to addTab. It is the text
				// child's content, or the langKey in static multilingual mode.
				String title = setTextValue(slideButtonTag[i], buffer, objName, null);
				// For objName tab1 this emits tab1_slideTabBtnIns =
				// tab1.buttonSet.get(tab1.addTab(title,id,pageId)); so the value addTab returns is
				// used as the lookup key into buttonSet.
				buffer.append(tabCtlVarName);
				buffer.append(" = ");
				buffer.append(objName);
				buffer.append(".buttonSet.get(");
				buffer.append(objName);
				buffer.append(".addTab(");
				buffer.append(getNullStr(noCarriage(title)));
				buffer.append(",");
				buffer.append(getNullStr(noCarriage(id)));
				buffer.append(",");
				buffer.append(getNullStr(pageId));
				buffer.append("));\n");

				// Runs after the button variable is assigned, because any data reference it emits
				// is set on that variable.
				setDynamicTextValue(slideButtonTag[i], buffer, tabCtlVarName, null);
				setInstanceRef(tabCtlVarName, slideButtonTag[i], buffer);

				appendBackgroundPathValue(buffer, slideButtonTag[i], "background-image", tabCtlVarName, "backgroundImage");
				appendBackgroundPathValue(buffer, slideButtonTag[i], "imageFocused", tabCtlVarName, "imageFocused");
				appendStringValue(buffer, slideButtonTag[i], "background-repeat", tabCtlVarName, "backgroundRepeat");
				appendStringValue(buffer, slideButtonTag[i], "background-position", tabCtlVarName, "backgroundPosition");
			}
		}

		if(pagesTag != null && pagesTag.length > 0)
		{
			// The child name is slidePage with a capital P, unlike the lowercase slidebuttons,
			// slidepages and slidebutton names.
			Tag[] slidePageTag = pagesTag[0].getChilds("slidePage");
			String pageCtlVar = objName + "_slidePage";
			buffer.append("var ");
			buffer.append(pageCtlVar);
			buffer.append(" = null;\n");

			// Passed to every child parser as its parent name, while the appender and the
			// parentContainer stack carry the page variable.
			String innerCtlVar = objName + "_slideInnerCtl";

			TagParserFactory parseFactory = XHTMLTagParserFactory.getInstance();
			TagParser.Appender appender = getContainerAppender(pageCtlVar);

			for (int  i = 0 ; i < slidePageTag.length ; i++ ) {

				buffer.append("{\n");		// 内部ブロックにより、変数がページ毎に別々に管理されるようにする
				buffer.append(pageCtlVar);
				buffer.append(" = ");
				buffer.append(objName);
				// The page id is written between literal double quotes, so tab1 with page p1
				// yields tab1_slidePage = tab1.getPageById("p1");
				buffer.append(".getPageById(\"");
				buffer.append(slidePageTag[i].getAttribute("id"));
				buffer.append("\");\n");


				int childTagCnt = slidePageTag[i].getChildTagCnt();
				// The stack is shared across the parsers of one request. Pushing the page variable
				// before the children are parsed lets a nested container see this page as its
				// parent, and the pop afterwards restores the outer parent for the next page.
				Stack parentContainer = (Stack)requestInfo.getReqSharedData("parentContainer"); // 親Containerオブジェクト名
				// The first container in a request finds no stack and creates one, which is stored
				// by the setReqSharedData call below.
				if(parentContainer == null) {
					parentContainer = new Stack();
				}

				parentContainer.push(pageCtlVar);
				requestInfo.setReqSharedData("parentContainer", parentContainer);

				for (int  j = 0 ; j < childTagCnt ; j++ ) {
					Tag childTag = slidePageTag[i].getChildTag(j);
					TagParser tagParser = parseFactory.getTagParser(childTag, requestInfo);
					// Child tags for which the factory returns no parser produce no output.
					if (tagParser != null) {
						tagParser.parseTag(innerCtlVar, childTag, buffer, appender);
					}
				}
				parentContainer.pop();
				buffer.append("}\n");
			}
		}
		buffer.append("}\n");		// 内部ブロックにより、変数がオブジェクト毎に別々に管理されるようにする
	}

	/**
	 * Reads only the first child named cmpCtlName, which defaults to text. With a langKey and
	 * multilingual mode on, the key and text are registered in the current LangKeyMap. In static
	 * mode the key itself becomes the value and is emitted; otherwise nothing is emitted here.
	 * Without a langKey, an empty text emits nothing. For example, langKey menu.title in static
	 * mode returns menu.title.
	 */
	protected String setTextValue(Tag tag, StringBuffer buffer, String objName, String cmpCtlName){
		if(cmpCtlName == null || "".equals(cmpCtlName)){
			cmpCtlName = "text";
		}
		Tag[] childTag = tag.getChilds(cmpCtlName);
		String  value = "";

		if(childTag != null && childTag.length > 0){
			value = childTag[0].getValue();
		}

		if(tag.hasAttribute("langKey") && LanguageManager.isUseMultilingual()){
			LangKeyMap langKeyMap = LanguageManager.getCurrentLangKeyMap(requestInfo);
			String langKey = tag.getAttribute("langKey");
			langKeyMap.addLangKey(langKey, value);
			if(LanguageManager.isStaticMode()){
				value = langKey;
				appendStringValue(buffer, objName, "value", value);
			}
		}
		else if (!"".equals(value)) {
			appendStringValue(buffer, objName, "value", value);
		}

		return value;
	}

	/**
	 * Emits a data binding only when the tag has a langKey, multilingual mode is on and static
	 * mode is off, which is the case where setTextValue emitted no value; otherwise it writes
	 * nothing.
	 */
	protected void setDynamicTextValue(Tag tag, StringBuffer buffer, String objName, String cmpCtlName) {
		if(cmpCtlName == null || "".equals(cmpCtlName)){
			cmpCtlName = "text";
		}
		Tag[] childTag = tag.getChilds(cmpCtlName);
		String  value = "";
		if(childTag != null && childTag.length > 0){
			value = childTag[0].getValue();
		}

		if(tag.hasAttribute("langKey") && LanguageManager.isUseMultilingual() && !LanguageManager.isStaticMode()){
			LangKeyMap langKeyMap = LanguageManager.getCurrentLangKeyMap(requestInfo);
			String langKey = tag.getAttribute("langKey");
			langKeyMap.addLangKey(langKey, value);

			// For example, program id app/main gives app_main_Multilingual.
			String dataName = requestInfo.getPgmId().replace('/', '_') + "_Multilingual";

			buffer.append(objName);
			buffer.append(".data.setRef(");
			buffer.append(getNullStr(dataName));
			buffer.append(", ");

			// Dotted keys become XPath steps, e.g. "menu.title" maps to
			// /root/tortaDorLang/multilingual/menu/title.
			langKey = langKey.replaceAll("[.]", "/");

			buffer.append(getNullStr("/root/tortaDorLang/multilingual/" + langKey));
			buffer.append(");\n");
		}
	}

	/**
	 * コントロールタイプを取得します。
	 * @return コントロールタイプ
	 */
	protected String getControlType() {
		return controlType;
	}

	/**
	 * <p>出力タイプを取得します。</p>
	 * @return 出力タイプ
	 */
	protected short getOutputType() {
		return Constants.APP_PAGEJS_TYPE;
	}
}

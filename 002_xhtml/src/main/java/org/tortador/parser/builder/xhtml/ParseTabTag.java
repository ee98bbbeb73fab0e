/*
 * Generates the client script for a tab control from a tab tag, writing everything into the shared
 * buffer. parse picks the control id, then emits creation, attribute, style, event and sub-control
 * script in that order, followed by post-creation processing. createSubCtrl styles the first
 * tabheader and its first tabbuttons, then adds one tab per tabbutton. For each tabbutton that has
 * a tabpage at the same position, it parses that page's child tags through the parser factory,
 * with the page variable pushed on the request-shared "parentContainer" stack. setTextValue and
 * setDynamicTextValue turn a button's text child into a label or a multilingual key binding.
 */
package org.tortador.parser.builder.xhtml;

import java.util.Stack;

import org.tortador.parser.Constants;
import org.tortador.parser.multilingual.LangKeyMap;
import org.tortador.parser.multilingual.LanguageManager;
import org.tortador.parser.ui.ParsingResult;
import org.tortador.parser.ui.Tag;
import org.tortador.parser.ui.TagParser;
import org.tortador.parser.ui.TagParserFactory;

public class ParseTabTag extends UIContainerParser {

	/**
	 * A null or empty id falls back to "voCtl". The sub-control script calls addTab, getPageById
	 * and selectById on this id, so it is emitted only after the creation, attribute, style and
	 * event script for the same name.
	 */
	public ParsingResult parse(String id, Tag tag, StringBuffer buf, Appender appender) {
		String strTagId = id;
		if (strTagId == null || "".equals(strTagId)) {
			strTagId = "voCtl";
		}
		
		createControl(strTagId, tag, buf);
		setAttribute(strTagId, tag, buf);
		setStyle(strTagId, tag, buf);
		setEvent(strTagId, tag, buf);
		createSubCtrl(strTagId, tag, buf);
		
		processAfterCreation(strTagId, tag, buf, appender);
		
		return new ParsingResult(getOutputType());
	}
	
	private static final String controlType = "tab";
	
	protected String getControlType() {
		return controlType;
	}
	
	/**
	 * selectedPageId is written here as a property, and createSubCtrl also emits a selectById call
	 * for the same attribute after the tabs exist.
	 */
	protected void setIndividualAttribute(String id, Tag tag, StringBuffer buf) {
		appendStringValue(buf, tag, "selectedPageId", id, "selectedPageId");
		appendNumberValue(buf, tag, "headerHeight", id, "headerHeight");
		appendStringValue(buf, tag, "headerPos", id, "headerPos");
		appendBooleanValue(buf, tag, "renderAll", id, "renderAll");
	}
	
	/**
	 * No tab-specific style properties exist, so this step writes nothing.
	 */
	protected void setIndividualStyle(String id, Tag tag, StringBuffer buf) {
		 
	}
	
	/**
	 * Only the first tabheader, first tabbuttons and first tabpages elements are read; any further
	 * ones are ignored.
	 */
	protected void createSubCtrl(String id, Tag tag, StringBuffer buf) {
		// The opening brace is matched by the closing one at the end of this method, so the braces
		// wrap all sub-control script even when no header or pages are present.
		buf.append("{\n");
		Tag[] aryTabHeader = tag.getChilds("tabheader");
		Tag[] aryTabPages = tag.getChilds("tabpages");
		
		
		if (aryTabHeader != null && aryTabHeader.length > 0) {
			// Each call below maps a tag attribute name to a property on this path, e.g. id "tab1"
			// gives "tab1.tabHeader.borderWidth".
			String tabHeaderName = new StringBuffer().append(id).append(".tabHeader")
				.toString();
			appendNumberValue(buf, aryTabHeader[0], "border-width", tabHeaderName, "borderWidth");
			appendStringValue(buf, aryTabHeader[0], "border-style", tabHeaderName, "borderStyle");
			appendStringValue(buf, aryTabHeader[0], "border-color", tabHeaderName, "borderColor");
			appendStringValue(buf, aryTabHeader[0], "background-color", tabHeaderName, "backgroundColor");
			appendStringValue(buf, aryTabHeader[0], "class", tabHeaderName, "className");
			appendStringValue(buf, aryTabHeader[0], "outerClass", tabHeaderName, "outerClassName");
			
			appendNumberValue(buf, aryTabHeader[0], "tabSpinLeftWidth", tabHeaderName, "tabSpinLeftWidth");
			appendNumberValue(buf, aryTabHeader[0], "tabSpinRightWidth", tabHeaderName, "tabSpinRightWidth");
			appendBackgroundPathValue(buf, aryTabHeader[0], "tabSpinRightDisabledImg", tabHeaderName, "tabSpinRightDisabledImg");
			appendBackgroundPathValue(buf, aryTabHeader[0], "tabSpinLeftDisabledImg", tabHeaderName, "tabSpinLeftDisabledImg");
			appendBackgroundPathValue(buf, aryTabHeader[0], "tabSpinLeftImg", tabHeaderName, "tabSpinLeftImg");
			appendBackgroundPathValue(buf, aryTabHeader[0], "tabSpinRightImg", tabHeaderName, "tabSpinRightImg");
			
			// The tabbuttons element is looked up under the header, not under the tab tag itself.
			Tag[] aryTabButtons = aryTabHeader[0].getChilds("tabbuttons");
			
			if (aryTabButtons != null && aryTabButtons.length > 0) {
				String tabButtonsName = new StringBuffer().append(tabHeaderName).append(".tabbuttons")
						.toString();
				appendStringValue(buf, aryTabButtons[0], "class", tabButtonsName, "className");
				appendStringValue(buf, aryTabButtons[0], "outerClass", tabButtonsName, "outerClassName");
				appendStringValue(buf, aryTabButtons[0], "font-family", tabHeaderName, "fontFamily");
				appendStringValue(buf, aryTabButtons[0], "font-size", tabHeaderName, "fontSize");
				appendStringValue(buf, aryTabButtons[0], "font-style", tabHeaderName, "fontStyle");
				appendStringValue(buf, aryTabButtons[0], "font-weight", tabHeaderName, "fontWeight");
				appendStringValue(buf, aryTabButtons[0], "cellSpacing", tabButtonsName, "cellSpacing");
				appendStringValue(buf, aryTabButtons[0], "border-width", tabButtonsName, "borderWidth");
				appendStringValue(buf, aryTabButtons[0], "border-style", tabButtonsName, "borderStyle");
				appendStringValue(buf, aryTabButtons[0], "border-color", tabButtonsName, "borderColor");
				appendStringValue(buf, aryTabButtons[0], "width", tabButtonsName, "width");
				appendStringValue(buf, aryTabButtons[0], "background-color", tabButtonsName, "backgroundColor");
				appendStringValue(buf, aryTabButtons[0], "focusBackgroundColor", tabButtonsName, "focusBackgroundColor");
				appendStringValue(buf, aryTabButtons[0], "focusColor", tabButtonsName, "focusColor");
				appendBackgroundPathValue(buf, aryTabButtons[0], "background-image", tabButtonsName, "backgroundImage");
				appendBackgroundPathValue(buf, aryTabButtons[0], "imageFocused", tabButtonsName, "imageFocused");
				appendStringValue(buf, aryTabButtons[0], "background-repeat", tabButtonsName, "backgroundRepeat");
				appendStringValue(buf, aryTabButtons[0], "background-position", tabButtonsName, "backgroundPosition");
				appendNumberValue(buf, aryTabButtons[0], "padding", tabButtonsName, "padding");
				appendNumberValue(buf, aryTabButtons[0], "padding-left", tabButtonsName, "paddingLeft");
				appendNumberValue(buf, aryTabButtons[0], "padding-top", tabButtonsName, "paddingTop");
				appendNumberValue(buf, aryTabButtons[0], "padding-right", tabButtonsName, "paddingRight");
				appendNumberValue(buf, aryTabButtons[0], "padding-bottom", tabButtonsName, "paddingBottom");
				appendStringValue(buf, aryTabButtons[0], "text-align", tabButtonsName, "textAlign");
				appendStringValue(buf, aryTabButtons[0], "color", tabButtonsName, "color");
				appendStringValue(buf, aryTabButtons[0], "text-decoration", tabButtonsName, "textDecoration");
				appendNumberValue(buf, aryTabButtons[0], "border-bottom-width", tabButtonsName, "borderBottomWidth");
				appendNumberValue(buf, aryTabButtons[0], "border-right-width", tabButtonsName, "borderRightWidth");
				appendNumberValue(buf, aryTabButtons[0], "border-left-width", tabButtonsName, "borderLeftWidth");
				appendNumberValue(buf, aryTabButtons[0], "border-top-width", tabButtonsName, "borderTopWidth");
				appendStringValue(buf, aryTabButtons[0], "cursor", tabButtonsName, "cursor");
				
				// tabbutton elements are read from the first tabbuttons element only.
				Tag[] aryTabButton = aryTabButtons[0].getChilds("tabbutton");
				// Buttons and pages are paired by position; a button past the last tabpage gets its
				// tab but no page children.
				Tag[] aryTabPage = (aryTabPages != null && aryTabPages.length > 0)
						? aryTabPages[0].getChilds("tabpage") : null;
			
				// Without a tabpages element, aryTabPage is null and no tab is added at all, even
				// when buttons are declared.
				if (aryTabButton != null && aryTabPage != null) {
					TagParserFactory factory = XHTMLTagParserFactory.getInstance();
					// For id "tab1" these are "tab1_tabCtl", "tab1_innerCtl" and "tab1_tabBtnIns",
					// all declared once and reassigned for each button.
					String tabCtlName = new StringBuffer().append(id).append("_tabCtl")
							.toString();
					String innerCtlName = new StringBuffer().append(id).append("_innerCtl")
							.toString();
					String tabBtnInsName = new StringBuffer().append(id).append("_tabBtnIns")
							.toString();
					// One container appender, keyed by the page variable name, is shared by the
					// child parsers of every page.
					Appender containerAppender = getContainerAppender(tabCtlName);
	
					buf.append("var "); buf.append(tabCtlName); buf.append(" = null;\n"); 
					buf.append("var "); buf.append(innerCtlName); buf.append(" = null;\n");
					buf.append("var "); buf.append(tabBtnInsName); buf.append(" = null;\n");
					
					for (int i = 0; i < aryTabButton.length; i++) {
						// btnTxt is the text child's value, or the langKey in static multilingual
						// mode, and becomes addTab's label.
						String btnTxt = setTextValue(aryTabButton[i], buf, id, null);						
						// The generated line passes addTab's return value to
						// tabHeader.controls.get, so the button instance variable points at the
						// button just added.
						buf.append(tabBtnInsName); buf.append(" = ");
						buf.append(id); buf.append(".tabHeader.controls.get(");
						buf.append(id); buf.append(".addTab(");
						buf.append(getNullStr(noCarriage(btnTxt))); buf.append(", ");
						buf.append(getNullStr(aryTabButton[i].getAttribute("id"))); buf.append(", ");
						buf.append(getNullStr(aryTabButton[i].getAttribute("pageId")));
						buf.append("));\n");
						
						// Runs after the button variable is assigned, because the dynamic binding
						// is written as a call on that variable.
						setDynamicTextValue(aryTabButton[i], buf, tabBtnInsName, null);
						
						setInstanceRef(tabBtnInsName, aryTabButton[i], buf);
						
						appendBackgroundPathValue(buf, aryTabButton[i], "background-image", tabBtnInsName, "backgroundImage");
						appendBackgroundPathValue(buf, aryTabButton[i], "imageFocused", tabBtnInsName, "imageFocused");
						appendStringValue(buf, aryTabButton[i], "background-repeat", tabBtnInsName, "backgroundRepeat");
						appendStringValue(buf, aryTabButton[i], "background-position", tabBtnInsName, "backgroundPosition");
						
						// The button still gets its tab and styling, but no page lookup or child
						// parsing.
						if (i >= aryTabPage.length) {
							continue;
						}
						// The page is looked up by the tabpage's own id attribute, not by the
						// button's pageId.
						buf.append(tabCtlName); buf.append(" = ");
						buf.append(id); buf.append(".getPageById(\""); buf.append(aryTabPage[i].getAttribute("id"));
						buf.append("\");\n");
						
						int tagCnt = aryTabPage[i].getChildTagCnt(); 
						
						// child controls of this page are created inside the current tab page container
						Stack parentContainerStack = (Stack)requestInfo.getReqSharedData("parentContainer");
						
						// The first container in a request creates the stack; it is stored back so
						// nested parsers read the same instance.
						if (parentContainerStack == null) {
							parentContainerStack = new Stack();
						}
						
						// Pushed before the children are parsed and popped after, so each child
						// sees this page as its parent and the stack returns to its earlier depth
						// for the next page.
						parentContainerStack.push(tabCtlName);
						requestInfo.setReqSharedData("parentContainer", parentContainerStack);
						
						for (int j = 0; j < tagCnt; j++) {
							Tag cTag = aryTabPage[i].getChildTag(j);
							// A child tag with no registered parser is skipped; the others all
							// receive innerCtlName as their id.
							TagParser parser = factory.getTagParser(cTag, requestInfo);
							if (parser != null) {
								parser.parseTag(innerCtlName, cTag, buf, containerAppender);				
							}
						}
						
						parentContainerStack.pop();
					}
				}									
			}
		}
		
		String selectedPageId = tag.getAttribute("selectedPageId");
		
		// Emitted after every addTab so the named page has already been added when the script
		// runs.
		if (selectedPageId != null && !"".equals(selectedPageId)) {
			buf.append(id); buf.append(".selectById(\"");
			buf.append(selectedPageId); buf.append("\");\n");
		}
		
		if (aryTabPages != null && aryTabPages.length > 0) {
			String tabPagesName = new StringBuffer().append(id).append(".tabpages")
				.toString();
			// Same mapping as for the header, applied to the "<id>.tabpages" path.
			appendStringValue(buf, aryTabPages[0], "class", tabPagesName, "className");
			appendStringValue(buf, aryTabPages[0], "outerClass", tabPagesName, "outerClassName");
			appendStringValue(buf, aryTabPages[0], "background-color", tabPagesName, "backgroundColor");
			appendNumberValue(buf, aryTabPages[0], "border-width", tabPagesName, "borderWidth");
			appendStringValue(buf, aryTabPages[0], "border-style", tabPagesName, "borderStyle");
			appendStringValue(buf, aryTabPages[0], "border-color", tabPagesName, "borderColor");
			appendStringValue(buf, aryTabPages[0], "overflow", tabPagesName, "overflow");
			appendStringValue(buf, aryTabPages[0], "overflow-x", tabPagesName, "overflowX");			
			appendStringValue(buf, aryTabPages[0], "overflow-y", tabPagesName, "overflowY");			
		}
		
		buf.append("}\n");
	}
	
	/**
	 * Reads the first child named by the prefix, or "text" when none is given. A tag without that
	 * child yields "".
	 */
	protected String setTextValue(Tag tag, StringBuffer buf, String id, String textTagPrefix) {
		
		String prefix = textTagPrefix;
		
		if (prefix == null || "".equals(prefix)) {
			prefix = "text";
		}
		
		Tag[] aryTextTag = tag.getChilds(prefix);
		String value = "";
		
		if (aryTextTag != null && aryTextTag.length > 0) {
			value = aryTextTag[0].getValue();
		}
		
		
		// Static multilingual mode registers the key with the text as its value and writes the key
		// instead, e.g. langKey "menu.file" with text "File" yields "menu.file".
		if (tag.hasAttribute("langKey") && LanguageManager.isUseMultilingual() && LanguageManager.isStaticMode()) {
			LangKeyMap langKeyMap = LanguageManager.getCurrentLangKeyMap(requestInfo);
			String keyValue = tag.getAttribute("langKey");
			langKeyMap.addLangKey(keyValue, value);
			value = keyValue;
		}
		
		appendStringValue(buf, id, "value", value);		
		return value;
	}
	
	/**
	 * Counterpart of setTextValue for dynamic multilingual mode: it writes no value and only binds
	 * the control to the language data.
	 */
	protected void setDynamicTextValue(Tag tag, StringBuffer buf, String id, String textTagPrefix) {
		String prefix = textTagPrefix;
		
		if (prefix == null || "".equals(prefix)) {
			prefix = "text";
		}
		
		Tag[] aryTextTag = tag.getChilds(prefix);
		String value = "";
		
		if (aryTextTag != null && aryTextTag.length > 0) {
			value = aryTextTag[0].getValue();
		}
		
		// The "!isStaticMode" check makes this branch and the static one in setTextValue
		// exclusive, so a button gets either a key as its label or a data binding, never both.
		if (tag.hasAttribute("langKey") && LanguageManager.isUseMultilingual() && !LanguageManager.isStaticMode()) {
			LangKeyMap langKeyMap = LanguageManager.getCurrentLangKeyMap(requestInfo);
			String keyValue = tag.getAttribute("langKey");
			langKeyMap.addLangKey(keyValue, value);
			// For program id "app/main" the instance name is "app_main_Multilingual".
			String insName = new StringBuffer().append(requestInfo.getPgmId().replace('/', '_')).append("_Multilingual")
					.toString();
			// Dots in the key become path separators, so "menu.file" maps to
			// "/root/tortaDorLang/multilingual/menu/file".
			String xPathKey = keyValue.replaceAll("[.]", "/");
			
			buf.append(id); buf.append(".data.setRef(");
			buf.append(getNullStr(insName)); buf.append(", ");
			buf.append(getNullStr(new StringBuffer().append("/root/tortaDorLang/multilingual/")
					.append(xPathKey).toString()));
			buf.append(");\n");
		}
	}
	
	/**
	 * Tab output goes to the page script, like the other controls built here.
	 */
	protected short getOutputType() {		
		return Constants.APP_PAGEJS_TYPE;
	}
}

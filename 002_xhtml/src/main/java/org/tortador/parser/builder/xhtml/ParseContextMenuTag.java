/*
 * Turns an xhtml:contextmenu tag into page script that styles the menu control, its first icon
 * area and its first menu item group, then builds the menu tree. setIndividualAttribute writes the
 * styling and walks the group's children through createItemList. createItemList recurses over
 * menuitem and menuitemset tags and hands each node to createMenuItem or createMenuItemSet. Each
 * node becomes a script variable created from the root control and then attached to its parent
 * with addChild, so a child's statements come after its parent's declaration. With multilingual
 * support on, labels and text are registered in the current LangKeyMap and either replaced by the
 * key or bound by data reference.
 */
package org.tortador.parser.builder.xhtml;

import org.tortador.parser.Constants;
import org.tortador.parser.multilingual.LangKeyMap;
import org.tortador.parser.multilingual.LanguageManager;
import org.tortador.parser.ui.Tag;

/**
 * xhtml:contextmenuのタグパーサです。
 */
public class ParseContextMenuTag extends UIControlTagParser {

	/** コントロールタイプ */
	private static final String controlType = "contextmenu";

	/**
	 * Each append call pairs an attribute name on the tag with a property name on the script
	 * object; font-size goes through appendNumberValue while the others are written as strings.
	 */
	protected void setIndividualAttribute(String controlName, Tag tagInfo,
			StringBuffer scriptBuffer) {

		//個別属性
		appendStringValue(scriptBuffer, tagInfo, "background-color",
				controlName, "backgroundColor");
		appendStringValue(scriptBuffer, tagInfo, "border-color", controlName,
				"borderColor");
		appendStringValue(scriptBuffer, tagInfo, "border-style", controlName,
				"borderStyle");
		appendStringValue(scriptBuffer, tagInfo, "font-family", controlName,
				"fontFamily");

		appendNumberValue(scriptBuffer, tagInfo, "font-size", controlName,
				"fontSize");

		appendStringValue(scriptBuffer, tagInfo, "font-style", controlName,
				"fontStyle");

		appendStringValue(scriptBuffer, tagInfo, "font-weight", controlName,
				"fontWeight");

		String appendScript = null;
		String itemName = null;
		Tag[] iconarea = null;
		Tag iconareatag = null;
		String areaname = null;
		/*iconarea*/
		iconarea = tagInfo.getChilds("iconarea");
		// Only the first iconarea child is used and extra ones are ignored; its settings target
		// the sub-object controlName.iconarea, e.g. menu1.iconarea for a control named menu1.
		if (iconarea != null && iconarea.length > 0) {
			iconareatag = iconarea[0];
			areaname = new StringBuffer().append(controlName)
					.append(".iconarea").toString();

			appendStringValue(scriptBuffer, iconareatag, "width", areaname,
					"width");
			appendStringValue(scriptBuffer, iconareatag, "background-color",
					areaname, "backgroundColor");
			appendStringValue(scriptBuffer, iconareatag, "class", areaname,
					"className");
		}
		// メニューアイテムの作成とそれに伴うスクリプト作成(再帰)
		String groupappendScript = null;

		Tag[] items = tagInfo.getChilds("menuitemgroup");
		// As with iconarea, only the first menuitemgroup is read; its font, color, size and
		// alignment settings go to controlName.itemgroup, but the items themselves are attached to
		// the control, not to itemgroup.
		if (items != null && items.length > 0) {
			// groupを作成
			/*
			 groupに関する属性をxmlから取得してコントロールに反映する
			 */
			Tag menuitemgroup = items[0];
			groupappendScript = new StringBuffer().append(controlName).append(
					".itemgroup").toString();
			// font
			appendStringValue(scriptBuffer, menuitemgroup, "font-family",
					groupappendScript, "fontFamily");
			appendNumberValue(scriptBuffer, menuitemgroup, "font-size",
					groupappendScript, "fontSize");
			appendStringValue(scriptBuffer, menuitemgroup, "font-style",
					groupappendScript, "fontStyle");
			appendStringValue(scriptBuffer, menuitemgroup, "font-weight",
					groupappendScript, "fontWeight");
			// color
			appendStringValue(scriptBuffer, menuitemgroup, "color",
					groupappendScript, "color");
			appendStringValue(scriptBuffer, menuitemgroup, "background-color",
					groupappendScript, "backgroundColor");
			appendStringValue(scriptBuffer, menuitemgroup, "focusColor",
					groupappendScript, "focusColor");
			appendStringValue(scriptBuffer, menuitemgroup,
					"focusBackgroundColor", groupappendScript,
					"focusBackgroundColor");
			appendStringValue(scriptBuffer, menuitemgroup, "separatorColor",
					groupappendScript, "separatorColor");
			appendNumberValue(scriptBuffer, menuitemgroup, "textIndent",
					groupappendScript, "textIndent");
			appendNumberValue(scriptBuffer, menuitemgroup, "height",
					groupappendScript, "height");
			appendNumberValue(scriptBuffer, menuitemgroup, "separatorHeight",
					groupappendScript, "separatorHeight");

			//align
			appendStringValue(scriptBuffer, menuitemgroup, "text-align",
					groupappendScript, "textAlign");
			appendStringValue(scriptBuffer, menuitemgroup, "vertical-align",
					groupappendScript, "verticalAlign");
			/*
			 className
			 */
			appendStringValue(scriptBuffer, menuitemgroup, "class",
					groupappendScript, "className");

			// The length is read without a null check, so getChlids has to return an array, empty
			// when there are no children.
			Tag[] vTags = menuitemgroup.getChlids();
			int length = vTags.length;
			if (length > 0) {
				// Top-level items start at depth 0 with the control as both root and parent, so
				// each is created with controlName.createMenuItem and added with
				// controlName.addChild(voTmpItem_0).
				for (int childIndex = 0; childIndex < length; childIndex++) {
					//第二引数:子要素のvariable名と、ひとつ上の階層のparentを示す。第３引数ひとつ下位を指定
					createItemList(scriptBuffer, controlName, controlName,
							vTags[childIndex], 0);
				}
			}
		}
	}

	/**
	 * Emits one brace-wrapped block per node. The variable name depends only on depth: siblings at
	 * the same depth reuse one name, e.g. voTmpItem_0 for every top-level item, while their
	 * children use voTmpItem_1, so a child can still refer to its parent's variable when it is
	 * added.
	 */
	private void createItemList(StringBuffer scriptBuffer, String rootName,
			String parentName, Tag tagInfo, int itemNest) {
		scriptBuffer.append("{\n");
		String itemName = new StringBuffer().append("voTmpItem_").append(
				itemNest).toString();
		// The tag name is compared in lower case, so MenuItem or MENUITEMSET also match.
		if ("menuitem".equals(tagInfo.getTagName().toLowerCase())) {
			createMenuItem(scriptBuffer, rootName, parentName, tagInfo,
					itemName);
		} else if ("menuitemset".equals(tagInfo.getTagName().toLowerCase())) {
			createMenuItemSet(scriptBuffer, rootName, parentName, tagInfo,
					itemName);
		} else {
			// Any other tag yields an empty {} block, and its children are not visited.
			scriptBuffer.append("}\n");
			return;
		}

		Tag[] vTags = tagInfo.getChlids();
		int length = vTags.length;
		if (length > 0) {
			// Incremented once before the loop so all children of this node share the next depth's
			// variable name.
			itemNest++;
			for (int childIndex = 0; childIndex < length; childIndex++) {
				//itemNameは位置変数の名前に使用（書き換え無い想定）
				//第二引数:子要素のvariable名と、ひとつ上の階層のparentを示す。第３引数ひとつ下位を指定
				createItemList(scriptBuffer, rootName, itemName,
						vTags[childIndex], itemNest);
			}
		}

		// This closing brace comes after all descendants, so nested nodes produce nested blocks.
		scriptBuffer.append("}\n");
	}

	/**
	 * menuitem用
	 */
	private void createMenuItem(StringBuffer scriptBuffer, String rootName,
			String parentName, Tag tagInfo, String itemName) {

		String labelValue = tagInfo.getAttribute("label");
		String valueValue = tagInfo.getAttribute("value");
		String image = tagInfo.getAttribute("image");
		// Root-relative image paths get the context path prepended, unless they already start with
		// it as a whole folder. This keeps the prefix from being added twice. Relative and absolute
		// URLs are left unchanged.
		if (image != null && image.startsWith("/")
				&& !(image + "/").startsWith(requestInfo.getContextPath())) {
			image = new StringBuffer()
					.append(requestInfo.getCtxPathWithoutSlash()).append(image)
					.toString();
		}
		String hotkey = tagInfo.getAttribute("hotkey");

		// Multilingualサポート用
		String langKey = null;
		// The key is registered with the label as written in the tag, before any replacement. In
		// static mode the key itself becomes the label argument; otherwise the tag label is kept
		// and a data reference is added below.
		if (LanguageManager.isUseMultilingual() && tagInfo.hasAttribute("langKey")){
			//LangKeyMapへ登録
			LangKeyMap langKeyMap = LanguageManager.getCurrentLangKeyMap(requestInfo);
			langKey = tagInfo.getAttribute("langKey");
			langKeyMap.addLangKey(langKey,labelValue);

			//langKeyを設定する（dataにより制御）
			if(LanguageManager.isStaticMode()){
				labelValue = langKey;
			}
		}

		// Creation goes through the root control whatever the depth; only the addChild target
		// changes with nesting. Each argument is passed through getNullStr, including attributes
		// that may be absent.
		scriptBuffer.append("var ");
		scriptBuffer.append(itemName);
		scriptBuffer.append(" = ");
		scriptBuffer.append(rootName);
		scriptBuffer.append(".createMenuItem(");
		scriptBuffer.append(getNullStr(labelValue));
		scriptBuffer.append(", ");
		scriptBuffer.append(getNullStr(valueValue));
		scriptBuffer.append(", ");
		scriptBuffer.append(getNullStr(image));
		scriptBuffer.append(", ");
		scriptBuffer.append(getNullStr(hotkey));
		scriptBuffer.append(");\n");

		// Multilingualサポート用
		if (LanguageManager.isUseMultilingual() && langKey != null && !LanguageManager.isStaticMode()){
			// For pgmId "a/b" and langKey "menu.file.open", the reference is "a_b_Multilingual"
			// and the path is "/root/tortaDorLang/multilingual/menu/file/open".
			String multilingualRef = new StringBuffer().append(requestInfo.getPgmId().replace('/','_')).append("_Multilingual").toString();
			String langKeyPath = langKey.replaceAll("[.]","/");

			scriptBuffer.append(itemName);
			scriptBuffer.append(".data.setRef(");
			scriptBuffer.append(getNullStr(multilingualRef));
			scriptBuffer.append(", ");
			scriptBuffer.append(getNullStr("/root/tortaDorLang/multilingual/" + langKeyPath));
			scriptBuffer.append(");\n");
		}

		scriptBuffer.append(parentName);
		scriptBuffer.append(".addChild(");
		scriptBuffer.append(itemName);
		scriptBuffer.append(");\n");
	}

	/**
	 * 子タグのテキストを値として設定し、設定した値を返します。
	 */
	protected String setTextValue(Tag tagInfo, StringBuffer scriptBuffer,
			String controlName, String tagName) {
		// A null or empty child tag name falls back to text, so callers can pass null to read the
		// default text child.
		if (tagName == null || "".equals(tagName)) {
			tagName = "text";
		}
		Tag[] valueTags = tagInfo.getChilds(tagName);
		// Starts empty, so a missing child leaves an empty string; only the first matching child
		// is read.
		String textStr = "";
		if (valueTags != null && valueTags.length > 0) {
			textStr = valueTags[0].getValue();
		}

		// Multilingualサポート用
		if (LanguageManager.isUseMultilingual() && tagInfo.hasAttribute("langKey")) {
			//LangKeyMapへ登録
			LangKeyMap langKeyMap = LanguageManager.getCurrentLangKeyMap(requestInfo);
			// With a langKey, the key is registered with the text found, even when that text is
			// empty.
			String langKey = tagInfo.getAttribute("langKey");
			langKeyMap.addLangKey(langKey,textStr);

			//langKeyを設定する（dataにより制御）
			if(LanguageManager.isStaticMode()){
				// In static mode the key is written as the value. In the other branch no value is
				// written at all, and the text is reached only through the data reference.
				textStr = langKey;
				appendStringValue(scriptBuffer, controlName, "value", textStr);
			} else {
				String multilingualRef = new StringBuffer().append(requestInfo.getPgmId().replace('/','_')).append("_Multilingual").toString();
				String langKeyPath = langKey.replaceAll("[.]","/");

				scriptBuffer.append(controlName);
				scriptBuffer.append(".data.setRef(");
				scriptBuffer.append(getNullStr(multilingualRef));
				scriptBuffer.append(", ");
				scriptBuffer.append(getNullStr("/root/tortaDorLang/multilingual/" + langKeyPath));
				scriptBuffer.append(");\n");
			}
		} else if (!"".equals(textStr)) {
			// Without multilingual handling an empty text writes nothing, e.g. a tag with no text
			// child emits no script and the method returns an empty string.
			appendStringValue(scriptBuffer, controlName, "value", textStr);
		}

		// Returns the key in static mode and otherwise the child's text, even in the
		// data-reference branch where that text was not written.
		return textStr;
	}

	/**
	 * メニューアイテムセットを作成する
	 */
	private void createMenuItemSet(StringBuffer scriptBuffer, String rootName,
			String parentName, Tag tagInfo, String itemName) {

		// Unlike createMenuItem, the label is passed as written, with no multilingual handling or
		// image path adjustment; the parent, instanceid and nodeset attributes are passed as extra
		// arguments.
		scriptBuffer.append("var ");
		scriptBuffer.append(itemName);
		scriptBuffer.append(" = ");
		scriptBuffer.append(rootName);
		scriptBuffer.append(".createMenuItemSet(");
		scriptBuffer.append(getNullStr(tagInfo.getAttribute("label")));
		scriptBuffer.append(", ");
		scriptBuffer.append(getNullStr(tagInfo.getAttribute("value")));
		scriptBuffer.append(", ");
		scriptBuffer.append(getNullStr(tagInfo.getAttribute("image")));
		scriptBuffer.append(", ");
		scriptBuffer.append(getNullStr(tagInfo.getAttribute("hotkey")));
		scriptBuffer.append(", ");
		scriptBuffer.append(getNullStr(tagInfo.getAttribute("parent")));
		scriptBuffer.append(", ");
		scriptBuffer.append(getNullStr(tagInfo.getAttribute("instanceid")));
		scriptBuffer.append(", ");
		scriptBuffer.append(getNullStr(tagInfo.getAttribute("nodeset")));
		scriptBuffer.append(");\n");

		// instanceid and nodeset are written a second time through data.setNodesetRef, after
		// creation and before the set is attached to its parent.
		scriptBuffer.append(itemName);
		scriptBuffer.append(".data.setNodesetRef(");
		scriptBuffer.append(getNullStr(tagInfo.getAttribute("instanceid")));
		scriptBuffer.append(", ");
		scriptBuffer.append(getNullStr(tagInfo.getAttribute("nodeset")));
		scriptBuffer.append(");\n");

		scriptBuffer.append(parentName);
		scriptBuffer.append(".addChild(");
		scriptBuffer.append(itemName);
		scriptBuffer.append(");\n");
	}

	/**
	 * No style handling here; all of this control's styling is written in setIndividualAttribute.
	 */
	protected void setIndividualStyle(String controlName, Tag tagInfo,
			StringBuffer scriptBuffer) {

	}

	/** 
	 * コントロールタイプを返します。
	 * 
	 * @see org.tortador.parser.builder.xhtml.UIControlTagParser#getControlType()
	 * @return	コントロールタイプ 
	 */
	protected String getControlType() {
		return controlType;
	}

	/** 
	 * 出力種別を返します。
	 * 
	 * @see org.tortador.parser.builder.xhtml.UIControlTagParser#getOutputType()
	 * @return	出力種別 
	 */
	protected short getOutputType() {
		return Constants.APP_PAGEJS_TYPE;
	}
}

/*
 * Generates JavaScript that builds a treeview control from a markup tag, appending statements to a
 * shared StringBuffer. setIndividualAttribute maps the treeview's own attributes, then those of
 * the first iconfiles child and of the first itemnodegroup child. It then walks the group's
 * children. Each itemnode becomes a node variable built by appendNode, which recurses into nested
 * itemnode and itemnodeset tags. Each itemnodeset becomes a nodeset built by appendNodeset. Every
 * node or nodeset is attached to its parent, starting from the control's root.
 */
package org.tortador.parser.builder.xhtml;

import org.tortador.parser.Constants;
import org.tortador.parser.ui.Tag;

public class ParseTreeviewTag extends UIControlTagParser {

	/**
	 * Value returned by getControlType to identify this parser's control.
	 */
	private static final String controlType = "treeview";

	/**
	 * Tag name that marks a single tree node, checked both at group level and inside nested nodes.
	 */
	private final String itemNodeNm = "itemnode";

	/**
	 * Tag name that marks a data-bound nodeset, checked at the same two levels as itemNodeNm.
	 */
	private final String itemSetNm = "itemnodeset";

	protected void setIndividualAttribute(String voCtlId, Tag tag, StringBuffer buffer) {
		// Writes treeview attributes to voCtlId, then icon-file and item-group settings under
		// derived sub-paths, then the statements that build the node tree.
		appendBooleanValue(buffer, tag, "expandAll", voCtlId,"expandAll");
		appendBooleanValue(buffer, tag, "keepExpandedState", voCtlId,"keepExpandedState");
		appendBooleanValue(buffer, tag, "showCheckBox", voCtlId,"showCheckBox");

		// Both spellings of the attribute are read, and both target the selectionMode property.
		appendStringValue(buffer, tag, "selectionmode", voCtlId, "selectionMode");
		appendStringValue(buffer, tag, "selectionMode", voCtlId, "selectionMode");

		appendPathValue(buffer, tag, "iconDir", voCtlId, "iconDir");
		appendNumberValue(buffer, tag, "iconWidth", voCtlId, "iconWidth");
		appendNumberValue(buffer, tag, "iconHeight", voCtlId, "iconHeight");

		appendStringValue(buffer, tag, "overflow", voCtlId, "overflow");
		appendStringValue(buffer, tag, "overflow-x", voCtlId, "overflowX");
		appendStringValue(buffer, tag, "overflow-y", voCtlId, "overflowY");
		appendStringValue(buffer, tag, "background-color", voCtlId, "backgroundColor");
		appendStringValue(buffer, tag, "border-color", voCtlId, "borderColor");
		appendStringValue(buffer, tag, "border-style", voCtlId, "borderStyle");
		appendStringValue(buffer, tag, "font-family", voCtlId, "fontFamily");
		appendNumberValue(buffer, tag, "font-size", voCtlId, "fontSize");
		appendStringValue(buffer, tag, "font-style", voCtlId, "fontStyle");
		appendStringValue(buffer, tag, "font-weight", voCtlId, "fontWeight");

		// Only the first iconfiles child is read; any further ones are ignored.
		Tag[] childTags = tag.getChilds("iconfiles");
		if (childTags != null && childTags.length > 0) {
			Tag subTag = childTags[0];
			// Icon paths go to a nested iconFiles object, e.g. "tree1" gives "tree1.iconFiles".
			String _voCtlId = voCtlId + ".iconFiles";
			appendPathValue(buffer, subTag, "blank", _voCtlId, "blank");
			appendPathValue(buffer, subTag, "closedFolder", _voCtlId,"closedFolder");
			appendPathValue(buffer, subTag, "closedLastnode", _voCtlId,"closedLastnode");
			appendPathValue(buffer, subTag, "closedNode", _voCtlId,"closedNode");
			appendPathValue(buffer, subTag, "lastnode",  _voCtlId,"lastnode");
			appendPathValue(buffer, subTag, "leafItem",  _voCtlId,"leafItem");
			appendPathValue(buffer, subTag, "node",  _voCtlId,"node");
			appendPathValue(buffer, subTag, "openedFolder", _voCtlId,"openedFolder");
			appendPathValue(buffer, subTag, "openedLastnode", _voCtlId,"openedLastnode");
			appendPathValue(buffer, subTag, "openedNode", _voCtlId,"openedNode");
			appendPathValue(buffer, subTag, "selectedLeafItem", _voCtlId,"selectedLeafItem");
			appendPathValue(buffer, subTag, "verticalLine", _voCtlId,"verticalLine");
		}

		// As with iconfiles, only the first itemnodegroup child is used, and its item styling goes
		// to voCtlId + ".itemgroup".
		childTags = tag.getChilds("itemnodegroup");
		if (childTags != null && childTags.length > 0) {
			Tag subTag = childTags[0];

			String _voCtlId = voCtlId + ".itemgroup";

			appendStringValue(buffer, subTag, "class",  _voCtlId,"className");
			appendStringValue(buffer, subTag, "cursor",  _voCtlId,"cursor");
			appendStringValue(buffer, subTag, "background-color",  _voCtlId,"backgroundColor");
			appendStringValue(buffer, subTag, "color",  _voCtlId,"color");
			appendStringValue(buffer, subTag, "selectedBackgroundColor", _voCtlId,"selectedBackgroundColor");
			appendStringValue(buffer, subTag, "selectedColor",  _voCtlId,"selectedColor");
			appendStringValue(buffer, subTag, "font-family",  _voCtlId,"fontFamily");
			appendNumberValue(buffer, subTag, "font-size",  _voCtlId,"fontSize");
			appendStringValue(buffer, subTag, "font-weight",  _voCtlId,"fontWeight");
			appendStringValue(buffer, subTag, "font-style",  _voCtlId,"fontStyle");
			appendStringValue(buffer, subTag, "text-align",  _voCtlId,"textAlign");
			appendStringValue(buffer, subTag, "vertical-align",  _voCtlId,"verticalAlign");

			int tagCount = subTag.getChildTagCnt();
			// The generated node statements are wrapped in their own brace block.
			buffer.append("{\n");
			String itemNodes= "voNode";
			String itemNodeSets = "voNodeSet";
			// The suffix is the index among all the group's children, so tags of other kinds leave
			// gaps: an itemnode at index 2 is named voNode2.
			for (int i = 0; i < tagCount; i++) {
				Tag child = subTag.getChildTag(i);
				if (itemNodeNm.equals(child.getTagName())) {
					buffer.append("var ");
					buffer.append(itemNodes);
					buffer.append(i);
					buffer.append(";\n");

					// The variable is declared before appendNode assigns it, and it is added to
					// the root only after appendNode has written all of its nested children.
					appendNode(itemNodes+i,  voCtlId, child, buffer);
					buffer.append( voCtlId);
					buffer.append(".root.addChild(");
					buffer.append(itemNodes +i);
					buffer.append(");\n");
				} else if (itemSetNm.equals(child.getTagName())) {
					// A nodeset at the top level is attached directly to the control's root.
					appendNodeset(buffer, itemNodeSets + i, child,  voCtlId, voCtlId + ".root");
				}
			}

			buffer.append("}\n");
		}

	}

	/**
	 * Emits a brace block that creates a nodeset via controlId.createTreeNodeset(), writes its
	 * label, value and parent tag names as quoted strings, binds it to an instance id and nodeset
	 * path, and adds it to container.
	 */
	private void appendNodeset(StringBuffer buffer, String sqNode, Tag child, String controlId, String container) {
		buffer.append("{\n");
		buffer.append("var ");
		buffer.append(sqNode);
		buffer.append(";\n");
		// These attribute values are written inside double quotes exactly as read, with no
		// escaping.
		String instanceid = child.getAttribute("instanceid");
		String nodeset = child.getAttribute("nodeset");
		String labelTagName = child.getAttribute("label");
		String valueTagName = child.getAttribute("value");
		String parentTagName = child.getAttribute("parent");

		buffer.append(sqNode);
		buffer.append(" = ");
		buffer.append(controlId);
		buffer.append(".createTreeNodeset();\n");

		buffer.append(sqNode);
		buffer.append(".labelTagName = \"");
		buffer.append(labelTagName);
		buffer.append("\";\n");

		buffer.append(sqNode);
		buffer.append(".valueTagName = \"");
		buffer.append(valueTagName);
		buffer.append("\";\n");

		buffer.append(sqNode);
		buffer.append(".parentTagName = \"");
		buffer.append(parentTagName);
		buffer.append("\";\n");

		// The icon attributes are stored as tag names (iconTagName, iconOpenedTagName), not as
		// paths, unlike the same attributes in appendNode.
		appendStringValue(buffer, child, "itemImage",  sqNode,"iconTagName");
		appendStringValue(buffer, child, "selectedItemImage",  sqNode,"iconOpenedTagName");
		buffer.append(sqNode);
		buffer.append(".data.setNodesetRef(\"");
		buffer.append(instanceid);
		buffer.append("\", \"");
		buffer.append(nodeset);
		buffer.append("\");\n");

		// container is the root path for top-level nodesets or the parent node variable for nested
		// ones.
		buffer.append(container);
		buffer.append(".addChild(");
		buffer.append(sqNode);
		buffer.append(");\n");

		buffer.append("}\n");
	}

	/**
	 * Emits the creation of one tree node into the already-declared variable sqNode, sets its
	 * icons, value and expand flag, then recurses into nested item tags.
	 */
	private void appendNode(String sqNode, String controlId, Tag child, StringBuffer buffer) {
		String strLabel = child.getAttribute("label");
		String strVal =   child.getAttribute("value");
		buffer.append(sqNode);
		buffer.append(" = ");
		buffer.append(controlId);
		buffer.append(".createTreeNode(");
		// The label is passed through noCarriage and then getNullStr before being used as the
		// createTreeNode argument; the value below goes through the same two steps.
		buffer.append(getNullStr(noCarriage(strLabel)));
		buffer.append(");\n");

		appendPathValue(buffer, child, "itemImage", sqNode,"icon");
		appendPathValue(buffer, child, "selectedItemImage", sqNode,"iconOpened");
		buffer.append(sqNode);
		buffer.append(".put('value', ");
		buffer.append(getNullStr(noCarriage(strVal)));
		buffer.append(");\n");
		appendBooleanValue(buffer, child, "expand", sqNode, "expand");

		int tagCount = child.getChildTagCnt();

		// Nested names append the child index to the parent's name, e.g. the second child of
		// voNode2 is voNode21.
		for (int i = 0; i < tagCount; i++) {
			Tag child1 = child.getChildTag(i);
			if (itemNodeNm.equals(child1.getTagName())) {
				buffer.append("var ");
				buffer.append(sqNode);
				buffer.append(i);
				buffer.append(";\n");

				appendNode(sqNode+i,  controlId, child1, buffer);
				buffer.append(sqNode);
				buffer.append(".addChild(");
				buffer.append(sqNode +i);
				buffer.append(");\n");
			} else if (itemSetNm.equals(child1.getTagName())) {
				// A nested nodeset uses the parent node variable as its container.
				appendNodeset(buffer, sqNode+i, child1,controlId, sqNode);
			}
		}
	}

	/**
	 * The treeview adds no styles of its own.
	 */
	protected void setIndividualStyle(String controlId, Tag tag, StringBuffer buffer) {

	}

	protected String getControlType() {
		return controlType;
	}

	/**
	 * The generated output is classed as page JavaScript through Constants.APP_PAGEJS_TYPE.
	 */
	protected short getOutputType() {
		return Constants.APP_PAGEJS_TYPE;
	}

}

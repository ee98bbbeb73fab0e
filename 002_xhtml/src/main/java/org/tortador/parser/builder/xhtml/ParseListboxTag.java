/*
 * Supplies listbox-specific settings to UIControlTagParser: the control type "listbox",
 * page-script output, attribute values copied from the listbox tag to script properties, and style
 * values taken from its first itemgroup child. Hyphenated attribute names map to camelCase
 * properties, for example font-size to fontSize. Items and itemsets under that itemgroup are
 * emitted in document order.
 */
package org.tortador.parser.builder.xhtml;

import org.tortador.parser.Constants;
import org.tortador.parser.ui.Tag;

/**
 * Parse listbox tag.<br>
 *
 * @see org.tortador.parser.builder.xhtml
 */
public class ParseListboxTag extends UIControlTagParser {

    private static final String controlType = "listbox";

    /**
     * Only the listbox tag itself is read here; multiSelect and heightBySize go through
     * appendBooleanValue, size through appendNumberValue.
     */
    protected void setIndividualAttribute(String varName, Tag tag, StringBuffer sb) {
        appendStringValue(sb, tag, "appearance", varName, "appearance");
        appendBooleanValue(sb, tag, "multiSelect", varName, "multiSelect");
        appendNumberValue(sb, tag, "size", varName, "size");
        appendBooleanValue(sb, tag, "heightBySize", varName, "heightBySize");
        appendStringValue(sb, tag, "focusBackgroundColor", varName, "focusBackgroundColor");
        appendStringValue(sb, tag, "focusColor", varName, "focusColor");

        // base properties
        appendStringValue(sb, tag, "font-family", varName, "fontFamily");
        appendNumberValue(sb, tag, "font-size", varName, "fontSize");
        appendStringValue(sb, tag, "font-weight", varName, "fontWeight");
        appendStringValue(sb, tag, "font-style", varName, "fontStyle");
        appendNumberValue(sb, tag, "cellSpacing", varName, "cellSpacing");
        appendStringValue(sb, tag, "hoverBackgroundColor", varName, "hoverBackgroundColor");
    }

    protected void setIndividualStyle(String varName, Tag tag, StringBuffer sb) {
        // Only the first itemgroup child is read; without one, no itemgroup settings, items or
        // itemsets are emitted.
        Tag[] tag_list = tag.getChilds("itemgroup");

        if (tag_list != null && tag_list.length > 0) {
            Tag tag2 = tag_list[0];
            // Itemgroup settings are written on the nested object, for example "list1.itemgroup"
            // when varName is "list1".
            String i_name = varName + ".itemgroup";

            appendStringValue(sb, tag2, "class", i_name, "className");
            appendNumberValue(sb, tag2, "selectorWidth", i_name, "selectorWidth");
            appendNumberValue(sb, tag2, "border-width", i_name, "borderWidth");
            appendStringValue(sb, tag2, "border-style", i_name, "borderStyle");
            appendStringValue(sb, tag2, "border-color", i_name, "borderColor");
            appendNumberValue(sb, tag2, "height", i_name, "height");
            appendStringValue(sb, tag2, "overflow", i_name, "overflow");
            appendStringValue(sb, tag2, "text-align", i_name, "textAlign");
            appendStringValue(sb, tag2, "vertical-align", i_name, "verticalAlign");
            appendStringValue(sb, tag2, "background-color", i_name, "backgroundColor");
            appendNumberValue(sb, tag2, "padding", i_name, "padding");
            appendNumberValue(sb, tag2, "padding-left", i_name, "paddingLeft");
            appendNumberValue(sb, tag2, "padding-top", i_name, "paddingTop");
            appendNumberValue(sb, tag2, "padding-right", i_name, "paddingRight");
            appendNumberValue(sb, tag2, "padding-bottom", i_name, "paddingBottom");

            int childns = tag2.getChildTagCnt();
            boolean setDataRef = false;
            // Children are handled in document order: item children go to addItem, itemset
            // children go to setNodesetRef, and any other child tag is ignored. setDataRef turns
            // true at the first itemset and never goes back, so items before it are passed false
            // and items after it true.
            for (int i = 0; i < childns; i++) {
                Tag tmp = tag2.getChildTag(i);
                if ("item".equals(tmp.getTagName())) {
                    addItem(sb, tmp, varName, setDataRef);
                } else if ("itemset".equals(tmp.getTagName())) {
                    if (!setDataRef) {
                        setDataRef = true;
                    }
                    setNodesetRef(sb, tmp, varName);
                }
            }
        }
    }

    protected String getControlType() {
        return ParseListboxTag.controlType;
    }

    protected short getOutputType() {
        return Constants.APP_PAGEJS_TYPE;
    }
}

/*
 * Supplies radio-group settings to UIControlTagParser under the control type "radio" with
 * page-script output. setIndividualAttribute does all the work: it copies layout, font and
 * overflow attributes from the tag, then layout and border values from its first itemgroup child,
 * then that itemgroup's items and itemsets. setIndividualStyle emits nothing. Unlike the listbox
 * parser, the itemgroup is handled in the attribute step.
 */
package org.tortador.parser.builder.xhtml;

import org.tortador.parser.Constants;
import org.tortador.parser.ui.Tag;

/**
 * Parse radiobutton tag.<br>
 *
 * @see org.tortador.parser.builder.xhtml
 */
public class ParseRadiobuttonTag extends UIControlTagParser {

    private static final String controlType = "radio";

    protected void setIndividualAttribute(String varName, Tag tag, StringBuffer sb) {
        appendStringValue(sb, tag, "displayMode", varName, "displayMode");
        appendNumberValue(sb, tag, "displayNum", varName, "displayNum");
        appendNumberValue(sb, tag, "horizontalGap", varName, "horizontalGap");
        appendNumberValue(sb, tag, "verticalGap", varName, "verticalGap");
        appendNumberValue(sb, tag, "offsetLeft", varName, "offsetLeft");
        appendNumberValue(sb, tag, "offsetTop", varName, "offsetTop");
        // multiple goes through appendBooleanValue; the gaps, offsets and displayNum are numeric.
        appendBooleanValue(sb, tag, "multiple", varName, "multiple");

        // base properties
        appendStringValue(sb, tag, "font-family", varName, "fontFamily");
        appendNumberValue(sb, tag, "font-size", varName, "fontSize");
        appendStringValue(sb, tag, "font-weight", varName, "fontWeight");
        appendStringValue(sb, tag, "font-style", varName, "fontStyle");
        appendStringValue(sb, tag, "overflow", varName, "overflow");
        appendStringValue(sb, tag, "overflow-x", varName, "overflowX");
        appendStringValue(sb, tag, "overflow-y", varName, "overflowY");

        // Only the first itemgroup child is read; without one, no itemgroup values, items or
        // itemsets are emitted.
        Tag[] tag_list = tag.getChilds("itemgroup");

        if (tag_list != null && tag_list.length > 0) {
            Tag tag2 = tag_list[0];
            // Itemgroup values are written on the nested object, for example "radio1.itemgroup"
            // when varName is "radio1".
            String i_name = varName + ".itemgroup";

            appendStringValue(sb, tag2, "labelPos", i_name, "labelPos");
            appendNumberValue(sb, tag2, "height", i_name, "height");
            appendNumberValue(sb, tag2, "width", i_name, "width");
            appendStringValue(sb, tag2, "text-align", i_name, "textAlign");
            appendStringValue(sb, tag2, "vertical-align", i_name, "verticalAlign");
            appendStringValue(sb, tag2, "background-color", i_name, "backgroundColor");
            appendNumberValue(sb, tag2, "border-width", i_name, "borderWidth");
            appendStringValue(sb, tag2, "border-style", i_name, "borderStyle");
            appendStringValue(sb, tag2, "border-color", i_name, "borderColor");
            appendStringValue(sb, tag2, "cursor", i_name, "cursor");

            int childns = tag2.getChildTagCnt();
            boolean setDataRef = false;
            // Children are handled in document order: item children go to addItem, itemset
            // children go to setNodesetRef, and other child tags are ignored. setDataRef is false
            // until the first itemset and true after it, so only items that follow an itemset are
            // passed true.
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

    protected void setIndividualStyle(String varName, Tag tag, StringBuffer sb) {
    }

    protected String getControlType() {
        return ParseRadiobuttonTag.controlType;
    }

    protected short getOutputType() {
        return Constants.APP_PAGEJS_TYPE;
    }
}

/*
 * Generates the script for an mdigroup control, writing every line into the supplied StringBuffer.
 * parse runs a fixed sequence: create the control, optionally set rowNum/colNum, then attributes,
 * style, events, sub controls and after-creation processing. createSubCtrl wraps its output in a
 * script block and maps the first mdibuttons and first mdipages children onto sub-objects of the
 * group variable. It then adds one page per mdipage element and hands each page's children to
 * parsers from XHTMLTagParserFactory. While those children are parsed, the page's script variable
 * name sits on the request-shared "parentContainer" stack.
 */
package org.tortador.parser.builder.xhtml;

import java.util.Stack;

import org.tortador.parser.Constants;
import org.tortador.parser.ui.ParsingResult;
import org.tortador.parser.ui.Tag;
import org.tortador.parser.ui.TagParser;
import org.tortador.parser.ui.TagParserFactory;

/**
*
* This class is responsible for parsing the mdigroup tag of xml files
*  and writing the script that builds the mdigroup control
*
 */
public class ParseMDIGroupTag extends UIContainerParser {
    /**
     * The name of the control
     */
    private static final String controlType = "mdigroup";

    /**
     * To obtain the name of the control
     *
     * @return the name of the control
     */
    protected String getControlType() {
        return controlType;
    }

    /**
     * To obtain the output type of the control
     *
     * @return a short integer indicating the type of the output
     */

    protected short getOutputType() {
        return Constants.APP_PAGEJS_TYPE;
    }

    /**
     * Parse the XML element
     *
     * @param container the name of the direct container of this control
     * @param tag       the XML element for this control
     * @param preParser the buffer receiving the generated script
     * @return a ParsingResult object
     */
    public ParsingResult parse(String container, Tag tag, StringBuffer preParser,
                               TagParser.Appender appender) {
        // Passes null for both extra tags, so this overload never writes rowNum or colNum.
        return parse(container, tag, preParser, appender, null, null);
    }

    public ParsingResult parse(String container, Tag tag, StringBuffer preParser,
                               TagParser.Appender appender, Tag parentTag, Tag gradParentTag) {
        // A null or empty container name falls back to "voCtl", so every generated line has a
        // variable to refer to.
        if(container == null || "".equals(container))
            container = "voCtl";
        // The call order fixes the order of the script lines: creation first, then grid position,
        // attributes, style, events, sub controls and finally after-creation processing.
        this.createControl(container, tag, preParser);
        // Going by the code, parentTag supplies rowNum and gradParentTag supplies colNum; each
        // line is written only when its tag is non-null.
        if(parentTag != null)
            appendNumberValue(preParser, parentTag,
                              "rowNum",
                              container, "rowNum");
        if(gradParentTag != null)
            appendNumberValue(preParser, gradParentTag,
                              "colNum",
                              container, "colNum");

        this.setAttribute(container, tag, preParser);
        this.setStyle(container, tag, preParser);
        this.setEvent(container, tag, preParser);
        this.createSubCtrl(container, tag, preParser);
        this.processAfterCreation(container, tag, preParser, appender);

        // The result carries only the output type; all generated script has already gone into
        // preParser.
        return new ParsingResult(this.getOutputType());
    }

    /**
     * Hyphenated attribute names map to camel-case properties on the group variable, for example
     * overflow-x becomes overflowX.
     */
    protected void setIndividualAttribute(String container, Tag tag, StringBuffer preParser) {
        this.appendBooleanValue(preParser, tag, "hasMinimize", container, "hasMinimize");
        this.appendBooleanValue(preParser, tag, "hasMaximize", container, "hasMaximize");
        this.appendBooleanValue(preParser, tag, "hasRestore", container, "hasRestore");
        this.appendStringValue(preParser, tag, "overflow", container, "overflow");
        this.appendStringValue(preParser, tag, "overflow-x", container, "overflowX");
        this.appendStringValue(preParser, tag, "overflow-y", container, "overflowY");

        this.appendStringValue(preParser, tag, "mdiLayout", container, "mdiLayout");
        this.appendNumberValue(preParser, tag, "rows", container, "rows");
        this.appendNumberValue(preParser, tag, "cols", container, "cols");
    }

    /**
     * Handles the two group-specific style values; titleBarHeight goes through the number helper
     * and minimizePos through the string helper.
     */
    protected void setIndividualStyle(String container, Tag tag, StringBuffer preParser) {
        this.appendNumberValue(preParser, tag, "titleBarHeight", container, "titleBarHeight");
        this.appendStringValue(preParser, tag, "minimizePos", container, "minimizePos");
    }

    protected void createSubCtrl(String container, Tag tag, StringBuffer preParser) {
        // Everything createSubCtrl writes sits inside one script block. Control always reaches the
        // closing brace at the end, so the braces stay balanced.
        preParser.append("{\n");

        // getChilds may return null, so both results are checked before indexing.
        Tag[] childtags = tag.getChilds("mdibuttons");
        Tag[] mdipagestags = tag.getChilds("mdipages");

        // Only the first mdibuttons child is read; any further ones are ignored.
        if(childtags != null && childtags.length > 0) {
            // Button properties target a member of the group variable; with container "voCtl" the
            // target is "voCtl.mdibuttons".
            String curCtl = container + "." + "mdibuttons";

            this.appendStringValue(preParser, childtags[0], "class", curCtl, "className");
            this.appendStringValue(preParser, childtags[0], "outerClass", curCtl, "outerClassName");
            this.appendStringValue(preParser, childtags[0], "font-family", curCtl, "fontFamily");
            this.appendNumberValue(preParser, childtags[0], "font-size", curCtl, "fontSize");
            this.appendStringValue(preParser, childtags[0], "font-style", curCtl, "fontStyle");
            this.appendStringValue(preParser, childtags[0], "font-weight", curCtl, "fontWeight");

            this.appendNumberValue(preParser, childtags[0], "cellSpacing", curCtl, "cellSpacing");
            this.appendNumberValue(preParser, childtags[0], "border-width", curCtl, "borderWidth");
            this.appendStringValue(preParser, childtags[0], "border-style", curCtl, "borderStyle");
            this.appendStringValue(preParser, childtags[0], "border-color", curCtl, "borderColor");
            this.appendNumberValue(preParser, childtags[0], "border-bottom-width", curCtl, "borderBottomWidth");
            this.appendNumberValue(preParser, childtags[0], "border-right-width", curCtl, "borderRightWidth");
            this.appendNumberValue(preParser, childtags[0], "border-left-width", curCtl, "borderLeftWidth");
            this.appendNumberValue(preParser, childtags[0], "border-top-width", curCtl, "borderTopWidth");
            this.appendNumberValue(preParser, childtags[0], "height", curCtl, "height");
            this.appendNumberValue(preParser, childtags[0], "width", curCtl, "width");
            this.appendStringValue(preParser, childtags[0], "background-color", curCtl, "backgroundColor");
            this.appendStringValue(preParser, childtags[0], "color", curCtl, "color");
            this.appendStringValue(preParser, childtags[0], "focusBackgroundColor", curCtl, "focusBackgroundColor");
            this.appendStringValue(preParser, childtags[0], "focusColor", curCtl, "focusColor");
            this.appendStringValue(preParser, childtags[0], "text-align", curCtl, "textAlign");
            this.appendStringValue(preParser, childtags[0], "text-decoration", curCtl,
                                   "textDecoration");
            // Image values go through the background-path helper rather than the plain string
            // helper.
            this.appendBackgroundPathValue(preParser, childtags[0], "background-image", curCtl, "backgroundImage");
            this.appendBackgroundPathValue(preParser, childtags[0], "imageFocused", curCtl, "imageFocused");
            this.appendStringValue(preParser, childtags[0], "background-repeat", curCtl, "backgroundRepeat");
            this.appendStringValue(preParser, childtags[0], "background-position", curCtl, "backgroundPosition");

            this.appendNumberValue(preParser, childtags[0], "padding", curCtl, "padding");
            this.appendNumberValue(preParser, childtags[0], "padding-left", curCtl, "paddingLeft");
            this.appendNumberValue(preParser, childtags[0], "padding-top", curCtl, "paddingTop");
            this.appendNumberValue(preParser, childtags[0], "padding-right", curCtl, "paddingRight");
            this.appendNumberValue(preParser, childtags[0], "padding-bottom", curCtl, "paddingBottom");

        }

        // Only the first mdipages child is read, and its properties target container +
        // ".mdipages".
        if(mdipagestags != null) {
            if(mdipagestags.length > 0) {
                String curCtl = container + "." + "mdipages";

                this.appendStringValue(preParser, mdipagestags[0], "class", curCtl, "className");
                this.appendStringValue(preParser, mdipagestags[0], "outerClass", curCtl, "outerClassName");
                this.appendStringValue(preParser, mdipagestags[0], "border-style", curCtl, "borderStyle");
                this.appendNumberValue(preParser, mdipagestags[0], "border-width", curCtl, "borderWidth");
                this.appendStringValue(preParser, mdipagestags[0], "border-color", curCtl, "borderColor");
                this.appendNumberValue(preParser, mdipagestags[0], "border-bottom-width", curCtl,
                                       "borderBottomWidth");
                this.appendNumberValue(preParser, mdipagestags[0], "border-right-width", curCtl,
                                       "borderRightWidth");
                this.appendNumberValue(preParser, mdipagestags[0], "border-left-width", curCtl,
                                       "borderLeftWidth");
                this.appendNumberValue(preParser, mdipagestags[0], "border-top-width", curCtl, "borderTopWidth");
                this.appendStringValue(preParser, mdipagestags[0], "background-color", curCtl, "backgroundColor");
                this.appendStringValue(preParser, mdipagestags[0], "overflow", curCtl, "overflow");
                this.appendStringValue(preParser, mdipagestags[0], "overflow-x", curCtl, "overflowX");
                this.appendStringValue(preParser, mdipagestags[0], "overflow-y", curCtl, "overflowY");
            }
        }

        // Pages are looked up only under the first mdipages element; mdipage elements placed
        // directly under the group tag are not read.
        Tag[] mdipagetags = null;
        if(mdipagestags != null && mdipagestags.length > 0)
            mdipagetags = mdipagestags[0].getChilds("mdipage");
        if(mdipagetags != null) {
            TagParserFactory factory = XHTMLTagParserFactory.getInstance();
            // Both names derive from the group name. With "voCtl" they are "voCtl_mdiCtl" and
            // "voCtl_innerCtl", declared once and reassigned for each page.
            String mdiCtlName = container + "_mdiCtl";
            String innerCtlName = container + "_innerCtl";

            // One appender, built for the page variable name, is shared by the children of every
            // page.
            TagParser.Appender containerAppender = this.getContainerAppender(mdiCtlName);
            preParser.append("var ").append(mdiCtlName).append(" = null;\n");
            preParser.append("var ").append(innerCtlName).append(" = null;\n");

            String title = null;
            for(int mdipage = 0; mdipage < mdipagetags.length; mdipage++) {
                // setTitleValue also writes a title line on the group variable and returns the
                // page title, or "" when the page has no title child.
                title = setTitleValue(mdipagetags[mdipage], preParser, container, null);
                // Emits, for example, "voCtl_mdiCtl = voCtl.controls.get(voCtl.addMdiPage(<title>,
                // <id>, <visible>));" with title and id passed through noCarriage and getNullStr.
                preParser.append(mdiCtlName).append(" = ").append(container).append(".controls.get(").
                        append(container).append(".addMdiPage(").
                        append(this.getNullStr(noCarriage(title))).
                        append(", ").
                        append(this.getNullStr(noCarriage(mdipagetags[mdipage].getAttribute("id")))).
                        append(", ");
                // The visible argument comes from the group tag, not the page. Every page
                // therefore gets the same value, inserted as raw attribute text, and true is used
                // when the attribute is absent.
                if(tag.hasAttribute("visible")) {
                    preParser.append(tag.getAttribute("visible"));
                } else {
                    preParser.append(true);
                }
                preParser.append("));\n");

                // Window-state flags are read from the page element and set on the page variable.
                this.appendBooleanValue(preParser, mdipagetags[mdipage], "minimize",
                                        mdiCtlName, "minimize");
                this.appendBooleanValue(preParser, mdipagetags[mdipage], "maximize",
                                        mdiCtlName, "maximize");
                this.appendBooleanValue(preParser, mdipagetags[mdipage], "restore",
                                        mdiCtlName, "restore");

                // The page variable is re-fetched by id before the children are parsed, so they
                // attach to the page registered under that id; a page with no id keeps the page
                // addMdiPage gave.
                if(mdipagetags[mdipage].hasAttribute("id")) {
                    // Re-fetching the page by id makes the children attach to the page registered
                    // under that id. A page without an id keeps the value addMdiPage returned.
                    preParser.append(mdiCtlName).append(" = ")
                            .append(container).append(".getPageById(")
                            .append(this.getNullStr(noCarriage(mdipagetags[mdipage].getAttribute("id")))).append(");\n");
                }

                int childTagCnt = mdipagetags[mdipage].getChildTagCnt();

                // children of this page see the page as their parent container
                Stack parentStack = (Stack) requestInfo.getReqSharedData("parentContainer");
                // The stack is created on first use and stored back, so parsers later in the same
                // request see the same instance.
                if(parentStack == null)
                    parentStack = new Stack();
                // Pushed before the children are parsed and popped once they are done, so nested
                // containers unwind in order.
                parentStack.push(mdiCtlName);
                requestInfo.setReqSharedData("parentContainer", parentStack);

                // Children are parsed in document order, and a tag the factory has no parser for
                // is skipped. Children receive innerCtlName as their container name, not the page
                // variable.
                for(int i = 0; i < childTagCnt; i++) {
                    Tag childtag = mdipagetags[mdipage].getChildTag(i);
                    TagParser parser = factory.getTagParser(childtag, requestInfo);
                    if(parser != null) {
                        parser.parseTag(innerCtlName, childtag, preParser, containerAppender);
                    }
                }
                parentStack.pop();
            }
        }

        // Closes the block opened at the start of createSubCtrl.
        preParser.append("}\n");
    }

    /**
     * A null or empty titleTagName defaults to "title". Only the first matching child's value is
     * used.
     */
    protected String setTitleValue(Tag tag, StringBuffer preParser, String container, String titleTagName) {
        if(titleTagName == null || "".equals(titleTagName))
            titleTagName = "title";
        Tag[] titleTags = tag.getChilds(titleTagName);
        String title = "";
        if(titleTags != null && titleTags.length > 0) {
            title = titleTags[0].getValue();
        }
        // The title line targets the group variable, so with several pages each page writes it
        // again and the last page's title line comes last.
        this.appendStringValue(preParser, container, "title", title);
        return title;
    }

}

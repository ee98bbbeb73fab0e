/*
 * Generates the script for a tablelayout control and its grid of cells, writing into the supplied
 * StringBuffer. parse uses the same sequence as the other container parsers: create, optional
 * rowNum/colNum, attributes, style, events, sub controls, after-creation processing. createSubCtrl
 * walks each tr child and each td inside it. For every row it emits a row-info variable, and for
 * every cell a cell-info variable, both named from the table tag's id. The cell's contents are
 * then handed to parsers from XHTMLTagParserFactory, with the table name pushed on the
 * request-shared "parentContainer" stack. A nested tablelayout is parsed through the six-argument
 * parse, so it can read its rowNum and colNum from the enclosing tr and td.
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
* This class is responsible for parsing the tablelayout tag of xml files
*  and writing the script that builds the tablelayout control
*
 */
public class ParseTableLayoutTag extends UIContainerParser {

    /**
     * The name of the control and the names used in the generated script
     */
    private static final String controlType = "tablelayout";
    /**
     * These prefixes join with the table id to name the script variables, so for id "t1" they
     * become "voRowInfo_t1" and "voCellInfo_t1".
     */
    public static final String VOROWINFO = "voRowInfo";
    public static final String VOCELLINFO = "voCellInfo";
    public static final String ROWSPAN = "rowSpan";
    public static final String COLSPAN = "colSpan";
    public static final String Fill = "fill";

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
        // Passes null row and cell tags, so a top-level table writes no rowNum or colNum.
        return parse(container, tag, preParser, appender, null, null);
    }

    /**
     * rowTag and colTag are the enclosing table's tr and td when this table sits inside a cell;
     * each is used only when non-null.
     */
    public ParsingResult parse(String container, Tag tag, StringBuffer preParser,
                              final TagParser.Appender appender, Tag rowTag, Tag colTag) {
        // A null or empty container name falls back to "voCtl".
        if(container == null || "".equals(container))
            container = "voCtl";

        this.createControl(container, tag, preParser);
        if(rowTag != null)
            appendNumberValue(preParser, rowTag,
                              "rowNum", container, "rowNum");
        if(colTag != null)
            appendNumberValue(preParser, colTag, "colNum",
                              container, "colNum");
        this.setAttribute(container, tag, preParser);
        this.setStyle(container, tag, preParser);
        this.setEvent(container, tag, preParser);
        this.createSubCtrl(container, tag, preParser);
        this.processAfterCreation(container, tag, preParser, appender);

        return new ParsingResult(this.getOutputType());

    }

    protected void setIndividualAttribute(String container, Tag tag, StringBuffer preParser) {
        setNodesetRef(preParser, tag, container);
        this.appendStringValue(preParser, tag, "datasetid", container, "datasetId");
        String str1 = "", str2 = "";
        // hasAttribute yields "" for a missing attribute, which skips the line. A present value
        // must be a plain integer for Integer.parseInt, so width="120" writes "voCtl.width = 120;"
        // while a value like "100%" throws NumberFormatException.
        str1 = hasAttribute(tag, "width");
        str2 = hasAttribute(tag, "height");
        if(!str1.equalsIgnoreCase("")) {
            preParser.append(container).append(".").append("width" + " = ").
                    append(Integer.parseInt(str1)).append(";\n");
        }
        if(!str2.equalsIgnoreCase("")) {
            preParser.append(container).append(".").append("height" + " = ").
                    append(Integer.parseInt(str2)).append(";\n");
        }
        this.appendStringValue(preParser, tag, "overflow", container, "overflow");
        this.appendStringValue(preParser, tag, "overflow-x", container, "overflowX");
        this.appendStringValue(preParser, tag, "overflow-y", container, "overflowY");
        this.appendStringValue(preParser, tag, "background-repeat", container, "backgroundRepeat");
        this.appendStringValue(preParser, tag, "background-position", container, "backgroundPosition");
        this.appendBackgroundPathValue(preParser, tag, "background-image", container, "backgroundImage");

        // rowCnt and colCnt are set after the size and background values and before cell spacing
        // and padding.
        this.appendNumberValue(preParser, tag, "rowCnt", container, "rowCnt");
        this.appendNumberValue(preParser, tag, "colCnt", container, "colCnt");

        // Cell spacing and padding follow the same rule: an absent attribute writes nothing, and a
        // present one must parse as an integer.
        str1 = hasAttribute(tag, "cellSpacing");
        str2 = hasAttribute(tag, "cellPadding");
        if(!str1.equalsIgnoreCase("")) {
            preParser.append(container).append(".").append("cellSpacing" + " = ").
                    append(Integer.parseInt(str1)).append(";\n");
        }
        if(!str2.equalsIgnoreCase("")) {
            preParser.append(container).append(".").append("cellPadding" + " = ").
                    append(Integer.parseInt(str2)).append(";\n");
        }
    }

    /**
     * rowValue must be numeric. Row "0" starts the line with "var " and other rows with a newline,
     * so "var voRowInfo_t1 = voCtl.getRowInfo(0);" is the only declaration. That holds only if row
     * 0 is written first.
     */
    protected void addRowTrInfo(StringBuffer preParser, String rowValue,
                                Tag tag, String name, Tag rowTag) {

        String id = tag.getAttribute("id");

        if(Integer.parseInt(rowValue) == 0) {
            preParser.append("var ");
        } else {
            preParser.append("\n");
        }
        preParser.append(VOROWINFO + "_" + id + " = ");
        preParser.append(name).append(".");
        preParser.append("getRowInfo" + "(").append(rowValue).append(")").
                append(";\n");

        // userAttr is read from the tr element and set on the row-info variable.
        this.appendStringValue(preParser, rowTag, "userAttr", VOROWINFO + "_" + id, "userAttr");
    }

    /**
     * trHeight is the tr's rowSpan, tdheight the td's rowSpan and tdwidth the td's colSpan, as
     * createSubCtrl passes them. The row's rowSpan and row style lines are written again for every
     * cell of the row.
     */
    protected void addRowTdInfo(Tag tag, StringBuffer preParser, String rowValue, String colValue,
                                String trHeight, String tdheight, String tdwidth, Tag rowTag
            , Tag colTag, String fill) {
        String id = tag.getAttribute("id");

        if(!trHeight.equalsIgnoreCase("")) {
            preParser.append(VOROWINFO + "_" + id).append(".");
            preParser.append("rowSpan" + " = ").append(Integer.parseInt(trHeight)).
                    append(";\n");
        }

        addRowTrTdInfoStyle(preParser, rowTag, VOROWINFO + "_" + id);

        // Only cell (0,0) declares the cell variable with "var "; every later cell reassigns it,
        // so (1,0) writes "voCellInfo_t1 = voRowInfo_t1.getCellInfo(0);".
        if(Integer.parseInt(rowValue) == 0 && Integer.parseInt(colValue) == 0) {
            preParser.append("var ");
        }
        preParser.append(VOCELLINFO + "_" + id + " = ");
        preParser.append(VOROWINFO + "_" + id).append(".");
        preParser.append("getCellInfo" + "(").append(colValue).append(")").
                append(";\n");

        // fill is inserted as raw text, without parsing or quoting.
        if(!fill.equalsIgnoreCase("")) {
            preParser.append(VOCELLINFO + "_" + id).append(".");
            preParser.append("fill" + " = ").append(fill).
                    append(";\n");
        }

        if(!tdwidth.equalsIgnoreCase("")) {
            preParser.append(VOCELLINFO + "_" + id).append(".");
            preParser.append("colSpan" + " = ").append(Integer.parseInt(tdwidth)).
                    append(";\n");
        }
        if(!tdheight.equalsIgnoreCase("")) {
            preParser.append(VOCELLINFO + "_" + id).append(".");
            preParser.append("rowSpan" + " = ").append(Integer.parseInt(tdheight)).
                    append(";\n");
        }
        this.appendStringValue(preParser, colTag, "userAttr", VOCELLINFO + "_" + id, "userAttr");
        addRowTrTdInfoStyle(preParser, colTag, VOCELLINFO + "_" + id);

    }

    /**
     * Returns the attribute value, or "" when the attribute is absent; callers treat "" as not
     * set.
     */
    protected String hasAttribute(Tag tag, String str) {
        String str1 = "";
        if(tag.hasAttribute(str)) {
            str1 = tag.getAttribute(str);
        }
        return str1;
    }

    /**
     * Writes width, height and padding, then each side padding only when it differs from padding
     * as a case-insensitive string. With padding="4", padding-top="4" and padding-left="6", the
     * output is padding = 4 and paddingLeft = 6 only.
     */
    protected void addRowTrTdInfoStyle(StringBuffer preParser, Tag tag, String varName) {
        String rowStyleHeight = "", rowStyleWidth = "", rowStylePadding = "", rowStylePaddingTop =
                "",
               rowStylePaddingRight = "", rowStylePaddingBottom = "", rowStylePaddingLeft = "";
        rowStyleHeight = hasAttribute(tag, "height");
        rowStyleWidth = hasAttribute(tag, "width");
        rowStylePadding = hasAttribute(tag, "padding");
        rowStylePaddingTop = hasAttribute(tag, "padding-top");
        rowStylePaddingRight = hasAttribute(tag, "padding-right");
        rowStylePaddingBottom = hasAttribute(tag, "padding-bottom");
        rowStylePaddingLeft = hasAttribute(tag, "padding-left");

        if(!rowStyleWidth.equalsIgnoreCase("")) {
            preParser.append(varName).append(".").append("width" + " = ").
                    append(Integer.parseInt(rowStyleWidth)).append(";\n");
        }
        if(!rowStyleHeight.equalsIgnoreCase("")) {
            preParser.append(varName).append(".").append("height" + " = ").
                    append(Integer.parseInt(rowStyleHeight)).append(";\n");
        }
        if(!rowStylePadding.equalsIgnoreCase("")) {
            preParser.append(varName).append(".").append("padding" + " = ").
                    append(Integer.parseInt(rowStylePadding)).append(";\n");
        }
        if(!rowStylePaddingTop.equalsIgnoreCase("")) {
            if(!rowStylePadding.equalsIgnoreCase(rowStylePaddingTop)) {
                preParser.append(varName).append(".").append("paddingTop" + " = ").
                        append(Integer.parseInt(rowStylePaddingTop)).append(";\n");
            }
        }
        if(!rowStylePaddingRight.equalsIgnoreCase("")) {
            if(!rowStylePadding.equalsIgnoreCase(rowStylePaddingRight)) {
                preParser.append(varName).append(".").append("paddingRight" + " = ").
                        append(Integer.parseInt(rowStylePaddingRight)).append(";\n");
            }
        }
        if(!rowStylePaddingBottom.equalsIgnoreCase("")) {
            if(!rowStylePadding.equalsIgnoreCase(rowStylePaddingBottom)) {
                preParser.append(varName).append(".").append("paddingBottom" + " = ").
                        append(Integer.parseInt(rowStylePaddingBottom)).append(";\n");
            }
        }
        if(!rowStylePaddingLeft.equalsIgnoreCase("")) {
            if(!rowStylePadding.equalsIgnoreCase(rowStylePaddingLeft)) {
                preParser.append(varName).append(".").append("paddingLeft" + " = ").
                        append(Integer.parseInt(rowStylePaddingLeft)).append(";\n");
            }
        }

    }

    /**
     * Adds no table-specific style.
     */
    protected void setIndividualStyle(String container, Tag tag, StringBuffer preParser) {

    }

    protected void createSubCtrl(String container, Tag tag, StringBuffer preParser) {
        preParser.append("{\n");

        // Only direct tr children are read; a missing list leaves an empty block.
        Tag[] rowTags = tag.getChilds("tr");
        if(rowTags != null) {
            for(int ii = 0; ii < rowTags.length; ii++) {
                Tag rowTag = rowTags[ii];

                // rowNum is read without the "" fallback and later parsed as an integer, so every
                // tr needs a numeric rowNum.
                String rowValue = rowTag.getAttribute("rowNum");
                String tmpString = "";
                // The row's rowSpan is read once and passed to every cell in the row.
                tmpString = hasAttribute(rowTag, "rowSpan");
                addRowTrInfo(preParser, rowValue, tag, container, rowTag);
                Tag[] colTags = rowTag.getChilds("td");

                if(colTags != null) {
                    for(int kk = 0; kk < colTags.length; kk++) {
                        // All children of the td are its contents.
                        Tag[] contentstag = colTags[kk].getChlids();

                        // colNum is parsed as an integer in addRowTdInfo, so a td without a
                        // numeric colNum throws.
                        String colValue = hasAttribute(colTags[kk], "colNum");
                        // Going by the code, tdColHeight holds the cell's colSpan and is passed as
                        // tdwidth, while tdRowHeight holds rowSpan and is passed as tdheight.
                        String tdColHeight = hasAttribute(colTags[kk], "colSpan");
                        String tdRowHeight = hasAttribute(colTags[kk], "rowSpan");
                        String fill = hasAttribute(colTags[kk], "fill");

                        addRowTdInfo(tag, preParser, rowValue, colValue, tmpString, tdRowHeight,
                                     tdColHeight, rowTag, colTags[kk], fill);

                        // A cell without contents gets only its info lines and touches neither the
                        // stack nor the inner variable.
                        if(contentstag != null && contentstag.length > 0) {
                            TagParserFactory factory = XHTMLTagParserFactory.getInstance();
                            // For "voCtl" the name is "voCtl_InnerCtl". It gets "var " only when
                            // cell (0,0) has contents, because this branch is skipped for empty
                            // cells.
                            String innerCtlName = container + "_" + "InnerCtl";

                            if(Integer.parseInt(rowValue) == 0 && Integer.parseInt(colValue) == 0) {
                                preParser.append("var ");
                            }
                            preParser.append(innerCtlName).append(" = null;\n");

                            // Unlike the mdigroup parser, the appender is built per cell and for
                            // the table name itself.
                            TagParser.Appender containerAppender = this.getContainerAppender(container);

                            int childCount = contentstag.length;
                            // children of this cell see the table as their parent container
                            Stack parentStack =(Stack) requestInfo.getReqSharedData("parentContainer");
                            if(parentStack == null)
                                parentStack = new Stack();
                            parentStack.push(container);
                            requestInfo.setReqSharedData("parentContainer",parentStack);

                            for(int i = 0; i < childCount; i++) {
                                Tag tmpTag = contentstag[i];
                                TagParser parser = factory.getTagParser(tmpTag, requestInfo);
                                // A nested tablelayout is called through the six-argument parse,
                                // which passes this row and cell so it writes rowNum and colNum.
                                // Other parsers go through parseTag, and tags without a parser are
                                // skipped.
                                if(parser instanceof ParseTableLayoutTag)
                                    ((ParseTableLayoutTag) parser).parse(innerCtlName, tmpTag, preParser,
                                                    containerAppender, rowTag, colTags[kk]);
                                else if(parser != null)
                                    parser.parseTag(innerCtlName, tmpTag, preParser, containerAppender);
                            }
                            // Popped after the cell's contents, so the next cell pushes onto the
                            // same depth.
                            parentStack.pop();
                        }
                    }
                }
            }
        }
        // Closes the block opened at the start of createSubCtrl.
        preParser.append("}\n");
    }
}

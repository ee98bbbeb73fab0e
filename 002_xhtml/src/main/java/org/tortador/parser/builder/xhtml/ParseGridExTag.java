/*
 * Turns a gridex markup tag into page script that builds a grid object, appending the script lines
 * to a shared StringBuffer. setIndividualAttribute first writes the grid's own properties, then
 * visits the cfg, gridheader, gridbody, gridfooter and panel children in that order. The header,
 * body and footer sections each pass their left, center and right column groups to addHeadCol,
 * addBodyCol or addFooterCol. Every generated script variable name is the grid's ref plus
 * suffixes, and each object is created, configured and then attached to its parent before the next
 * sibling is written. Header and footer captions can be rerouted through the multilingual key map,
 * and body group formats are rewritten by the nested converter.
 */
package org.tortador.parser.builder.xhtml;

import java.util.ArrayList;
import java.util.List;

import org.tortador.parser.Constants;
import org.tortador.parser.multilingual.LangKeyMap;
import org.tortador.parser.multilingual.LanguageManager;
import org.tortador.parser.ui.Tag;

/**
 * Grid-specific part of the control parser. The append helpers, setNodesetRef, addItem,
 * convertToCreFormat, getNullStr and requestInfo used below are not defined here and come from
 * UIControlTagParser or above. This class only decides which attributes go to which script
 * objects, and in what order the create and add calls are written.
 */
public class ParseGridExTag extends UIControlTagParser{
	/**
	 * Returned by getControlType; it identifies this parser's control kind as gridex.
	 */
	private static final String controlType = "gridex";

	/**
	 * ref is both the script variable that holds the grid and the prefix for every helper variable
	 * written below. For example, ref grid1 yields grid1.cfg, grid1_header, grid1_body,
	 * grid1_footer and grid1.panel. For each child kind only the first tag is read, so a second
	 * gridheader or cfg is ignored. A section whose child tag is absent writes nothing, so a bare
	 * gridex tag produces only the grid-level lines.
	 */
	protected void setIndividualAttribute(String ref, Tag tag, StringBuffer buf) {

		// Hands the grid tag to the inherited setNodesetRef before any property line, with ref as
		// the target object.
		setNodesetRef(buf, tag, ref);
        // Each call pairs a markup attribute name with a script property name. Hyphenated style
        // names are mapped by hand, such as background-color to backgroundColor, so adding an
        // attribute means adding a line with its camel-cased target.
        this.appendStringValue(buf, tag, "datasetid", ref, "datasetId");
        this.appendStringValue(buf, tag, "color", ref, "color");
        this.appendStringValue(buf, tag, "background-color", ref, "backgroundColor");
        // Border widths go through the number helper, while colors and styles use the string
        // helper. Moving an attribute between the two changes how its value is written into the
        // script.
        this.appendNumberValue(buf, tag, "border-width", ref, "borderWidth");
        this.appendStringValue(buf, tag, "border-style", ref, "borderStyle");
        this.appendStringValue(buf, tag, "border-color", ref, "borderColor");
        // The two file name attributes use the path helper rather than the string helper.
        this.appendPathValue(buf, tag, "defaultFileName", ref, "defaultFileName");
        this.appendPathValue(buf, tag, "textFileName", ref, "textFileName");
        this.appendNumberValue(buf, tag, "border-left-width", ref, "borderLeftWidth");
        this.appendNumberValue(buf, tag, "border-top-width", ref, "borderTopWidth");
        this.appendNumberValue(buf, tag, "border-right-width", ref, "borderRightWidth");
        this.appendNumberValue(buf, tag, "border-bottom-width", ref, "borderBottomWidth");
        // hideInitRow is the only boolean set directly on the grid object.
        this.appendBooleanValue(buf, tag, "hideInitRow", ref, "hideInitRow");

        // cfg settings are not a separate script object. They are written onto the property path
        // ref.cfg of the grid, so no create or add call is emitted for them, and only the first
        // cfg child counts.
        Tag[] cfgTags = tag.getChilds("cfg");
        if (cfgTags != null && cfgTags.length > 0) {
            Tag cfgTag = cfgTags[0];

            // Example: ref grid1 makes grid1.cfg the target of every line in this block.
            String tmpCfgRef = ref + ".cfg";

            this.appendBooleanValue(buf, cfgTag, "adding", tmpCfgRef, "adding");
            this.appendBooleanValue(buf, cfgTag, "deleting", tmpCfgRef, "deleting");
            this.appendBooleanValue(buf, cfgTag, "dragging", tmpCfgRef, "dragging");
            // editing is written as a number, unlike the boolean flags around it.
            this.appendNumberValue(buf, cfgTag, "editing", tmpCfgRef, "editing");
            this.appendBooleanValue(buf, cfgTag, "filtering", tmpCfgRef, "filtering");
            // groupCols, groupMain, sortCols and sortTypes are copied as plain strings and are not
            // parsed here.
            this.appendStringValue(buf, cfgTag, "groupCols", tmpCfgRef, "groupCols");
            this.appendBooleanValue(buf, cfgTag, "grouping", tmpCfgRef, "grouping");
            this.appendBooleanValue(buf, cfgTag, "groupLap", tmpCfgRef, "groupLap");
            this.appendStringValue(buf, cfgTag, "groupMain", tmpCfgRef, "groupMain");
            this.appendBooleanValue(buf, cfgTag, "hidePanel", tmpCfgRef, "hidePanel");
            this.appendBooleanValue(buf, cfgTag, "hscroll", tmpCfgRef, "hscroll");
            this.appendStringValue(buf, cfgTag, "maincol", tmpCfgRef, "maincol");
            this.appendBooleanValue(buf, cfgTag, "selecting", tmpCfgRef, "selecting");
            this.appendStringValue(buf, cfgTag, "sortCols", tmpCfgRef, "sortCols");
            this.appendBooleanValue(buf, cfgTag, "sorted", tmpCfgRef, "sorted");
            this.appendBooleanValue(buf, cfgTag, "sorting", tmpCfgRef, "sorting");
            this.appendStringValue(buf, cfgTag, "sortTypes", tmpCfgRef, "sortTypes");
            this.appendBooleanValue(buf, cfgTag, "vscroll", tmpCfgRef, "vscroll");
            this.appendBooleanValue(buf, cfgTag, "keepSelecting", tmpCfgRef, "keepSelecting");
            this.appendBooleanValue(buf, cfgTag, "expandAll", tmpCfgRef, "expandAll");
            this.appendStringValue(buf, cfgTag, "idColumn", tmpCfgRef, "idColumn");
            this.appendStringValue(buf, cfgTag, "idPrefix", tmpCfgRef, "idPrefix");
            this.appendStringValue(buf, cfgTag, "idPostfix", tmpCfgRef, "idPostfix");
            this.appendBooleanValue(buf, cfgTag, "multiSelect", tmpCfgRef, "multiSelect");
            // paging is a string, while pageLength beside it is a number.
            this.appendStringValue(buf, cfgTag, "paging", tmpCfgRef, "paging");
            this.appendNumberValue(buf, cfgTag, "pageLength", tmpCfgRef, "pageLength");
            this.appendBooleanValue(buf, cfgTag, "suppressMessage", tmpCfgRef, "suppressMessage");
        }

        // Header section: a single script block that creates the header, sets its look, fills the
        // left, center and right column groups, and attaches it with addHeader.
        Tag[] gridheaderTags = tag.getChilds("gridheader");
        if (gridheaderTags != null && gridheaderTags.length > 0) {
            Tag gridheaderTag = gridheaderTags[0];
             // Opens the header's script block; the matching brace is written after addHeader.
             buf.append("{\n");
            String tmpHeaderRef = ref + "_header";
            // Emits, for example, var grid1_header = grid1.createHeader();. Every header property
            // and column line below refers to this variable, so it must come first.
            buf.append("var ").append(tmpHeaderRef).append(" = ").append(ref).append(".createHeader();\n");

            // mainRow is numeric. height here is a string, unlike the numeric border widths on the
            // grid.
            this.appendNumberValue(buf, gridheaderTag, "mainRow", tmpHeaderRef, "mainRow");
            this.appendBooleanValue(buf, gridheaderTag, "visible", tmpHeaderRef, "visible");
            this.appendStringValue(buf, gridheaderTag, "height", tmpHeaderRef, "height");
            this.appendStringValue(buf, gridheaderTag, "background-color", tmpHeaderRef, "backgroundColor");
            this.appendStringValue(buf, gridheaderTag, "color", tmpHeaderRef, "color");
            this.appendStringValue(buf, gridheaderTag, "text-align", tmpHeaderRef, "textAlign");
            this.appendStringValue(buf, gridheaderTag, "text-decoration", tmpHeaderRef, "textDecoration");
            this.appendStringValue(buf, gridheaderTag, "font-family", tmpHeaderRef, "fontFamily");
            this.appendStringValue(buf, gridheaderTag, "font-size", tmpHeaderRef, "fontSize");
            this.appendStringValue(buf, gridheaderTag, "font-style", tmpHeaderRef, "fontStyle");
            this.appendStringValue(buf, gridheaderTag, "font-weight", tmpHeaderRef, "fontWeight");
            this.appendStringValue(buf, gridheaderTag, "border-color", tmpHeaderRef, "borderColor");
            this.appendStringValue(buf, gridheaderTag, "border-style", tmpHeaderRef, "borderStyle");

            // The order of these three calls sets the order in which the groups are added to the
            // header: left, then center (from the plain cols tag), then right. A call whose child
            // tag is missing writes nothing.
            addHeadCol(buf, gridheaderTag, tmpHeaderRef, "leftcols", "left");
            addHeadCol(buf, gridheaderTag, tmpHeaderRef, "cols", "center");
            addHeadCol(buf, gridheaderTag, tmpHeaderRef, "rightcols", "right");

            // The header is attached only after all of its groups are written, so in the script
            // the grid receives a fully configured header.
            buf.append(ref).append(".addHeader(").append(tmpHeaderRef).append(");\n");
            buf.append("}\n");

        }

        // Body section: same shape as the header. It creates the body, styles it, adds three
        // column groups and attaches it with addBody.
        Tag[] gridbodyTags = tag.getChilds("gridbody");
        if (gridbodyTags != null && gridbodyTags.length > 0) {
            Tag gridbodyTag = gridbodyTags[0];


            buf.append("{\n");
            String tmpBodyRef = ref + "_body";
            // Example: ref grid1 gives var grid1_body = grid1.createBody();.
            buf.append("var ").append(tmpBodyRef).append(" = ").append(ref).append(".createBody();\n");

            this.appendStringValue(buf, gridbodyTag, "height", tmpBodyRef, "height");
            this.appendStringValue(buf, gridbodyTag, "color", tmpBodyRef, "color");
            this.appendStringValue(buf, gridbodyTag, "background-color", tmpBodyRef, "backgroundColor");
            // oddBackgroundColor and the selected and focus settings below exist only on the body.
            this.appendStringValue(buf, gridbodyTag, "oddBackgroundColor", tmpBodyRef, "oddBackgroundColor");
            this.appendStringValue(buf, gridbodyTag, "border-color", tmpBodyRef, "borderColor");
            this.appendStringValue(buf, gridbodyTag, "border-style", tmpBodyRef, "borderStyle");
            this.appendStringValue(buf, gridbodyTag, "selectedColor", tmpBodyRef, "selectedColor");
            this.appendStringValue(buf, gridbodyTag, "selectedBorderColor", tmpBodyRef, "selectedBorderColor");
            this.appendStringValue(buf, gridbodyTag, "selectedBorderStyle", tmpBodyRef, "selectedBorderStyle");
            this.appendStringValue(buf, gridbodyTag, "selectedBackgroundColor", tmpBodyRef, "selectedBackgroundColor");
            this.appendStringValue(buf, gridbodyTag, "focusCellBorderColor", tmpBodyRef, "focusCellBorderColor");
            this.appendStringValue(buf, gridbodyTag, "focusCellBorderStyle", tmpBodyRef, "focusCellBorderStyle");
            this.appendStringValue(buf, gridbodyTag, "text-align", tmpBodyRef, "textAlign");
            this.appendStringValue(buf, gridbodyTag, "text-decoration", tmpBodyRef, "textDecoration");
            // Body fonts are read from text-family, text-size, text-style and text-weight, not
            // from the font-* names the header uses. text-size is written as a number, while the
            // header's font-size is a string.
            this.appendStringValue(buf, gridbodyTag, "text-family", tmpBodyRef, "fontFamily");
            this.appendNumberValue(buf, gridbodyTag, "text-size", tmpBodyRef, "fontSize");
            this.appendStringValue(buf, gridbodyTag, "text-style", tmpBodyRef, "fontStyle");
            this.appendStringValue(buf, gridbodyTag, "text-weight", tmpBodyRef, "fontWeight");

            // Fonts for selected rows; the size is numeric, like text-size.
            this.appendStringValue(buf, gridbodyTag, "selectedFontFamily", tmpBodyRef, "selectedFontFamily");
            this.appendNumberValue(buf, gridbodyTag, "selectedFontSize", tmpBodyRef, "selectedFontSize");
            this.appendStringValue(buf, gridbodyTag, "selectedFontStyle", tmpBodyRef, "selectedFontStyle");
            this.appendStringValue(buf, gridbodyTag, "selectedFontWeight", tmpBodyRef, "selectedFontWeight");


            // Same left, center, right group order as the header; each group appears only when its
            // child tag exists.
            addBodyCol(buf, gridbodyTag, tmpBodyRef, "leftcols", "left");
            addBodyCol(buf, gridbodyTag, tmpBodyRef, "cols", "center");
            addBodyCol(buf, gridbodyTag, tmpBodyRef, "rightcols", "right");

            buf.append(ref).append(".addBody(").append(tmpBodyRef).append(");\n");
            buf.append("}\n");

        }

        // Footer section: unlike the header and body, the footer takes any number of footrow
        // children, and each one becomes a row object with its own column groups.
        Tag[] gridfooterTags = tag.getChilds("gridfooter");
        if (gridfooterTags != null && gridfooterTags.length > 0) {
            Tag gridfooterTag = gridfooterTags[0];


            buf.append("{\n");

            String tmpFooterRef = ref + "_footer";
            buf.append("var ").append(tmpFooterRef).append(" = ").append(ref).append(".createFooter();\n");

            // With no footrow children the loop is skipped, and the footer is created and attached
            // empty.
            Tag[] footrowTags = gridfooterTag.getChilds("footrow");
            if (footrowTags != null) {
                for (int ix = 0; ix < footrowTags.length; ix++) {
                    Tag footrowTag = footrowTags[ix];

                    // Every row reuses the same variable name, for example grid1_footer_footRow,
                    // declared again with var on each pass. Each row is added to the footer at the
                    // end of its pass, before the next pass reassigns the name, so the rows stay
                    // separate objects.
                    String tmpFootRowRef = tmpFooterRef + "_footRow";

                    buf.append("var ").append(tmpFootRowRef).append("=")
                            .append(tmpFooterRef).append(".createRow();\n");

                    // These three row settings go through the string helper.
                    this.appendStringValue(buf, footrowTag, "visible", tmpFootRowRef, "visible");
                    this.appendStringValue(buf, footrowTag, "canDelete", tmpFootRowRef, "canDelete");
                    this.appendStringValue(buf, footrowTag, "canSelect", tmpFootRowRef, "canSelect");


                    // The groups of a footer row are added to that row, not to the footer, in
                    // left, center, right order.
                    addFooterCol(buf, footrowTag, tmpFootRowRef, "leftcols", "left");
                    addFooterCol(buf, footrowTag, tmpFootRowRef, "cols", "center");
                    addFooterCol(buf, footrowTag, tmpFootRowRef, "rightcols", "right");

                    // Attaches the finished row; it must come after addFooterCol so the row holds
                    // its columns when added.
                    buf.append(tmpFooterRef).append(".addRow(")
                            .append(tmpFootRowRef).append(");\n");

                }
            }

            // The block closes before addFooter is written. The footer variable is declared with
            // var, so the script can still reach it after the brace.
            buf.append("}\n");

            buf.append(ref).append(".addFooter(").append(tmpFooterRef).append(");\n");

        }

        // Panel settings, like cfg, go straight onto a property path, ref.panel. Only select and
        // del are copied, both as booleans.
        Tag[] panelTags = tag.getChilds("panel");
        if (panelTags != null && panelTags.length > 0) {
            Tag panelTag = panelTags[0];

            String tmpPanelRef = ref + ".panel";
            this.appendBooleanValue(buf, panelTag, "select", tmpPanelRef, "select");
            this.appendBooleanValue(buf, panelTag, "del", tmpPanelRef, "del");

        }

	}

	/**
	 * Writes one column group of a footer row. It reads the first child named colTagName
	 * (leftcols, cols or rightcols), creates a cols object on the row, builds each footcol in its
	 * own brace block, and ends by adding the group to the row with the align word. Example: row
	 * grid1_footer_footRow and colTagName leftcols give the group grid1_footer_footRow_leftcols
	 * and the column grid1_footer_footRow_leftcols_footCol.
	 */
	protected void addFooterCol(StringBuffer buf,
			Tag footrowTag, String tmpFootRowRef, String colTagName, String align) {
		Tag[] colsTags = footrowTag.getChilds(colTagName);
        if (colsTags != null && colsTags.length > 0) {
            Tag colsTag = colsTags[0];

            String tmpColsRef = tmpFootRowRef + "_" + colTagName;
            buf.append("{\n");
            // The group is created from the row variable passed in, so the caller must already
            // have written that row's createRow line.
            buf.append("var ").append(tmpColsRef).append(" = ").append(tmpFootRowRef).append(".createCols();\n");

            // A cols tag without footcol children still yields an empty group added to the row.
            Tag[] fotcoltags = colsTag.getChilds("footcol");
            if (fotcoltags != null) {

                for (int jx = 0; jx < fotcoltags.length; jx++) {
                	// Each column gets its own brace block. The column variable is declared anew
                	// inside it and assigned by createFootColumn below.
                	buf.append("{\n");
                    Tag footcolTag = fotcoltags[jx];

                    String tmpFootColRef = tmpColsRef + "_footCol";
                    buf.append("var ").append(tmpFootColRef).append(";\n");

                    // colid is kept apart from id and passed second to createFootColumn. type is
                    // passed third and also controls the mask conversion and item handling further
                    // down.
                    String colId = footcolTag.getAttribute("id");
                    String instanceId = footcolTag.getAttribute("instanceid");
                    String nodeset = footcolTag.getAttribute("ref");
                    String colIdForPanelSearch = footcolTag.getAttribute("colid");

                    String colType = footcolTag.getAttribute("type"); 
                    
                    
                    // The caption comes from the first text child. It stays null when there is no
                    // text child, and then no value line is written unless static multilingual
                    // mode supplies the key.
                    String colName = null;
                    Tag[] textTags = footcolTag.getChilds("text");
                    if(textTags != null && textTags.length > 0) {
                        //このコントロールの表示名が取得出来た場合
                    	colName = textTags[0].getValue();
                    }
                    // With multilingual mode on and a langKey present, the visible text is
                    // recorded under that key, or "notFound" if there is no text. In static mode
                    // the key itself becomes the caption. Otherwise the column is rebound to the
                    // per-program multilingual instance, with dots in the key turned into path
                    // steps. Example: key "grid.total" on program "a/b" gives instance
                    // "a_b_Multilingual" and nodeset "/root/tortaDorLang/multilingual/grid/total".
                    if (LanguageManager.isUseMultilingual() && footcolTag.hasAttribute("langKey")) {
                    	LangKeyMap currentLangKeyMap = LanguageManager.getCurrentLangKeyMap(requestInfo);
                    	String langKey = footcolTag.getAttribute("langKey");
                    	// This runs before the static-mode branch overwrites colName, so the map
                    	// receives the markup text rather than the key.
                    	currentLangKeyMap.addLangKey(langKey, ((colName != null && !"".equals(colName))?colName:"notFound"));
                    	
                    	if (LanguageManager.isStaticMode()) {
                    		
                        	colName = langKey;
                        	
                    	} else {
                        	// Only slashes in the program id are replaced; every other character
                        	// goes into the instance id unchanged.
                        	instanceId = requestInfo.getPgmId().replace('/', '_') + "_Multilingual";
                        	String datapath = langKey.replaceAll("[.]","/");
                            nodeset = "/root/tortaDorLang/multilingual/" + datapath;
                    	}
                    	
                    }
                    

                    // createFootColumn takes five arguments in this fixed order: id, colid, type,
                    // instanceid, ref. In dynamic multilingual mode, instanceid and nodeset have
                    // already been replaced above.
                    buf.append(tmpFootColRef).append(" = ")
                            .append(tmpColsRef).append(".createFootColumn(")
                            .append(getNullStr(colId)).append(", ")
                            .append(getNullStr(colIdForPanelSearch)).append(", ")
                            .append(getNullStr(colType)).append(", ")
                            .append(getNullStr(instanceId)).append(", ")
                            .append(getNullStr(nodeset)).append(");\n");

                    // value is written only for a non-empty caption. In static multilingual mode
                    // the caption is the langKey itself.
                    if(colName != null && !"".equals(colName)) {
                    	this.appendStringValue(buf, tmpFootColRef, "value", colName);
                    }
                    
    				// mask and format are converted with the column type by the inherited
    				// convertToCreFormat and written as regMask and regFormat. The raw mask and
    				// format are still written just below, so the column gets both forms.
    				String inputMask = footcolTag.getAttribute("mask");
    				String inputFormat = footcolTag.getAttribute("format");
            		String creMaskFormat = convertToCreFormat(colType, inputMask);
            		String creInputFormat = convertToCreFormat(colType, inputFormat);
            		this.appendStringValue(buf, tmpFootColRef, "regMask", creMaskFormat);
            		this.appendStringValue(buf, tmpFootColRef, "regFormat", creInputFormat);
                    
                    this.appendStringValue(buf, footcolTag, "mask", tmpFootColRef, "mask");
                    this.appendStringValue(buf, footcolTag, "format", tmpFootColRef, "format");
                    // inputMode is copied as a string, next to the mask settings it goes with.
                    this.appendStringValue(buf, footcolTag, "inputMode", tmpFootColRef, "inputMode");

                    this.appendStringValue(buf, footcolTag, "style", tmpFootColRef, "style");
                    this.appendStringValue(buf, footcolTag, "formula", tmpFootColRef, "formula");
                    this.appendStringValue(buf, footcolTag, "footcol", tmpFootColRef, "footcol");
                    this.appendStringValue(buf, footcolTag, "canDrag", tmpFootColRef, "canDrag");
                    this.appendStringValue(buf, footcolTag, "canFocus", tmpFootColRef, "canFocus");
                    this.appendStringValue(buf, footcolTag, "class", tmpFootColRef, "className");
                    this.appendStringValue(buf, footcolTag, "outerClass", tmpFootColRef, "outerClassName");
                    // minWidth and relWidth are numeric; the class attribute above is mapped to
                    // className and outerClass to outerClassName.
                    this.appendNumberValue(buf, footcolTag, "minWidth", tmpFootColRef, "minWidth");
                    this.appendNumberValue(buf, footcolTag, "relWidth", tmpFootColRef, "relWidth");
                    this.appendStringValue(buf, footcolTag, "ime-mode", tmpFootColRef, "imeMode");

                    // From here on the same tag is read as fotcoltags[jx], which is the footcolTag
                    // used above.
                    this.appendStringValue(buf, fotcoltags[jx], "button", tmpFootColRef, "button");
                    this.appendStringValue(buf, fotcoltags[jx], "itemSeparator", tmpFootColRef, "itemSeparator");
                    this.appendNumberValue(buf, fotcoltags[jx], "enumType", tmpFootColRef, "enumType");
                    this.appendBooleanValue(buf, fotcoltags[jx], "calendarEnable", tmpFootColRef, "calendarEnable");
                    // Length limits are numbers. canEdit is a number too, while nullable, visible
                    // and readonly are booleans.
                    this.appendNumberValue(buf, fotcoltags[jx], "maxlength", tmpFootColRef, "maxLength");
                    this.appendNumberValue(buf, fotcoltags[jx], "minlength", tmpFootColRef, "minLength");
                    this.appendBooleanValue(buf, fotcoltags[jx], "nullable", tmpFootColRef, "nullable");
                    this.appendNumberValue(buf, fotcoltags[jx], "maxByteLength", tmpFootColRef, "maxByteLength");
                    this.appendNumberValue(buf, fotcoltags[jx], "minByteLength", tmpFootColRef, "minByteLength");
                    this.appendBooleanValue(buf, fotcoltags[jx], "visible", tmpFootColRef, "visible");
                    this.appendNumberValue(buf, fotcoltags[jx], "canEdit", tmpFootColRef, "canEdit");
                    this.appendNumberValue(buf, fotcoltags[jx], "rowspan", tmpFootColRef, "rowspan");
                    this.appendNumberValue(buf, fotcoltags[jx], "colspan", tmpFootColRef, "colspan");
                    this.appendNumberValue(buf, fotcoltags[jx], "width", tmpFootColRef, "width");
                    this.appendStringValue(buf, fotcoltags[jx], "font-family", tmpFootColRef, "fontFamily");
                    this.appendNumberValue(buf, fotcoltags[jx], "font-size", tmpFootColRef, "fontSize");
                    this.appendStringValue(buf, fotcoltags[jx], "font-weight", tmpFootColRef, "fontWeight");
                    this.appendStringValue(buf, fotcoltags[jx], "font-style", tmpFootColRef, "fontStyle");
                    this.appendStringValue(buf, fotcoltags[jx], "color", tmpFootColRef, "color");
                    this.appendStringValue(buf, fotcoltags[jx], "background-color", tmpFootColRef, "backgroundColor");
                    this.appendStringValue(buf, fotcoltags[jx], "border-style", tmpFootColRef, "borderStyle");
                    this.appendStringValue(buf, fotcoltags[jx], "border-color", tmpFootColRef, "borderColor");
                    this.appendStringValue(buf, fotcoltags[jx], "text-align", tmpFootColRef, "textAlign");
                    this.appendBooleanValue(buf, fotcoltags[jx], "readonly", tmpFootColRef, "readOnly");
                    this.appendStringValue(buf, fotcoltags[jx], "valueDataType", tmpFootColRef, "valueDataType");
                    this.appendStringValue(buf, fotcoltags[jx], "options", tmpFootColRef, "options");

                    // values, options and displayMode are copied as raw strings; any item list
                    // comes from the itemgroup handling below.
                    this.appendStringValue(buf, fotcoltags[jx], "values", tmpFootColRef, "values");
                    this.appendStringValue(buf, fotcoltags[jx], "displayMode", tmpFootColRef, "displayMode");
                    this.appendStringValue(buf, fotcoltags[jx], "labelPos", tmpFootColRef, "labelPos");
                    this.appendStringValue(buf, fotcoltags[jx], "maskPrompt", tmpFootColRef, "maskPrompt");

                    // An item list is built only when the button attribute is Defaults or the type
                    // is Enum, Select, List, CheckBox or Radio. Other columns ignore any itemgroup
                    // child. All comparisons are case-sensitive, so a type of select does not
                    // match.
                    if ("Defaults".equals(fotcoltags[jx].getAttribute("button"))
                            || "Enum".equals(colType) 
                            || "Select".equals(colType)
                            || "List".equals(colType)
                            || "CheckBox".equals(colType)
                            || "Radio".equals(colType)) {

                        Tag[] itemgroupTags = fotcoltags[jx].getChilds("itemgroup");
                        if(itemgroupTags != null && itemgroupTags.length > 0) {
                        	Tag itemgroupTag = itemgroupTags[0];


                        	// Items are attached to the column's itemgroup property, for example
                        	// grid1_footer_footRow_cols_footCol.itemgroup.
                        	String tmpItemGroupRef = tmpFootColRef + ".itemgroup";

                        	// Children are walked by index instead of getChilds, so item and
                        	// itemset tags are handled in their document order.
                        	int iCnt = itemgroupTag.getChildTagCnt();

                        	Tag childTag;
                        	String tagName;

                        	// isUseValueTagNameItems becomes true at the first itemset and stays
                        	// true: items before any itemset get false and items after get true.
                        	// Example: item, itemset, item produces addItem with false, then the
                        	// itemset binding, then addItem with true.
                        	boolean isFirstItemset         = true;
                        	boolean isUseValueTagNameItems = false;
                        	for (int idx = 0; idx < iCnt; idx++) {
                        		childTag = itemgroupTag.getChildTag(idx);
                        		tagName = childTag.getTagName();

                        		if ("item".equals(tagName)) {
                        			this.addItem(buf, childTag, tmpItemGroupRef, isUseValueTagNameItems);
                        		} else if ("itemset".equals(tagName)) {
                        			if (isFirstItemset) {
                        				isFirstItemset = false;
                        				isUseValueTagNameItems = true;
                        			}
                        			// Enum, CheckBox and Radio bind the itemset with the inherited
                        			// setNodesetRef. Select, List and Defaults-button columns of
                        			// other types use setNodesetRefWithoutLabel, defined below.
                        			if ("Enum".equals(colType)
                        					|| "CheckBox".equals(colType)
                        					|| "Radio".equals(colType)) {
                        				setNodesetRef(buf, childTag, tmpItemGroupRef);
                        			} else {
                        				setNodesetRefWithoutLabel(buf, childTag, tmpItemGroupRef);
                        			}
                        		}
                        	}


                        }

                    }
                    
                    // Only the first rightbutton child is used. It becomes a separate object
                    // created from the column, configured, and then attached with addRightButton.
                    Tag[] rightbutton = fotcoltags[jx].getChilds("rightbutton");
                    if(rightbutton != null && rightbutton.length > 0) {

                    	Tag rightbuttonTag = rightbutton[0];
                    	
                    	String rightButtonRef = tmpFootColRef + "_rightButton";
                    	
                    	String rightbuttonType = rightbuttonTag.getAttribute("type");
                    	String rbInstanceId    = rightbuttonTag.getAttribute("instanceid");
                    	String rbNodeset       = rightbuttonTag.getAttribute("ref");

                    	buf.append("var ").append(rightButtonRef).append(";\n");
                    	// The type goes between quotes as read, while instanceid and ref go
                    	// through getNullStr. For column x the line reads
                    	// x_rightButton=x.createRightButton(" followed by the type and the two
                    	// other arguments.
                    	buf.append(rightButtonRef).append("=").append(tmpFootColRef).append(".")
                    	.append("createRightButton(\"").append(rightbuttonType).append("\", ")
                    	.append(getNullStr(rbInstanceId)).append(", ")
                    	.append(getNullStr(rbNodeset)).append(");\n");

                    	this.appendStringValue(buf, rightbuttonTag, "width", rightButtonRef, "width");
                    	this.appendStringValue(buf, rightbuttonTag, "enableMode", rightButtonRef, "enableMode");
                    	
                    	// The button caption comes from its first text child and is not routed
                    	// through the multilingual key map.
                    	Tag[] textTags2 = rightbuttonTag.getChilds("text");
                        if(textTags2 != null && textTags2.length > 0) {
                            //このボタンの表示名が取得出来た場合
                        	this.appendStringValue(buf, rightButtonRef, "value", textTags2[0].getValue());
                        }
                    	
                    	// Attached after its width, enableMode and caption lines, so the column
                    	// receives a configured button.
                    	buf.append(tmpFootColRef).append(".addRightButton(")
                    	   .append(rightButtonRef).append(");\n");
                    	
                    }
                    
                    // imageitem and buttonitem are never created or added. Their settings go onto
                    // the column's imageItem and buttonItem property paths, and only the first
                    // child of each is read.
                    Tag[] imageitem = fotcoltags[jx].getChilds("imageitem");
                    if(imageitem != null && imageitem.length > 0) {
                    	
                    	Tag imageItemTag = imageitem[0];
                    	
    					String tmpImage = tmpFootColRef + ".imageItem";
    					
                    	this.appendStringValue(buf, imageItemTag, "width", tmpImage, "width");
                    	this.appendStringValue(buf, imageItemTag, "height", tmpImage, "height");
                    	this.appendStringValue(buf, imageItemTag, "top", tmpImage, "top");
                    	this.appendStringValue(buf, imageItemTag, "left", tmpImage, "left");
                    	this.appendStringValue(buf, imageItemTag, "href", tmpImage, "href");
                    	this.appendStringValue(buf, imageItemTag, "target", tmpImage, "target");

                    	
                    }
                    
                    
                    // Same pattern as imageitem: the first buttonitem's seven attributes are
                    // copied onto the buttonItem path of the column.
                    Tag[] buttonitem = fotcoltags[jx].getChilds("buttonitem");
                    if(buttonitem != null && buttonitem.length > 0) {
                    	
                    	Tag buttonItemTag = buttonitem[0];
                    	
    					String tmpButton = tmpFootColRef + ".buttonItem";
    					
                    	this.appendStringValue(buf, buttonItemTag, "icon", tmpButton, "icon");
                    	this.appendStringValue(buf, buttonItemTag, "iconChecked", tmpButton, "iconChecked");
                    	this.appendStringValue(buf, buttonItemTag, "tooltip", tmpButton, "tooltip");
                    	this.appendStringValue(buf, buttonItemTag, "tooltipChecked", tmpButton, "tooltipChecked");
                    	this.appendStringValue(buf, buttonItemTag, "width", tmpButton, "width");
                    	this.appendStringValue(buf, buttonItemTag, "height", tmpButton, "height");
                    	this.appendStringValue(buf, buttonItemTag, "action", tmpButton, "action");

                    	
                    }
                    
                    
                    // The column joins its group only after all of its sub-objects are written.
                    buf.append(tmpColsRef).append(".addColumn(")
                            .append(tmpFootColRef).append(");\n");

                    buf.append("}\n");
                }
            }
            // Adds the group to the row with the align word in quotes, for example
            // grid1_footer_footRow_leftcols, "left".
            buf.append(tmpFootRowRef).append(".addCols(")
                    .append(tmpColsRef).append(", \"").append(align).append("\");\n");
        
        // Closes the group block opened at the group's createCols line.
        buf.append("}\n");

		}
	}

	/**
	 * Writes one header column group: a cols object on the header, then one row object per colsrow
	 * holding headcol and functioncol columns, then addCols with the align word. Within a row
	 * every headcol is written before every functioncol, whatever their order in the markup.
	 * Example: header grid1_header with colTagName cols gives grid1_header_cols,
	 * grid1_header_cols_colsRow and grid1_header_cols_colsRow_headCol.
	 */
	protected void addHeadCol(StringBuffer buf,
			Tag gridheaderTag, String tmpHeaderRef, String colTagName, String align) {
		Tag[] colsTags = gridheaderTag.getChilds(colTagName);

        if (colsTags != null && colsTags.length > 0) {
            Tag colsTag = colsTags[0];

            String tmpColsRef = tmpHeaderRef + "_" + colTagName;
            buf.append("{\n");
            buf.append("var ").append(tmpColsRef).append(" = ").append(tmpHeaderRef).append(".createCols();\n");

            // With no colsrow children, no row variable is written and the group is added empty.
            Tag[] colsRowTags = colsTag.getChilds("colsrow");
            if (colsRowTags != null) {

                // The row variable is declared once and reassigned for each colsrow. Each row is
                // added to the group at the end of its pass, before the next reassignment.
                String tmpColsRowRef = tmpColsRef + "_colsRow";
                buf.append("var ").append(tmpColsRowRef).append(";\n");

                for (int ix = 0; ix < colsRowTags.length; ix++) {
                    buf.append(tmpColsRowRef).append(" = ")
                            .append(tmpColsRef).append(".createColsRow();\n");

                    // headcol columns are plain captions: they are created from id, instanceid and
                    // ref only, with no type and no editing settings.
                    Tag[] headcolTags = colsRowTags[ix].getChilds("headcol");
                    if (headcolTags != null) {

                        // One column variable serves every headcol of the row; each column is
                        // added to the row before the next iteration reassigns it.
                        String tmpHeadColRef = tmpColsRowRef + "_headCol";
                        buf.append("var ").append(tmpHeadColRef).append(";\n");
                        for (int jx = 0; jx < headcolTags.length; jx++) {
                            String colId = headcolTags[jx].getAttribute("id");
                            String instanceId = headcolTags[jx].getAttribute("instanceid");
                            String nodeset = headcolTags[jx].getAttribute("ref");

                            String colName = null;
                            Tag[] textTags = headcolTags[jx].getChilds("text");
                            if(textTags != null && textTags.length > 0) {
                                //このコントロールの表示名が取得出来た場合
                            	colName = textTags[0].getValue();
                            }
                            // Same multilingual rerouting as for footer columns, applied to the
                            // header caption. The text is stored in the key map before colName is
                            // replaced.
                            if (LanguageManager.isUseMultilingual() && headcolTags[jx].hasAttribute("langKey")) {
                            	LangKeyMap currentLangKeyMap = LanguageManager.getCurrentLangKeyMap(requestInfo);
                            	String langKey = headcolTags[jx].getAttribute("langKey");
                            	currentLangKeyMap.addLangKey(langKey, ((colName != null && !"".equals(colName))?colName:"notFound"));
                            	
                            	if (LanguageManager.isStaticMode()) {
                            		
                                	colName = langKey;
                                	
                            	} else {
                                	instanceId = requestInfo.getPgmId().replace('/', '_') + "_Multilingual";
                                	String datapath = langKey.replaceAll("[.]","/");
                                    nodeset = "/root/tortaDorLang/multilingual/" + datapath;                            		
                            	}
                            	
                            }

                            // createHeadColumn takes three arguments in this order: id,
                            // instanceid, ref.
                            buf.append(tmpHeadColRef).append(" = ").append(tmpColsRowRef).append(".createHeadColumn(")
                                    .append(getNullStr(colId)).append(", ")
                                    .append(getNullStr(instanceId)).append(", ")
                                    .append(getNullStr(nodeset)).append(");\n");

                            // colspan is numeric; hoverClass is mapped to hoverClassName and class
                            // to className.
                            this.appendNumberValue(buf, headcolTags[jx], "colspan", tmpHeadColRef, "colspan");
                            this.appendStringValue(buf, headcolTags[jx], "text-align", tmpHeadColRef, "textAlign");
                            this.appendStringValue(buf, headcolTags[jx], "hoverClass", tmpHeadColRef, "hoverClassName");
                            this.appendStringValue(buf, headcolTags[jx], "class", tmpHeadColRef, "className");

                            // The five numbered gantt header and format attributes are copied one
                            // by one with no loop, so a sixth would need new lines.
                            this.appendStringValue(buf, headcolTags[jx], "ganttHeader1", tmpHeadColRef, "ganttHeader1");
                            this.appendStringValue(buf, headcolTags[jx], "ganttHeader2", tmpHeadColRef, "ganttHeader2");
                            this.appendStringValue(buf, headcolTags[jx], "ganttHeader3", tmpHeadColRef, "ganttHeader3");
                            this.appendStringValue(buf, headcolTags[jx], "ganttHeader4", tmpHeadColRef, "ganttHeader4");
                            this.appendStringValue(buf, headcolTags[jx], "ganttHeader5", tmpHeadColRef, "ganttHeader5");

                            this.appendStringValue(buf, headcolTags[jx], "ganttFormat1", tmpHeadColRef, "ganttFormat1");
                            this.appendStringValue(buf, headcolTags[jx], "ganttFormat2", tmpHeadColRef, "ganttFormat2");
                            this.appendStringValue(buf, headcolTags[jx], "ganttFormat3", tmpHeadColRef, "ganttFormat3");
                            this.appendStringValue(buf, headcolTags[jx], "ganttFormat4", tmpHeadColRef, "ganttFormat4");
                            this.appendStringValue(buf, headcolTags[jx], "ganttFormat5", tmpHeadColRef, "ganttFormat5");
                            
                            // The caption is written after the other properties; empty or missing
                            // text writes nothing.
                            if(colName != null && !"".equals(colName)) {
                            	this.appendStringValue(buf, tmpHeadColRef, "value", colName);
                            }
                            
                            buf.append(tmpColsRowRef).append(".addColumn(").append(tmpHeadColRef).append(");\n");
                        }
                    }

                    // functioncol columns carry the full editing attribute set of a footer column.
                    // Unlike footer and body columns, their colid and type are written as plain
                    // properties, not as constructor arguments.
                    Tag[] functioncolTags = colsRowTags[ix].getChilds("functioncol");
                    if (functioncolTags != null) {

                        String tmpFunctionColRef = tmpColsRowRef + "_functionCol";
                        buf.append("var ").append(tmpFunctionColRef).append(";\n");
                        for (int jx = 0; jx < functioncolTags.length; jx++) {
                        	String colId = functioncolTags[jx].getAttribute("id");
                        	String instanceId = functioncolTags[jx].getAttribute("instanceid");
                        	String nodeset = functioncolTags[jx].getAttribute("ref");

                        	String colName = null;
                            Tag[] textTags = functioncolTags[jx].getChilds("text");
                            if(textTags != null && textTags.length > 0) {
                                //このコントロールの表示名が取得出来た場合
                            	colName = textTags[0].getValue();
                            }
                            // Same multilingual rerouting again; in static mode the key becomes
                            // the caption written at the end of this iteration.
                            if (LanguageManager.isUseMultilingual() && functioncolTags[jx].hasAttribute("langKey")) {
                            	LangKeyMap currentLangKeyMap = LanguageManager.getCurrentLangKeyMap(requestInfo);
                            	String langKey = functioncolTags[jx].getAttribute("langKey");
                            	currentLangKeyMap.addLangKey(langKey, ((colName != null && !"".equals(colName))?colName:"notFound"));
                            	
                            	if (LanguageManager.isStaticMode()) {
                            		colName = langKey;
                            		
                            	} else {
                                	instanceId = requestInfo.getPgmId().replace('/', '_') + "_Multilingual";
                                	String datapath = langKey.replaceAll("[.]","/");
                                	nodeset = "/root/tortaDorLang/multilingual/" + datapath;                            		
                            	}
                            	
                            }

                        	// createFunctionColumn takes id, instanceid and ref, the same three
                        	// arguments as createHeadColumn.
                        	buf.append(tmpFunctionColRef).append(" = ").append(tmpColsRowRef).append(".createFunctionColumn(")
                        	.append(getNullStr(colId)).append(", ")
                        	.append(getNullStr(instanceId)).append(", ")
                        	.append(getNullStr(nodeset)).append(");\n");

                        	this.appendStringValue(buf, functioncolTags[jx], "style", tmpFunctionColRef, "style");
                        	this.appendStringValue(buf, functioncolTags[jx], "colid", tmpFunctionColRef, "colId");
                        	this.appendStringValue(buf, functioncolTags[jx], "type", tmpFunctionColRef, "type");
                        	this.appendStringValue(buf, functioncolTags[jx], "formula", tmpFunctionColRef, "formula");
                        	this.appendStringValue(buf, functioncolTags[jx], "canFocus", tmpFunctionColRef, "canFocus");
                        	this.appendStringValue(buf, functioncolTags[jx], "canDrag", tmpFunctionColRef, "canDrag");
                        	this.appendStringValue(buf, functioncolTags[jx], "ime-mode", tmpFunctionColRef, "imeMode");
                        	this.appendStringValue(buf, functioncolTags[jx], "class", tmpFunctionColRef, "className");
                        	this.appendStringValue(buf, functioncolTags[jx], "outerClass", tmpFunctionColRef, "outerClassName");
                        	this.appendNumberValue(buf, functioncolTags[jx], "minWidth", tmpFunctionColRef, "minWidth");
                        	this.appendNumberValue(buf, functioncolTags[jx], "relWidth", tmpFunctionColRef, "relWidth");
                        	this.appendStringValue(buf, functioncolTags[jx], "inputMode", tmpFunctionColRef, "inputMode");
                        	// type is read only here. It feeds the mask conversion and the
                        	// item-group decision below, and it was already written as a property
                        	// above.
                        	String colType = functioncolTags[jx].getAttribute("type"); 
                        	
            				String inputMask = functioncolTags[jx].getAttribute("mask");
            				String inputFormat = functioncolTags[jx].getAttribute("format");
                    		String creMaskFormat = convertToCreFormat(colType, inputMask);
                    		String creInputFormat = convertToCreFormat(colType, inputFormat);
                    		// As in the footer, the converted regMask and regFormat are written
                    		// next to the raw mask and format.
                    		this.appendStringValue(buf, tmpFunctionColRef, "regMask", creMaskFormat);
                    		this.appendStringValue(buf, tmpFunctionColRef, "regFormat", creInputFormat);

                        	
                        	this.appendStringValue(buf, functioncolTags[jx], "mask", tmpFunctionColRef, "mask");
                        	this.appendStringValue(buf, functioncolTags[jx], "format", tmpFunctionColRef, "format");

                        	this.appendStringValue(buf, functioncolTags[jx], "button", tmpFunctionColRef, "button");
                        	this.appendStringValue(buf, functioncolTags[jx], "itemSeparator", tmpFunctionColRef, "itemSeparator");
                        	this.appendNumberValue(buf, functioncolTags[jx], "enumType", tmpFunctionColRef, "enumType");
                        	this.appendBooleanValue(buf, functioncolTags[jx], "calendarEnable", tmpFunctionColRef, "calendarEnable");
                        	this.appendNumberValue(buf, functioncolTags[jx], "maxlength", tmpFunctionColRef, "maxLength");
                        	this.appendNumberValue(buf, functioncolTags[jx], "minlength", tmpFunctionColRef, "minLength");
                        	this.appendBooleanValue(buf, functioncolTags[jx], "nullable", tmpFunctionColRef, "nullable");
                        	this.appendNumberValue(buf, functioncolTags[jx], "maxByteLength", tmpFunctionColRef, "maxByteLength");
                        	this.appendNumberValue(buf, functioncolTags[jx], "minByteLength", tmpFunctionColRef, "minByteLength");
                        	this.appendBooleanValue(buf, functioncolTags[jx], "visible", tmpFunctionColRef, "visible");
                        	// canEdit is numeric here as well, matching footer and body columns.
                        	this.appendNumberValue(buf, functioncolTags[jx], "canEdit", tmpFunctionColRef, "canEdit");
                        	this.appendNumberValue(buf, functioncolTags[jx], "rowspan", tmpFunctionColRef, "rowspan");
                        	this.appendNumberValue(buf, functioncolTags[jx], "colspan", tmpFunctionColRef, "colspan");
                        	this.appendNumberValue(buf, functioncolTags[jx], "width", tmpFunctionColRef, "width");
                        	this.appendStringValue(buf, functioncolTags[jx], "font-family", tmpFunctionColRef, "fontFamily");
                        	this.appendNumberValue(buf, functioncolTags[jx], "font-size", tmpFunctionColRef, "fontSize");
                        	this.appendStringValue(buf, functioncolTags[jx], "font-weight", tmpFunctionColRef, "fontWeight");
                        	this.appendStringValue(buf, functioncolTags[jx], "font-style", tmpFunctionColRef, "fontStyle");
                        	this.appendStringValue(buf, functioncolTags[jx], "color", tmpFunctionColRef, "color");
                        	this.appendStringValue(buf, functioncolTags[jx], "background-color", tmpFunctionColRef, "backgroundColor");
                        	this.appendStringValue(buf, functioncolTags[jx], "border-style", tmpFunctionColRef, "borderStyle");
                        	this.appendStringValue(buf, functioncolTags[jx], "border-color", tmpFunctionColRef, "borderColor");
                        	this.appendStringValue(buf, functioncolTags[jx], "text-align", tmpFunctionColRef, "textAlign");
                        	this.appendBooleanValue(buf, functioncolTags[jx], "readonly", tmpFunctionColRef, "readOnly");
                        	this.appendStringValue(buf, functioncolTags[jx], "valueDataType", tmpFunctionColRef, "valueDataType");
                        	this.appendStringValue(buf, functioncolTags[jx], "options", tmpFunctionColRef, "options");
                        	this.appendStringValue(buf, functioncolTags[jx], "values", tmpFunctionColRef, "values");
                        	this.appendStringValue(buf, functioncolTags[jx], "displayMode", tmpFunctionColRef, "displayMode");
                        	this.appendStringValue(buf, functioncolTags[jx], "labelPos", tmpFunctionColRef, "labelPos");
                        	this.appendStringValue(buf, functioncolTags[jx], "maskPrompt", tmpFunctionColRef, "maskPrompt");
                            // Same item-list rule as footer columns: a Defaults button or an Enum,
                            // Select, List, CheckBox or Radio type.
                            if ("Defaults".equals(functioncolTags[jx].getAttribute("button"))
                                    || "Enum".equals(colType) 
                                    || "Select".equals(colType)
                                    || "List".equals(colType)
                                    || "CheckBox".equals(colType)
                                    || "Radio".equals(colType)) {

                                Tag[] itemgroupTags = functioncolTags[jx].getChilds("itemgroup");
                                if(itemgroupTags != null && itemgroupTags.length > 0) {
                                	Tag itemgroupTag = itemgroupTags[0];


                                	String tmpItemGroupRef = tmpFunctionColRef + ".itemgroup";

                                	// Children are scanned in document order so that items before
                                	// the first itemset are added with false and those after it
                                	// with true.
                                	int iCnt = itemgroupTag.getChildTagCnt();

                                	Tag childTag;
                                	String tagName;

                                	boolean isFirstItemset         = true;
                                	boolean isUseValueTagNameItems = false;
                                	for (int idx = 0; idx < iCnt; idx++) {
                                		childTag = itemgroupTag.getChildTag(idx);
                                		tagName = childTag.getTagName();

                                		if ("item".equals(tagName)) {
                                			this.addItem(buf, childTag, tmpItemGroupRef, isUseValueTagNameItems);
                                		} else if ("itemset".equals(tagName)) {
                                			if (isFirstItemset) {
                                				isFirstItemset = false;
                                				isUseValueTagNameItems = true;
                                			}
                                			// With a label only for Enum, CheckBox and Radio;
                                			// otherwise it uses setNodesetRefWithoutLabel.
                                			if ("Enum".equals(colType)
                                					|| "CheckBox".equals(colType)
                                					|| "Radio".equals(colType)) {
                                				setNodesetRef(buf, childTag, tmpItemGroupRef);
                                			} else {
                                				setNodesetRefWithoutLabel(buf, childTag, tmpItemGroupRef);
                                			}
                                		}
                                	}


                                }

                        	}
                            
                            // The right button is built, configured and attached the same way as
                            // for footer columns.
                            Tag[] rightbutton = functioncolTags[jx].getChilds("rightbutton");
                            if(rightbutton != null && rightbutton.length > 0) {

                            	Tag rightbuttonTag = rightbutton[0];
                            	
                            	String rightButtonRef = tmpFunctionColRef + "_rightButton";
                            	
                            	String rightbuttonType = rightbuttonTag.getAttribute("type");
                            	String rbInstanceId    = rightbuttonTag.getAttribute("instanceid");
                            	String rbNodeset       = rightbuttonTag.getAttribute("ref");

                            	buf.append("var ").append(rightButtonRef).append(";\n");
                            	buf.append(rightButtonRef).append("=").append(tmpFunctionColRef).append(".")
                            	.append("createRightButton(\"").append(rightbuttonType).append("\", ")
                            	.append(getNullStr(rbInstanceId)).append(", ")
                            	.append(getNullStr(rbNodeset)).append(");\n");

                            	this.appendStringValue(buf, rightbuttonTag, "width", rightButtonRef, "width");
                            	this.appendStringValue(buf, rightbuttonTag, "enableMode", rightButtonRef, "enableMode");
                            	
                            	Tag[] textTags2 = rightbuttonTag.getChilds("text");
                                if(textTags2 != null && textTags2.length > 0) {
                                    //このボタンの表示名が取得出来た場合
                                	this.appendStringValue(buf, rightButtonRef, "value", textTags2[0].getValue());
                                }
                            	
                            	buf.append(tmpFunctionColRef).append(".addRightButton(")
                            	   .append(rightButtonRef).append(");\n");
                            	
                            }
                            
                            // The image and button item settings go onto property paths of the
                            // function column, not onto created objects.
                            Tag[] imageitem = functioncolTags[jx].getChilds("imageitem");
                            if(imageitem != null && imageitem.length > 0) {
                            	
                            	Tag imageItemTag = imageitem[0];
                            	
            					String tmpImage = tmpFunctionColRef + ".imageItem";
            					
                            	this.appendStringValue(buf, imageItemTag, "width", tmpImage, "width");
                            	this.appendStringValue(buf, imageItemTag, "height", tmpImage, "height");
                            	this.appendStringValue(buf, imageItemTag, "top", tmpImage, "top");
                            	this.appendStringValue(buf, imageItemTag, "left", tmpImage, "left");
                            	this.appendStringValue(buf, imageItemTag, "href", tmpImage, "href");
                            	this.appendStringValue(buf, imageItemTag, "target", tmpImage, "target");

                            	
                            }
                            
                            
                            Tag[] buttonitem = functioncolTags[jx].getChilds("buttonitem");
                            if(buttonitem != null && buttonitem.length > 0) {
                            	
                            	Tag buttonItemTag = buttonitem[0];
                            	
            					String tmpButton = tmpFunctionColRef + ".buttonItem";
            					
                            	this.appendStringValue(buf, buttonItemTag, "icon", tmpButton, "icon");
                            	this.appendStringValue(buf, buttonItemTag, "iconChecked", tmpButton, "iconChecked");
                            	this.appendStringValue(buf, buttonItemTag, "tooltip", tmpButton, "tooltip");
                            	this.appendStringValue(buf, buttonItemTag, "tooltipChecked", tmpButton, "tooltipChecked");
                            	this.appendStringValue(buf, buttonItemTag, "width", tmpButton, "width");
                            	this.appendStringValue(buf, buttonItemTag, "height", tmpButton, "height");
                            	this.appendStringValue(buf, buttonItemTag, "action", tmpButton, "action");

                            	
                            }
                            
                            // For function columns the caption is written last, after the button
                            // and item settings.
                            if(colName != null && !"".equals(colName)) {
                            	this.appendStringValue(buf, tmpFunctionColRef, "value", colName);
                            }
                            
                        	
                            // The column is added to its row after all of its settings and
                            // sub-objects.
                            buf.append(tmpColsRowRef).append(".addColumn(").append(tmpFunctionColRef).append(");\n");

                        }
                    }

                    // Adds the finished row to the group; the next colsrow reassigns the same row
                    // variable.
                    buf.append(tmpColsRef).append(".addColsRow(").append(tmpColsRowRef).append(");\n");
                }
            }
            // The group is attached to the header with the align word in quotes.
            buf.append(tmpHeaderRef).append(".addCols(").append(tmpColsRef).append(", \"").append(align).append("\");\n");
        
        buf.append("}\n");

        }
	}

	/**
	 * Writes one body column group: a cols object on the body, one row object per colsrow with its
	 * height, and inside each row the bodycol columns with their data, format, group and gantt
	 * settings. Example: body grid1_body with colTagName rightcols gives grid1_body_rightcols,
	 * grid1_body_rightcols_colsRow and grid1_body_rightcols_colsRow_bodyCol.
	 */
	protected void addBodyCol(StringBuffer buf,
			Tag gridbodyTag, String tmpBodyRef, String colTagName, String align) {
		Tag[] colsTags = gridbodyTag.getChilds(colTagName);

        if (colsTags != null && colsTags.length > 0) {
            Tag colsTag = colsTags[0];

            String tmpColsRef = tmpBodyRef + "_" + colTagName;
            buf.append("{\n");
            buf.append("var ").append(tmpColsRef).append(" = ").append(tmpBodyRef).append(".createCols();\n");

            Tag[] colsRowTags = colsTag.getChilds("colsrow");
            if (colsRowTags != null) {

                // As in the header, the row variable is declared once and reassigned for each
                // colsrow.
                String tmpBodyColsRowRef = tmpColsRef + "_colsRow";
                buf.append("var ").append(tmpBodyColsRowRef).append(";\n");

                for (int ix = 0; ix < colsRowTags.length; ix++) {
                    buf.append(tmpBodyColsRowRef).append(" = ")
                            .append(tmpColsRef).append(".createColsRow();\n");

                    // Only body rows carry a height, written as a number.
                    this.appendNumberValue(buf, colsRowTags[ix], "height", tmpBodyColsRowRef, "height");

                    Tag[] bodycolTags = colsRowTags[ix].getChilds("bodycol");
                    if (bodycolTags != null) {

                        String tmpBodyColRef = tmpBodyColsRowRef + "_bodyCol";
                        buf.append("var ").append(tmpBodyColRef).append(";\n");
                        for (int jx = 0; jx < bodycolTags.length; jx++) {
                            // Body columns never go through the multilingual branch; their caption
                            // is taken from the text child below as it stands.
                            String colId = bodycolTags[jx].getAttribute("id");
                            String colIdForPanelSearch = bodycolTags[jx].getAttribute("colid");
                            String colType = bodycolTags[jx].getAttribute("type"); 

                            String instanceId = bodycolTags[jx].getAttribute("instanceid");
                            String nodeset = bodycolTags[jx].getAttribute("ref");

    						
                            // createBodyColumn takes the same five arguments, in the same order,
                            // as createFootColumn: id, colid, type, instanceid, ref.
                            buf.append(tmpBodyColRef).append(" = ").append(tmpBodyColsRowRef).append(".createBodyColumn(")
                                    .append(getNullStr(colId)).append(", ")
                                    .append(getNullStr(colIdForPanelSearch)).append(", ")
                                    .append(getNullStr(colType)).append(", ")
                                    .append(getNullStr(instanceId)).append(", ")
                                    .append(getNullStr(nodeset)).append(");\n");


                            
            				String inputMask = bodycolTags[jx].getAttribute("mask");
            				String inputFormat = bodycolTags[jx].getAttribute("format");
                    		String creMaskFormat = convertToCreFormat(colType, inputMask);
                    		String creInputFormat = convertToCreFormat(colType, inputFormat);
                    		// groupFormat is rewritten by the nested converter. For Text or
                    		// untyped columns it becomes the |0|prefix|postfix form; for other
                    		// types it passes through unchanged.
                    		String creGroupFormat = GridExGroupFormatConverter.convertToCreGroupFormat(colType, bodycolTags[jx].getAttribute("groupFormat"));
                    		this.appendStringValue(buf, tmpBodyColRef, "regMask", creMaskFormat);
                    		this.appendStringValue(buf, tmpBodyColRef, "regFormat", creInputFormat);
                    		this.appendStringValue(buf, tmpBodyColRef, "groupFormat", creGroupFormat);
                            
                            this.appendStringValue(buf, bodycolTags[jx], "mask", tmpBodyColRef, "mask");
                            this.appendStringValue(buf, bodycolTags[jx], "format", tmpBodyColRef, "format");
                            this.appendStringValue(buf, bodycolTags[jx], "inputMode", tmpBodyColRef, "inputMode");
                            
                            
                            // groupFormula and groupClassName are copied raw; only groupFormat
                            // above is converted.
                            this.appendStringValue(buf, bodycolTags[jx], "groupFormula", tmpBodyColRef, "groupFormula");
                            this.appendStringValue(buf, bodycolTags[jx], "class", tmpBodyColRef, "className");
                            this.appendStringValue(buf, bodycolTags[jx], "outerClass", tmpBodyColRef, "outerClassName");
                            this.appendNumberValue(buf, bodycolTags[jx], "minWidth", tmpBodyColRef, "minWidth");
                            this.appendNumberValue(buf, bodycolTags[jx], "relWidth", tmpBodyColRef, "relWidth");
                            this.appendStringValue(buf, bodycolTags[jx], "canFocus", tmpBodyColRef, "canFocus");
                            this.appendStringValue(buf, bodycolTags[jx], "canDrag", tmpBodyColRef, "canDrag");
                            this.appendStringValue(buf, bodycolTags[jx], "groupClassName", tmpBodyColRef, "groupClassName");
                            this.appendStringValue(buf, bodycolTags[jx], "button", tmpBodyColRef, "button");
                            this.appendStringValue(buf, bodycolTags[jx], "itemSeparator", tmpBodyColRef, "itemSeparator");
                            this.appendNumberValue(buf, bodycolTags[jx], "enumType", tmpBodyColRef, "enumType");
                            this.appendStringValue(buf, bodycolTags[jx], "ime-mode", tmpBodyColRef, "imeMode");
                            this.appendStringValue(buf, bodycolTags[jx], "formula", tmpBodyColRef, "formula");
                            this.appendBooleanValue(buf, bodycolTags[jx], "calendarEnable", tmpBodyColRef, "calendarEnable");
                            this.appendNumberValue(buf, bodycolTags[jx], "maxlength", tmpBodyColRef, "maxLength");
                            this.appendNumberValue(buf, bodycolTags[jx], "minlength", tmpBodyColRef, "minLength");
                    
                            this.appendBooleanValue(buf, bodycolTags[jx], "nullable", tmpBodyColRef, "nullable");
                            this.appendNumberValue(buf, bodycolTags[jx], "maxByteLength", tmpBodyColRef, "maxByteLength");
                            this.appendNumberValue(buf, bodycolTags[jx], "minByteLength", tmpBodyColRef, "minByteLength");
                            // canSort is set per column here and appears only on body columns.
                            this.appendBooleanValue(buf, bodycolTags[jx], "canSort", tmpBodyColRef, "canSort");
                            this.appendBooleanValue(buf, bodycolTags[jx], "visible", tmpBodyColRef, "visible");
                            this.appendNumberValue(buf, bodycolTags[jx], "canEdit", tmpBodyColRef, "canEdit");
                            this.appendNumberValue(buf, bodycolTags[jx], "rowspan", tmpBodyColRef, "rowspan");
                            this.appendNumberValue(buf, bodycolTags[jx], "colspan", tmpBodyColRef, "colspan");
                            this.appendNumberValue(buf, bodycolTags[jx], "width", tmpBodyColRef, "width");
                            this.appendStringValue(buf, bodycolTags[jx], "font-family", tmpBodyColRef, "fontFamily");
                            this.appendNumberValue(buf, bodycolTags[jx], "font-size", tmpBodyColRef, "fontSize");
                            this.appendStringValue(buf, bodycolTags[jx], "font-weight", tmpBodyColRef, "fontWeight");
                            this.appendStringValue(buf, bodycolTags[jx], "font-style", tmpBodyColRef, "fontStyle");
                            this.appendStringValue(buf, bodycolTags[jx], "color", tmpBodyColRef, "color");
                            this.appendStringValue(buf, bodycolTags[jx], "background-color", tmpBodyColRef, "backgroundColor");
                            this.appendStringValue(buf, bodycolTags[jx], "border-style", tmpBodyColRef, "borderStyle");
                            this.appendStringValue(buf, bodycolTags[jx], "border-color", tmpBodyColRef, "borderColor");
                            this.appendStringValue(buf, bodycolTags[jx], "text-align", tmpBodyColRef, "textAlign");
                            // datasetcol also exists only on body columns; it is mapped to
                            // datasetCol.
                            this.appendStringValue(buf, bodycolTags[jx], "datasetcol", tmpBodyColRef, "datasetCol");
                            this.appendBooleanValue(buf, bodycolTags[jx], "readonly", tmpBodyColRef, "readOnly");
                            this.appendStringValue(buf, bodycolTags[jx], "valueDataType", tmpBodyColRef, "valueDataType");
                            this.appendStringValue(buf, bodycolTags[jx], "options", tmpBodyColRef, "options");

                            this.appendStringValue(buf, bodycolTags[jx], "values", tmpBodyColRef, "values");
                            this.appendStringValue(buf, bodycolTags[jx], "displayMode", tmpBodyColRef, "displayMode");
                            this.appendStringValue(buf, bodycolTags[jx], "labelPos", tmpBodyColRef, "labelPos");
                            this.appendStringValue(buf, bodycolTags[jx], "maskPrompt", tmpBodyColRef, "maskPrompt");

                            // Gantt settings: mostly strings, with three edit flags as booleans
                            // and ganttUnitWidth as a number.
                            this.appendStringValue(buf, bodycolTags[jx], "ganttStart", tmpBodyColRef, "ganttStart");
                            this.appendStringValue(buf, bodycolTags[jx], "ganttEnd", tmpBodyColRef, "ganttEnd");
                            this.appendStringValue(buf, bodycolTags[jx], "ganttComplete", tmpBodyColRef, "ganttComplete");
                            this.appendStringValue(buf, bodycolTags[jx], "ganttTooltipText", tmpBodyColRef, "ganttTooltipText");
                            this.appendStringValue(buf, bodycolTags[jx], "ganttId", tmpBodyColRef, "ganttId");
                            this.appendStringValue(buf, bodycolTags[jx], "ganttDependencies", tmpBodyColRef, "ganttDependencies");
                            this.appendStringValue(buf, bodycolTags[jx], "ganttDependencyTypes", tmpBodyColRef, "ganttDependencyTypes");
                            this.appendStringValue(buf, bodycolTags[jx], "ganttUnits", tmpBodyColRef, "ganttUnits");
                            this.appendStringValue(buf, bodycolTags[jx], "ganttTrimUnits", tmpBodyColRef, "ganttTrimUnits");

                            this.appendBooleanValue(buf, bodycolTags[jx], "ganttEditMain", tmpBodyColRef, "ganttEditMain");
                            this.appendBooleanValue(buf, bodycolTags[jx], "ganttEditDependency", tmpBodyColRef, "ganttEditDependency");
                            this.appendBooleanValue(buf, bodycolTags[jx], "ganttEditResources", tmpBodyColRef, "ganttEditResources");

                            this.appendStringValue(buf, bodycolTags[jx], "ganttBackground", tmpBodyColRef, "ganttBackground");
                            this.appendStringValue(buf, bodycolTags[jx], "ganttBackgroundRepeat", tmpBodyColRef, "ganttBackgroundRepeat");

                            this.appendStringValue(buf, bodycolTags[jx], "ganttResources", tmpBodyColRef, "ganttResources");

                            this.appendNumberValue(buf, bodycolTags[jx], "ganttUnitWidth", tmpBodyColRef, "ganttUnitWidth");

                            this.appendStringValue(buf, bodycolTags[jx], "ganttClass", tmpBodyColRef, "ganttClass");
                            // Same item-list rule as header and footer columns: a Defaults button,
                            // or a type of Enum, Select, List, CheckBox or Radio.
                            if ("Defaults".equals(bodycolTags[jx].getAttribute("button"))
                                    || "Enum".equals(colType) 
                                    || "Select".equals(colType)
                                    || "List".equals(colType)
                                    || "CheckBox".equals(colType)
                                    || "Radio".equals(colType)) {

                                Tag[] itemgroupTags = bodycolTags[jx].getChilds("itemgroup");
                                if(itemgroupTags != null && itemgroupTags.length > 0) {
                                	Tag itemgroupTag = itemgroupTags[0];


                                	String tmpItemGroupRef = tmpBodyColRef + ".itemgroup";

                                	// Indexed walk over all children, so items and itemsets are
                                	// handled in document order.
                                	int iCnt = itemgroupTag.getChildTagCnt();

                                	Tag childTag;
                                	String tagName;

                                	boolean isFirstItemset         = true;
                                	boolean isUseValueTagNameItems = false;
                                	for (int idx = 0; idx < iCnt; idx++) {
                                		childTag = itemgroupTag.getChildTag(idx);
                                		tagName = childTag.getTagName();

                                		if ("item".equals(tagName)) {
                                			this.addItem(buf, childTag, tmpItemGroupRef, isUseValueTagNameItems);
                                		} else if ("itemset".equals(tagName)) {
                                			if (isFirstItemset) {
                                				isFirstItemset = false;
                                				isUseValueTagNameItems = true;
                                			}
                                			// The label variant is used for Enum, CheckBox and
                                			// Radio, and the version without a label for the rest.
                                			if ("Enum".equals(colType)
                                					|| "CheckBox".equals(colType)
                                					|| "Radio".equals(colType)) {
                                				setNodesetRef(buf, childTag, tmpItemGroupRef);
                                			} else {
                                				setNodesetRefWithoutLabel(buf, childTag, tmpItemGroupRef);
                                			}
                                		}
                                	}


                                }

                        	}
                            
                            // The caption is set from the first text child without the emptiness
                            // check used for header and footer columns.
                            Tag[] textTags = bodycolTags[jx].getChilds("text");
                            if(textTags != null && textTags.length > 0) {
                            	this.appendStringValue(buf, tmpBodyColRef, "value", textTags[0].getValue());
                            }

                            
                            // Here addColumn comes before the button and item setup below. Those
                            // later lines still reach the same object through tmpBodyColRef until
                            // the next iteration reassigns it.
                            buf.append(tmpBodyColsRowRef).append(".addColumn(").append(tmpBodyColRef).append(");\n");
                            
                            // First rightbutton only; it is created from the body column and
                            // attached with addRightButton once configured.
                            Tag[] rightbutton = bodycolTags[jx].getChilds("rightbutton");
                            if(rightbutton != null && rightbutton.length > 0) {

                            	Tag rightbuttonTag = rightbutton[0];
                            	
                            	String rightButtonRef = tmpBodyColRef + "_rightButton";
                            	
                            	String rightbuttonType = rightbuttonTag.getAttribute("type");
                            	String rbInstanceId    = rightbuttonTag.getAttribute("instanceid");
                            	String rbNodeset       = rightbuttonTag.getAttribute("ref");

                            	buf.append("var ").append(rightButtonRef).append(";\n");
                            	buf.append(rightButtonRef).append("=").append(tmpBodyColRef).append(".")
                            	.append("createRightButton(\"").append(rightbuttonType).append("\", ")
                            	.append(getNullStr(rbInstanceId)).append(", ")
                            	.append(getNullStr(rbNodeset)).append(");\n");

                            	this.appendStringValue(buf, rightbuttonTag, "width", rightButtonRef, "width");
                            	this.appendStringValue(buf, rightbuttonTag, "enableMode", rightButtonRef, "enableMode");
                            	
                            	Tag[] textTags2 = rightbuttonTag.getChilds("text");
                                if(textTags2 != null && textTags2.length > 0) {
                                    //このボタンの表示名が取得出来た場合
                                	this.appendStringValue(buf, rightButtonRef, "value", textTags2[0].getValue());
                                }
                            	
                            	buf.append(tmpBodyColRef).append(".addRightButton(")
                            	   .append(rightButtonRef).append(");\n");
                            	
                            }
                            
                            // The image item settings are written to the column's imageItem path.
                            Tag[] imageitem = bodycolTags[jx].getChilds("imageitem");
                            if(imageitem != null && imageitem.length > 0) {
                            	
                            	Tag imageItemTag = imageitem[0];
                            	
            					String tmpImage = tmpBodyColRef + ".imageItem";
            					
                            	this.appendStringValue(buf, imageItemTag, "width", tmpImage, "width");
                            	this.appendStringValue(buf, imageItemTag, "height", tmpImage, "height");
                            	this.appendStringValue(buf, imageItemTag, "top", tmpImage, "top");
                            	this.appendStringValue(buf, imageItemTag, "left", tmpImage, "left");
                            	this.appendStringValue(buf, imageItemTag, "href", tmpImage, "href");
                            	this.appendStringValue(buf, imageItemTag, "target", tmpImage, "target");

                            	
                            }
                            
                            
                            // The button item settings are written to the column's buttonItem
                            // path.
                            Tag[] buttonitem = bodycolTags[jx].getChilds("buttonitem");
                            if(buttonitem != null && buttonitem.length > 0) {
                            	
                            	Tag buttonItemTag = buttonitem[0];
                            	
            					String tmpButton = tmpBodyColRef + ".buttonItem";
            					
                            	this.appendStringValue(buf, buttonItemTag, "icon", tmpButton, "icon");
                            	this.appendStringValue(buf, buttonItemTag, "iconChecked", tmpButton, "iconChecked");
                            	this.appendStringValue(buf, buttonItemTag, "tooltip", tmpButton, "tooltip");
                            	this.appendStringValue(buf, buttonItemTag, "tooltipChecked", tmpButton, "tooltipChecked");
                            	this.appendStringValue(buf, buttonItemTag, "width", tmpButton, "width");
                            	this.appendStringValue(buf, buttonItemTag, "height", tmpButton, "height");
                            	this.appendStringValue(buf, buttonItemTag, "action", tmpButton, "action");

                            	
                            }
                            
                        }
                    }

                    // Adds the row to the group after all of its columns.
                    buf.append(tmpColsRef).append(".addColsRow(").append(tmpBodyColsRowRef).append(");\n");
                }
            }
            // The group is attached to the body with the align word in quotes.
            buf.append(tmpBodyRef).append(".addCols(").append(tmpColsRef).append(", \"").append(align).append("\");\n");
        
        // Closes the group block opened before createCols.
        buf.append("}\n");

        }
	}

	/**
	 * Writes no style lines; the grid's colors, borders and fonts are all written by
	 * setIndividualAttribute.
	 */
	protected void setIndividualStyle(String ref, Tag tag, StringBuffer buf) {

	}

	/**
	 * Returns the gridex type name held in controlType.
	 */
	protected String getControlType() {
		return controlType;
	}

	/**
	 * Marks this parser's output as page script through Constants.APP_PAGEJS_TYPE.
	 */
	protected short getOutputType() {
		return Constants.APP_PAGEJS_TYPE;
	}


	/**
	 * Binds an itemset for Select, List and Defaults-button columns. It writes
	 * itemsetRef.data.setNodesetRef(instanceid, nodeset) and maps the itemset's value attribute to
	 * valueTagName, with no label mapping. Example: itemsetRef x.itemgroup gives
	 * x.itemgroup.data.setNodesetRef(...). It reads the nodeset attribute, whereas columns read
	 * ref.
	 */
	protected void setNodesetRefWithoutLabel(StringBuffer buf, Tag controlTag, String itemsetRef) {
        String instanceId = controlTag.getAttribute("instanceid");
        String nodeset = controlTag.getAttribute("nodeset");

        buf.append(itemsetRef)
	        .append(".data.setNodesetRef(")
		    .append(getNullStr(instanceId)).append(", ")
		    .append(getNullStr(nodeset)).append(");\n");

        // Only the value tag name is set; the label counterpart that the Enum, CheckBox and Radio
        // path gets is left out here.
        this.appendStringValue(buf, controlTag, "value", itemsetRef, "valueTagName");

	}
	
    /**
     * Rewrites a body column's group format into the |0|prefix|postfix form by splitting the
     * format into text and digit-pattern runs. Its state is only the token list passed between its
     * static methods, which getPrefix and getPostfix shorten as they take the outer tokens.
     */
    private static class GridExGroupFormatConverter {
    	
    	
    	/**
    	 * Backslash. A symbol directly after it counts as text, and every backslash is removed
    	 * from the prefix and postfix.
    	 */
    	private final static char ESCAPE_CHAR = '\\';

        /**
         * Null or empty formats and non-Text types come back unchanged. Untyped or Text columns
         * are tokenized and rebuilt. Example: Text with $#,##0.00 USD becomes |0|$| USD, and with
         * #,##0 it becomes |0||.
         */
        public static String convertToCreGroupFormat(String typeId, String format) {

        	if (format == null || format.length() == 0) return format;
        	
        	// An empty or null type is treated like Text.
        	if (typeId == null || "".equals(typeId) || typeId.equals("Text")) {
        		
            	// format is non-empty here, so the tokenizer returns at least one token and the
            	// size check below holds.
            	List formatTokenList = tokenizeFormat(format);
        		
            	if (formatTokenList.size() > 0) {
            		return createTextTypeGroupFormat(formatTokenList);
            	}
            	
        	}
        	
        	//テキスト形式以外の場合は、そのまま。
            return format;


        }

        
        /**
         * "|0|接頭辞|接尾辞" 形式のグループフォーマットを作成する。
         */
        private static String createTextTypeGroupFormat(List formatTokenList) {

    		// getPrefix must run first because it removes a leading text token from the list, so
    		// getPostfix then sees only what is left. With a single text token such as abc, the
    		// prefix is abc and the postfix is empty, giving |0|abc|. Tokens between the two ends
    		// are discarded.
    		String prefix = getPrefix(formatTokenList);
    		String postfix = getPostfix(formatTokenList);
    		
            StringBuffer buf = new StringBuffer();

            buf.append("|");
            // The middle field is always the literal 0, whatever digit pattern the format held.
            buf.append("0");
            buf.append("|");
            buf.append(prefix);
            buf.append("|");
            buf.append(postfix);

            return buf.toString();
            
        }
        
        
        /**
         * Splits format into alternating runs of symbol and non-symbol characters, where a symbol
         * preceded directly by a backslash counts as non-symbol. Example: $#,##0.00 USD gives $,
         * #,##0.00 and " USD". A backslash followed by #0 gives a backslash-# token and a 0 token.
         */
        private static List tokenizeFormat(String format) {
    		
        	List list = new ArrayList();
        	
        	char[] chars = format.toCharArray();
        	
        	boolean prevCharIsSymbol = false;
        	// preChar 0 means no previous character yet, which stops the first character from
        	// closing an empty token.
        	char preChar = 0;
        	StringBuffer tokenBuf = new StringBuffer();
        	boolean symbol;
    		for (int idx = 0; idx < chars.length; idx++) {
    			
    			char currentChar = chars[idx];
    			// Only the directly preceding character is checked, and the backslash itself stays
    			// in the token for getPrefix and getPostfix to strip.
    			symbol = isSymbol(currentChar) && preChar != ESCAPE_CHAR;
    			if (
    					(preChar != 0) 
    					&&
    					(
    							(!prevCharIsSymbol && symbol)
    							||
    							(prevCharIsSymbol && !symbol)
    					)
    			) {
    				//文字が文字から記号、又は記号から文字になる場合、それ迄のトークンを作成する
    				list.add(tokenBuf.toString());
    				
    				// A fresh buffer starts the new run; it is never empty when closed, because at
    				// least one character was appended since the last split.
    				tokenBuf = new StringBuffer();
    				
    			}
    			
    			tokenBuf.append(currentChar);
    			
    			prevCharIsSymbol = symbol;
    			preChar = currentChar;
    			
    		}
    		
			// The last run is added after the loop, so a non-empty format always yields at least
			// one token and no token is empty.
			list.add(tokenBuf.toString());
        	
        	return list;
        	
        	
        }
    	
    	/**
    	 * The four digit-pattern characters. Everything else, including spaces, letters and
    	 * currency signs, counts as affix text.
    	 */
    	private static boolean isSymbol(char c) {
    		//# , . 0
    		
    		return (c == '#' || c == ',' || c == '.' || c == '0');
    		
    	}

    	/**
    	 * Takes the first token as the prefix when it is text, removing it from the list and
    	 * dropping every backslash. A leading symbol token means no prefix and leaves the list as
    	 * it is. An escaped symbol always shares a token with the backslash before it, so the
    	 * first character reliably tells text tokens from symbol tokens.
    	 */
    	private static String getPrefix(List formatTokenList) {
    		String tokenStr = (String)formatTokenList.get(0);
    		if (isSymbol(tokenStr.charAt(0))){
    			return "";
    			
    		} else {
    			formatTokenList.remove(0);
    			char c;
    			boolean escaped = false;
        		StringBuffer buf = new StringBuffer();
        		
        		for (int idx = 0; idx < tokenStr.length(); idx++) {
        			
        			c = tokenStr.charAt(idx);
        			// Every backslash is dropped, not only escaping ones, so a doubled backslash
        			// leaves nothing behind.
        			if (c == ESCAPE_CHAR) {
        				escaped = true;
        				
        			} else {
        				buf.append(c);
        			}
        			
        		}
        		
        		// A token made only of backslashes gives an empty prefix.
        		if (buf.length() > 0) {
        			return buf.toString();
        		} else {
        			return "";
        		}
    		}
    		
    		
    	}

    	/**
    	 * Same as getPrefix, but for the last token. The size check matters when getPrefix has
    	 * already removed the only token, as with format abc, where the list is empty and the
    	 * postfix is empty.
    	 */
    	private static String getPostfix(List formatTokenList) {
    		String tokenStr;
    		int i = formatTokenList.size();
    		
    		if (i > 0) {
        		tokenStr = (String)formatTokenList.get(i - 1);
        		// Example: for $#,##0.00 USD the last token " USD" is text, so the postfix keeps
        		// its leading space.
        		if (isSymbol(tokenStr.charAt(0))){
        			return "";
        			
        		} else {
        			formatTokenList.remove(i - 1);
        			char c;
        			boolean escaped = false;
            		StringBuffer buf = new StringBuffer();
            		
            		for (int idx = 0; idx < tokenStr.length(); idx++) {
            			
            			c = tokenStr.charAt(idx);
            			// Backslashes are removed here too, so the postfix of a backslash followed
            			// by #0 has no backslash.
            			if (c == ESCAPE_CHAR) {
            				escaped = true;
            				
            			} else {
            				buf.append(c);
            			}
            			
            		}
            		
            		if (buf.length() > 0) {
            			return buf.toString();
            		} else {
            			return "";
            		}
        		}
    			
    		} else {
    			// Reached only after getPrefix has consumed the single token.
    			return "";
    		}
    		
    		
    	}
    	
    	
    }    
	

}

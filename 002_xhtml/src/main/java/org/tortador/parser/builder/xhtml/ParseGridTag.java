/*
 * Translates a grid tag and its gridheader and gridbody children into JavaScript statements
 * appended to the shared StringBuffer. setIndividualAttribute first writes grid-level properties,
 * then builds a header object and a body object, each in its own brace block, and ends with
 * setPrint. addHeadCol and addBodyCol each handle one column section (left, center or right): they
 * create a cols object, its column rows, and one column object per headcol or bodycol child,
 * attaching each to its parent bottom-up. Each generated variable name extends the enclosing name,
 * so nested objects of one grid, and of different grids, get distinct names.
 */
package org.tortador.parser.builder.xhtml;

import org.tortador.parser.Constants;
import org.tortador.parser.ui.Tag;

public class ParseGridTag extends UIControlTagParser {
	/**
	 * Value returned by getControlType, identifying the tag kind this parser handles.
	 */
	private static final String controlType = "grid";
	
	protected String getControlType() {
		return controlType;
	}
	
	protected short getOutputType() {
		return Constants.APP_PAGEJS_TYPE;
	}

	/**
	 * Order matters in the emitted script: grid-level properties come first, then the header
	 * block, then the body block, then print settings, so the header and body are attached to a
	 * grid whose data settings are already written.
	 */
	protected void setIndividualAttribute(String ctrlName, Tag tag,
			StringBuffer sB) {
		
		this.setNodesetRef(sB, tag, ctrlName);
		
		this.appendStringValue(sB, tag, "datasetid", ctrlName, "datasetId");
		
		this.appendBooleanValue(sB, tag, "multiSelect", ctrlName, "multiSelect");
		
		// Only the first gridheader child is used; further ones are ignored, and without one no
		// header code is emitted at all.
		Tag[] headerTags = tag.getChilds("gridheader");
		
		if(headerTags != null && headerTags.length > 0) {
			Tag headerTag = headerTags[0];
			
			sB.append("{\n");
			
			// For ctrlName "grid1" this yields "grid1_header", and the line emitted is "var
			// grid1_header = grid1.createHeader();".
			String headerName = ctrlName + "_header";
			sB.append("var ");
			sB.append(headerName);
			sB.append(" = ");
			sB.append(ctrlName);
			sB.append(".createHeader();\n");
			
			// Each call maps a hyphenated tag attribute to a camelCase property on the header
			// variable, e.g. "background-color" to backgroundColor.
			this.appendStringValue(sB, headerTag, "height", headerName, "height");
			this.appendStringValue(sB, headerTag, "background-color", headerName, "backgroundColor");
			this.appendStringValue(sB, headerTag, "color", headerName, "color");
			this.appendStringValue(sB, headerTag, "text-align", headerName, "textAlign");
			this.appendStringValue(sB, headerTag, "text-decoration", headerName, "textDecoration");
			this.appendStringValue(sB, headerTag, "font-family", headerName, "fontFamily");
			this.appendStringValue(sB, headerTag, "font-size", headerName, "fontSize");
			this.appendStringValue(sB, headerTag, "font-style", headerName, "fontStyle");
			this.appendStringValue(sB, headerTag, "font-weight", headerName, "fontWeight");
			this.appendStringValue(sB, headerTag, "border-color", headerName, "borderColor");
			this.appendStringValue(sB, headerTag, "border-style", headerName, "borderStyle");
			
			// Sections are emitted in the order left, center, right; a section whose child tag is
			// absent is skipped inside addHeadCol.
			addHeadCol(sB, headerTag, headerName, "leftcols", "left");
			addHeadCol(sB, headerTag, headerName, "cols", "center");
			addHeadCol(sB, headerTag, headerName, "rightcols", "right");
			
			// addHeader is written only after all header properties and column sections, so the
			// header is complete when attached.
			sB.append(ctrlName);
			sB.append(".addHeader(");
			sB.append(headerName);
			sB.append(");\n");
			
			sB.append("}\n");
			
		}

		
		// Same pattern as the header: only the first gridbody child is read and its object is
		// named ctrlName + "_body".
		Tag[] bodyTags = tag.getChilds("gridbody");
		
		if(bodyTags != null && bodyTags.length > 0) {
			Tag bodyTag = bodyTags[0];
			
			sB.append("{\n");
			
			String bodyName = ctrlName + "_body";
			sB.append("var ");
			sB.append(bodyName);
			sB.append(" = ");
			sB.append(ctrlName);
			sB.append(".createBody();\n");
			
			// Besides base colours, the body carries odd-row, selected-row and focused-cell
			// variants of colour, border and font settings.
			this.appendStringValue(sB, bodyTag, "height", bodyName, "height");
			this.appendStringValue(sB, bodyTag, "background-color", bodyName, "backgroundColor");
			this.appendStringValue(sB, bodyTag, "oddBackgroundColor", bodyName, "oddBackgroundColor");
			this.appendStringValue(sB, bodyTag, "selectedBackgroundColor", bodyName, "selectedBackgroundColor");
			this.appendStringValue(sB, bodyTag, "color", bodyName, "color");	
			this.appendStringValue(sB, bodyTag, "selectedColor", bodyName, "selectedColor");							
			this.appendStringValue(sB, bodyTag, "border-color", bodyName, "borderColor");	
			this.appendStringValue(sB, bodyTag, "border-style", bodyName, "borderStyle");
			this.appendStringValue(sB, bodyTag, "selectedBorderColor", bodyName, "selectedBorderColor");
			this.appendStringValue(sB, bodyTag, "selectedBorderStyle", bodyName, "selectedBorderStyle");
			this.appendStringValue(sB, bodyTag, "focusCellBorderColor", bodyName, "focusCellBorderColor");	
			this.appendStringValue(sB, bodyTag, "focusCellBorderStyle", bodyName, "focusCellBorderStyle");										
			this.appendStringValue(sB, bodyTag, "text-align", bodyName, "textAlign");
			this.appendStringValue(sB, bodyTag, "text-decoration", bodyName, "textDecoration");
			this.appendStringValue(sB, bodyTag, "text-family", bodyName, "fontFamily");
			this.appendNumberValue(sB, bodyTag, "text-size", bodyName, "fontSize");
			this.appendStringValue(sB, bodyTag, "text-style", bodyName, "fontStyle");
			this.appendStringValue(sB, bodyTag, "text-weight", bodyName, "fontWeight");
			this.appendStringValue(sB, bodyTag, "selectedFontFamily", bodyName, "selectedFontFamily");
			this.appendNumberValue(sB, bodyTag, "selectedFontSize", bodyName, "selectedFontSize");
			this.appendStringValue(sB, bodyTag, "selectedFontStyle", bodyName, "selectedFontStyle");
			this.appendStringValue(sB, bodyTag, "selectedFontWeight", bodyName, "selectedFontWeight");		
			
			// Grouping is written on the grid variable itself, not on the body, with one
			// group(col, maincol) call per gridgroup child in document order.
			Tag[] groupTags = bodyTag.getChilds("gridgroup");
			
			if(groupTags != null) {
				for(int i=0; i<groupTags.length; i++){
					String column = groupTags[i].getAttribute("col");
					String mainColumn =  groupTags[i].getAttribute("maincol");
					
					sB.append(ctrlName);
					sB.append(".group(\"");
					sB.append(column);
					sB.append("\", \"");
					sB.append(mainColumn);
					sB.append("\");\n");
				}
			}
			
			// Body columns are emitted after the group calls and before addBody, in left, center,
			// right order.
			addBodyCol(sB, bodyTag, bodyName, "leftcols", "left");
			addBodyCol(sB, bodyTag, bodyName, "cols", "center");
			addBodyCol(sB, bodyTag, bodyName, "rightcols", "right");
			
			sB.append(ctrlName);
			sB.append(".addBody(");
			sB.append(bodyName);
			sB.append(");\n");
			
			sB.append("}\n");
			
		}	
		
		// Print settings are written last, after the header and body have been added.
		this.setPrint(sB, tag, ctrlName);
		
	}
	
	/**
	 * Emits one header column section; tag is the gridheader, colsType selects the child tag
	 * (leftcols, cols or rightcols), and align is the label passed to addCols.
	 */
	protected void addHeadCol(StringBuffer sB, Tag tag, String parentName, String colsType, String align) {
		Tag[] colsTags = tag.getChilds(colsType);
		
		if(colsTags != null && colsTags.length > 0) {
			Tag colsTag = colsTags[0];
			
			// Example: parentName "grid1_header" and colsType "leftcols" give
			// "grid1_header_leftcols".
			String colsName = parentName + "_" + colsType;
			
			sB.append("{\n");	
			sB.append("var ");
			sB.append(colsName);
			sB.append(" = ");
			sB.append(parentName);
			sB.append(".createCols();\n");
			
			this.appendBooleanValue(sB, colsTag, "resizing", colsName, "resizing");
			
			// A null result skips row handling, but a present cols tag with zero rows still
			// declares the row variable and still reaches addCols.
			Tag[] colsRowTags = colsTag.getChilds("colsrow");
			if(colsRowTags != null) {	
				// A single JavaScript variable is declared once and reassigned for every row; each
				// row is added to the cols object before the next assignment overwrites it.
				String colsRowName = colsName + "_colsRow";
				sB.append("var ");
				sB.append(colsRowName);
				sB.append(";\n");
				
				for(int i=0; i<colsRowTags.length; i++) {
				
					sB.append(colsRowName);
					sB.append(" = ");
					sB.append(colsName);
					sB.append(".createColsRow();\n");
					
					this.appendStringValue(sB, colsRowTags[i], "height", colsRowName, "height");
					
					Tag[] headColTags = colsRowTags[i].getChilds("headcol");
					if(headColTags != null) {
						
						// Like the row variable, one column variable is declared per row and
						// reassigned for each headcol; each column is added to the row before it
						// is replaced.
						String headColName = colsRowName + "_headCol";
						sB.append("var ");
						sB.append(headColName);
						sB.append(";\n");
						
						for(int j=0; j<headColTags.length; j++) {
							String id = headColTags[j].getAttribute("id");
							String type = headColTags[j].getAttribute("type");
							String instanceId = headColTags[j].getAttribute("instanceid");
							String ref = headColTags[j].getAttribute("ref");
							
							// Arguments are written in the fixed order id, type, instanceid, ref,
							// each passed through getNullStr before it is appended.
							sB.append(headColName);
							sB.append(" = ");
							sB.append(colsRowName);
							sB.append(".createHeadColumn(");
							sB.append(this.getNullStr(id));
							sB.append(", ");
							sB.append(this.getNullStr(type));
							sB.append(", ");
							sB.append(this.getNullStr(instanceId));
							sB.append(", ");
							sB.append(this.getNullStr(ref));
							sB.append(");\n");
							
							this.appendBooleanValue(sB, headColTags[j], "sorting", headColName, "sorting");
							this.appendStringValue(sB, headColTags[j], "sortby", headColName, "sortby");
							
							this.appendBooleanValue(sB, headColTags[j], "moving", headColName, "moving");
							this.appendBooleanValue(sB, headColTags[j], "visible", headColName, "visible");
							
							// rowspan, colspan and width go through appendNumberValue, unlike the
							// text-like style attributes.
							this.appendNumberValue(sB, headColTags[j], "rowspan", headColName, "rowspan");
							this.appendNumberValue(sB, headColTags[j], "colspan", headColName, "colspan");
							this.appendNumberValue(sB, headColTags[j], "width", headColName, "width");
							
							this.appendStringValue(sB, headColTags[j], "font-family", headColName, "fontFamily");
							this.appendNumberValue(sB, headColTags[j], "font-size", headColName, "fontSize");
							this.appendStringValue(sB, headColTags[j], "font-weight", headColName, "fontWeight");
							this.appendStringValue(sB, headColTags[j], "font-style", headColName, "fontStyle");
							this.appendStringValue(sB, headColTags[j], "color", headColName, "color");
							this.appendStringValue(sB, headColTags[j], "background-color", headColName, "backgroundColor");
							
							this.appendNumberValue(sB, headColTags[j], "border-width", headColName, "borderWidth");
							this.appendStringValue(sB, headColTags[j], "border-style", headColName, "borderStyle");
							this.appendStringValue(sB, headColTags[j], "border-color", headColName, "borderColor");
							this.appendStringValue(sB, headColTags[j], "text-align", headColName, "textAlign");
							
							// Only the first text child counts; this overload takes the literal
							// tag text as the value instead of reading an attribute.
							Tag[] textTags = headColTags[j].getChilds("text");
							if(textTags != null && textTags.length > 0) {
								this.appendStringValue(sB, headColName, "value", textTags[0].getValue());
							}	

							// The column is attached after all its properties are set, so
							// addColumn sees the finished object.
							sB.append(colsRowName);
							sB.append(".addColumn(");
							sB.append(headColName);
							sB.append(");\n");
						}
					}
					
					// The row is attached only after all its columns have been added.
					sB.append(colsName);
					sB.append(".addColsRow(");
					sB.append(colsRowName);
					sB.append(");\n");
					
				}
			}	
			
			// The closing brace written here ends the block opened for this section.
			sB.append(parentName);
			sB.append(".addCols(");
			sB.append(colsName);
			sB.append(", \"");
			sB.append(align);
			sB.append("\");\n}\n");
			
		}
	}
	
	/**
	 * Mirrors addHeadCol for the gridbody, with bodycol children instead of headcol. Body columns
	 * also take a colid argument, mask and format settings, item groups for choice types, and
	 * dataset, read-only and value-type settings; no visible flag is written.
	 */
	protected void addBodyCol(StringBuffer sB, Tag tag, String parentName, String colsType, String align) {
		Tag[] colsTags = tag.getChilds(colsType);
		
		if(colsTags != null && colsTags.length > 0) {
			Tag colsTag = colsTags[0];
			
			String colsName = parentName + "_" + colsType;
			
			sB.append("{\n");	
			sB.append("var ");
			sB.append(colsName);
			sB.append(" = ");
			sB.append(parentName);
			sB.append(".createCols();\n");
			
			this.appendBooleanValue(sB, colsTag, "resizing", colsName, "resizing");
			
			Tag[] colsRowTags = colsTag.getChilds("colsrow");
			if(colsRowTags != null) {	
				String colsRowName = colsName + "_colsRow";
				sB.append("var ");
				sB.append(colsRowName);
				sB.append(";\n");
				
				for(int i=0; i<colsRowTags.length; i++) {
				
					sB.append(colsRowName);
					sB.append(" = ");
					sB.append(colsName);
					sB.append(".createColsRow();\n");
					
					this.appendStringValue(sB, colsRowTags[i], "height", colsRowName, "height");
					
					Tag[] bodyColTags = colsRowTags[i].getChilds("bodycol");
					if(bodyColTags != null) {
						
						String bodyColName = colsRowName + "_bodyCol";
						sB.append("var ");
						sB.append(bodyColName);
						sB.append(";\n");
						
						for(int j=0; j<bodyColTags.length; j++) {
							String id = bodyColTags[j].getAttribute("id");
							String colId = bodyColTags[j].getAttribute("colid");
							String type = bodyColTags[j].getAttribute("type");
							String instanceId = bodyColTags[j].getAttribute("instanceid");
							String ref = bodyColTags[j].getAttribute("ref");
							
							sB.append(bodyColName);
							sB.append(" = ");
							sB.append(colsRowName);
							// Arguments are id, colid, type, instanceid, ref, in that order.
							sB.append(".createBodyColumn(");
							sB.append(this.getNullStr(id));
							sB.append(", ");
							sB.append(this.getNullStr(colId));
							sB.append(", ");
							sB.append(this.getNullStr(type));
							sB.append(", ");
							sB.append(this.getNullStr(instanceId));
							sB.append(", ");
							sB.append(this.getNullStr(ref));
							sB.append(");\n");
							
							this.appendStringValue(sB, bodyColTags[j], "maskType", bodyColName, "maskType");
							this.appendStringValue(sB, bodyColTags[j], "format", bodyColName, "format");
							
							// Item groups are read only when type is exactly Select, Radio or
							// Checkbox (case-sensitive); for any other type an itemgroup child is
							// ignored.
							if("Select".equals(type) || "Radio".equals(type) || "Checkbox".equals(type)) {
								Tag[] itemGroupTags = bodyColTags[j].getChilds("itemgroup");
								
								if(itemGroupTags != null && itemGroupTags.length > 0) {
									Tag itemGroupTag = itemGroupTags[0];
									
									// This is a property path on the column variable, not a
									// declared variable, so item and nodeset code writes straight
									// into the column's itemgroup.
									String itemGroupName = bodyColName + ".itemgroup";
									
									// Records whether an itemset has already been seen in this
									// item group.
									boolean isItemSetInItemGroup = false;
									
									int elementCnt = itemGroupTag.getChildTagCnt();
									Tag elementTag = null;
									String elementName = null;
									// Children are walked by index rather than by name so item and
									// itemset keep their document order; children with other tag
									// names are skipped.
									for (int k = 0; k < elementCnt; k++) {
										elementTag = itemGroupTag.getChildTag(k);
										elementName = elementTag.getTagName();
										if ("item".equals(elementName)) {
											// The flag passed is false for items before the first
											// itemset and true for every item after it.
											this.addItem(sB, elementTag, itemGroupName, isItemSetInItemGroup);
										} else if ("itemset".equals(elementName)) {
											if (!isItemSetInItemGroup) {
												isItemSetInItemGroup = true;
											}
											// Each itemset writes a nodeset reference onto the
											// same itemgroup path, so with several itemsets each
											// one's reference is emitted in turn.
											this.setNodesetRef(sB, elementTag, itemGroupName);
										}
									}
								}
							}
							
							this.appendBooleanValue(sB, bodyColTags[j], "sorting", bodyColName, "sorting");
							this.appendStringValue(sB, bodyColTags[j], "sortby", bodyColName, "sortby");
							
							this.appendBooleanValue(sB, bodyColTags[j], "moving", bodyColName, "moving");
							
							this.appendNumberValue(sB, bodyColTags[j], "rowspan", bodyColName, "rowspan");
							this.appendNumberValue(sB, bodyColTags[j], "colspan", bodyColName, "colspan");
							this.appendNumberValue(sB, bodyColTags[j], "width", bodyColName, "width");
							
							this.appendStringValue(sB, bodyColTags[j], "font-family", bodyColName, "fontFamily");
							this.appendNumberValue(sB, bodyColTags[j], "font-size", bodyColName, "fontSize");
							this.appendStringValue(sB, bodyColTags[j], "font-weight", bodyColName, "fontWeight");
							this.appendStringValue(sB, bodyColTags[j], "font-style", bodyColName, "fontStyle");
							this.appendStringValue(sB, bodyColTags[j], "color", bodyColName, "color");
							this.appendStringValue(sB, bodyColTags[j], "background-color", bodyColName, "backgroundColor");
							
							this.appendNumberValue(sB, bodyColTags[j], "border-width", bodyColName, "borderWidth");
							this.appendStringValue(sB, bodyColTags[j], "border-style", bodyColName, "borderStyle");
							this.appendStringValue(sB, bodyColTags[j], "border-color", bodyColName, "borderColor");
							this.appendStringValue(sB, bodyColTags[j], "text-align", bodyColName, "textAlign");
							
							// Binds the column to a dataset column and sets read-only and value
							// data type, which header columns do not have.
							this.appendStringValue(sB, bodyColTags[j], "datasetcol", bodyColName, "datasetCol");
							this.appendBooleanValue(sB, bodyColTags[j], "readonly", bodyColName, "readOnly");
							this.appendStringValue(sB, bodyColTags[j], "valueDataType", bodyColName, "valueDataType");
							
							Tag[] textTags = bodyColTags[j].getChilds("text");
							if(textTags != null && textTags.length > 0) {
								this.appendStringValue(sB, bodyColName, "value", textTags[0].getValue());
							}
							
							sB.append(colsRowName);
							sB.append(".addColumn(");
							sB.append(bodyColName);
							sB.append(");\n");
						}
					}
					
					sB.append(colsName);
					sB.append(".addColsRow(");
					sB.append(colsRowName);
					sB.append(");\n");
					
				}
			}	
			
			sB.append(parentName);
			sB.append(".addCols(");
			sB.append(colsName);
			sB.append(", \"");
			sB.append(align);
			sB.append("\");\n}\n");
			
		}
	}


	/**
	 * The grid adds no control-specific style properties.
	 */
	protected void setIndividualStyle(String ctrlName, Tag tag, StringBuffer sB) {

	}

}

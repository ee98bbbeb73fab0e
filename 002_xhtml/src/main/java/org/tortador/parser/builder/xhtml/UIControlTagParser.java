/*
 * Generates the JavaScript statements that configure one client-side control: every method appends
 * lines that set properties on the script variable named by ctlName into a shared StringBuffer.
 * setAttribute and setStyle emit the properties common to all controls and then call the subclass
 * hooks, so subclass output always follows the common lines. Tooltips and list items can be tied
 * to language keys through LanguageManager. In static mode the key itself is emitted; otherwise a
 * data reference into a per-program multilingual instance is emitted. setPrint builds a Print
 * object with optional header and footer sections, whose child tags are parsed by the XHTML
 * factory's parsers inside a script block.
 */
package org.tortador.parser.builder.xhtml;

import org.tortador.parser.multilingual.LangKeyMap;
import org.tortador.parser.multilingual.LanguageManager;
import org.tortador.parser.ui.Tag;
import org.tortador.parser.ui.TagParser;
import org.tortador.parser.ui.TagParserFactory;

public abstract class UIControlTagParser extends ControlTagParser
{
	/**
	 * Maps each markup attribute to its script property name, for example tabindex to tabIndex and
	 * z-index to zIndex. The instance reference is emitted first and setIndividualAttribute last,
	 * so subclass lines can rely on the common properties already being set.
	 */
	protected void setAttribute(String ctlName, Tag tag, StringBuffer b) {
		setInstanceRef(ctlName, tag, b);
		appendStringValue(b, tag, "class", ctlName, "className");
		appendStringValue(b, tag, "outerClass", ctlName, "outerClassName");
		appendNumberValue(b, tag, "tabindex", ctlName, "tabIndex");
		appendBooleanValue(b, tag, "visible", ctlName, "visible");
		appendBooleanValue(b, tag, "disabled", ctlName, "disabled");
		appendStringValue(b, tag, "accesskey", ctlName, "accessKey");
		appendNumberValue(b, tag, "z-index", ctlName, "zIndex");
		appendBooleanValue(b, tag, "movable", ctlName, "movable");
		appendStringValue(b, tag, "cursor", ctlName, "cursor");

		// Handled apart from the plain attributes because a tooltip can be a language key rather
		// than literal text.
		setTooltip(b, tag, ctlName);

		appendBooleanValue(b, tag, "tooltipDisplay", ctlName, "tooltipDisplay");
		appendStringValue(b, tag, "contextMenuId", ctlName, "contextMenuId");

		appendStringValue(b, tag, "datasetcol", ctlName, "datasetCol");
		appendStringValue(b, tag, "userAttr", ctlName, "userAttr");
		
		setIndividualAttribute(ctlName, tag, b);
	}
	
	/**
	 * Chooses one of three outputs. With a tooltipLangKey and multilingual enabled, it emits the
	 * key (static mode) or a data reference. Otherwise it emits the literal tooltip, but only if
	 * it is non-empty. A langKey present while multilingual is off therefore falls through to the
	 * literal branch.
	 */
	protected void setTooltip(StringBuffer b, Tag tag, String ctlName) {
		String tooltip="";
		if(tag.hasAttribute("tooltip"))
			tooltip=tag.getAttribute("tooltip");
		if (tag.hasAttribute("tooltipLangKey") && LanguageManager
				.isUseMultilingual()) {

			// The key is registered in the current request's key map together with the literal
			// tooltip text, which is an empty string when the tooltip attribute is absent.
			LangKeyMap map=LanguageManager.getCurrentLangKeyMap(requestInfo);

			String langKey = tag.getAttribute("tooltipLangKey");
			map.addLangKey(langKey, tooltip);

			// In static mode the tooltip property receives the key string itself rather than any
			// translated text.
			if (LanguageManager.isStaticMode()) {
				appendStringValue(b, ctlName, "tooltip", langKey);
			} else {
				// The instance id is the program id with slashes turned into underscores plus
				// "_Multilingual", e.g. "app/main" gives "app_main_Multilingual".
				String mlInstId = new StringBuffer(requestInfo.getPgmId().replace('/', '_')).append("_Multilingual").toString();
				// Dotted keys become path steps under the multilingual root, e.g. "menu.file"
				// gives "/root/tortaDorLang/multilingual/menu/file".
				String key=langKey.replaceAll("[.]","/");

				// Emits ctlName.tooltipHandler.data.setRef(instanceId, path) instead of a tooltip
				// value, pointing the handler at the key's node in the multilingual instance.
				b.append(ctlName);
				b.append(".tooltipHandler.data.setRef("); 
				b.append(getNullStr(mlInstId));
				b.append(", ");            
				b.append(getNullStr(new StringBuffer().append("/root/tortaDorLang/multilingual/")
						.append(key).toString()));
				b.append(");\n");
			}
		}else if(!"".equals(tooltip))
			appendStringValue(b, ctlName, "tooltip", tooltip);
	}
	
	protected abstract void setIndividualAttribute(String ctlName, Tag tag,StringBuffer b);
	
	/**
	 * Border widths go through the number form and colours and styles through the string form;
	 * direction is emitted under the property name dir.
	 */
	protected void setStyle(String ctlName, Tag tag,StringBuffer b){
		appendStringValue(b, tag,"position", ctlName, "position");
	  	appendStringValue(b, tag,"direction", ctlName, "dir");
	  	appendStringValue(b, tag,"color", ctlName, "color");
	  	appendStringValue(b, tag,"background-color", ctlName, "backgroundColor");
	  	appendNumberValue(b, tag,"border-width", ctlName, "borderWidth");
	  	appendStringValue(b, tag,"border-style", ctlName, "borderStyle");
	  	appendStringValue(b, tag,"border-color", ctlName, "borderColor");
	  	appendNumberValue(b, tag,"border-left-width", ctlName, "borderLeftWidth");
	  	appendNumberValue(b, tag,"border-top-width", ctlName, "borderTopWidth");
	  	appendNumberValue(b, tag,"border-right-width", ctlName, "borderRightWidth");
	  	appendNumberValue(b, tag,"border-bottom-width", ctlName, "borderBottomWidth");
	  	
	  	appendBooleanValue(b, tag,"focusDisplay", ctlName, "focusDisplay");
	  	
	  	// An "auto" value, matched case-insensitively, is always emitted as the lowercase string
	  	// "auto"; anything else, such as "2", goes through the number form.
	  	if(tag.hasAttribute("focusBorderWidth"))
	  	{
	  		String width=tag.getAttribute("focusBorderWidth");
		  	if("auto".equalsIgnoreCase(width))
		  		appendStringValue(b, ctlName, "focusBorderWidth", "auto");
		  	else
		  		appendNumberValue(b, ctlName, "focusBorderWidth", width);
	  	}
	  	
	  	appendStringValue(b, tag,"focusBorderColor", ctlName, "focusBorderColor");
	  	appendStringValue(b, tag,"focusBorderStyle", ctlName, "focusBorderStyle");
	  	// Called last so subclass style lines follow the common ones.
	  	setIndividualStyle(ctlName, tag, b);
	}
	
	protected abstract void setIndividualStyle(String ctlName, Tag tag,StringBuffer b);

	protected abstract String getControlType();
	
	protected abstract short getOutputType();
	
	/**
	 * Emits "var vcItem = ctlName.addItemBack(label, value);" or addItemFront, depending on
	 * isBack. It then sets selected if needed, and finally appends any multilingual binding. The
	 * binding must come after the item line because it refers to vcItem, which every call
	 * redeclares.
	 */
	protected void addItem(StringBuffer result, Tag item,String ctlName,
			boolean isBack) {

		String label = item.getAttribute("label");
		String value = item.getAttribute("value");
		String selected = item.getAttribute("selected");
		
		String multilingualScript=null;
		
		if (item.hasAttribute("langKey") && LanguageManager.isUseMultilingual()) {
			LangKeyMap map=LanguageManager.getCurrentLangKeyMap(requestInfo);

			String langKey = item.getAttribute("langKey");
			// The key is registered with the item's label as its text.
			map.addLangKey(langKey, label);

			String mlInstId = new StringBuffer(requestInfo.getPgmId().replace('/', '_')).append("_Multilingual").toString();
			String key=langKey.replaceAll("[.]","/");
			// In static mode the key replaces the label, so the emitted item shows the key string.
			if (LanguageManager.isStaticMode()) {
				label = langKey;
			}else{ 
				// The setRef script is only built here; it is appended after the item exists.
				multilingualScript=new StringBuffer().append("vcItem.data.setRef(\"").append(mlInstId)               
			  	  		   .append("\", \"").append("/root/tortaDorLang/multilingual/")   
			  	  		   .append(key).append("\");\n").toString();

			}
		}

		result.append("var vcItem = ").append(ctlName);

		if (isBack) {
			result.append(".addItemBack(");
		} else {
			result.append(".addItemFront(");
		}
		result.append(getNullStr(noCarriage(label))).append(", ");
		result.append(getNullStr(noCarriage(value))).append(");\n");

		// Only the exact lowercase string "true" marks the item selected; "TRUE" or "yes" do not.
		if ("true".equals(selected)) {
			result.append("vcItem.selected = true;\n");
		}
		
		if(multilingualScript!=null){
			result.append(multilingualScript);
		}

	}
	
	/**
	 * Binds the control's item list to a nodeset of the instance named by instanceid. It then
	 * records which child tag names carry each item's label and value.
	 */
	protected void setNodesetRef(StringBuffer b, Tag tag, String ctlName) {
		String nodeId = tag.getAttribute("instanceid");
		String nodeset = tag.getAttribute("nodeset");
		 
		b.append(ctlName);
		b.append(".data.setNodesetRef("); 
		b.append(getNullStr(nodeId));
		b.append(", ");            
		b.append(getNullStr(nodeset));
		b.append(");\n");
		
		appendStringValue(b, tag,"label", ctlName, "labelTagName");
		appendStringValue(b, tag,"value", ctlName, "valueTagName");
	}
	
	/**
	 * Only the first print child is used and later ones are ignored. For ctlName "grid1" it
	 * declares "var grid1PrtCtl = new tortaDor.controls.xhtml.Print(grid1);" and sets margins and
	 * css on it. Each of the four optional sections (report header, page header, page footer,
	 * report footer) is likewise taken from its first occurrence only. It is assigned to a
	 * property of the print variable, given size, background and border, and its children are
	 * added as controls.
	 */
	protected void setPrint(StringBuffer b, Tag tag, String ctlName) {
		Tag[] print = tag.getChilds("print");
		
		if(print!=null && print.length>0){
			Tag printElement = print[0];
			
			String printInstName=new StringBuffer().append(ctlName).append("PrtCtl").toString();
			b.append("var ");
			b.append(printInstName);
			b.append(" = new tortaDor.controls.xhtml.Print(");
			b.append(ctlName);
			b.append(");\n");
			
			appendStringValue(b, printElement,"css", printInstName, "css");
			appendNumberValue(b, printElement,"formSpacing", printInstName, "formSpacing");
			appendNumberValue(b, printElement,"margin-top", printInstName, "marginTop");
			appendNumberValue(b, printElement,"margin-right", printInstName, "marginRight");
			appendNumberValue(b, printElement,"margin-bottom", printInstName, "marginBottom");
			appendNumberValue(b, printElement,"margin-left", printInstName, "marginLeft");

			Tag[] reportheader = printElement.getChilds("reportheader");
			if(reportheader!=null && reportheader.length>0){
				Tag reportheaderElement=reportheader[0];
				String reportheaderInstName=new StringBuffer().append(printInstName).append(".reportHeader").toString();
				b.append(reportheaderInstName);
				b.append(" = new tortaDor.controls.xhtml.ReportHeader(");
				b.append(printInstName);
				b.append(");\n");
				
				appendNumberValue(b, reportheaderElement,"width",reportheaderInstName, "width");
				appendNumberValue(b, reportheaderElement,"height",reportheaderInstName, "height");
				
				appendBackgroundPathValue(b, reportheaderElement, "background-image",reportheaderInstName, "backgroundImage");
				appendStringValue(b, reportheaderElement, "background-color",reportheaderInstName, "backgroundColor");
				
				appendNumberValue(b, reportheaderElement,"border-style", reportheaderInstName, "BorderStyle");
				appendStringValue(b, reportheaderElement,"border-color", reportheaderInstName, "borderColor");
				appendNumberValue(b, reportheaderElement,"border-width", reportheaderInstName, "BorderWidth");
				
				// Child controls are attached with grid1PrtCtl.reportHeader.addItem(child),
				// emitted through the appender built in the overload below.
				addItem(reportheaderInstName, ".addItem(", b,reportheaderElement.getChlids());
			}
			
			Tag[] pageheader = printElement.getChilds("pageheader");
			if(pageheader!=null && pageheader.length>0){
				Tag pageheaderElement=pageheader[0];
				String pageheaderInstName=new StringBuffer().append(printInstName).append(".pageHeader").toString();
				b.append(pageheaderInstName);
				b.append(" = new tortaDor.controls.xhtml.PageHeader(");
				b.append(printInstName);
				b.append(");\n");
				appendNumberValue(b, pageheaderElement,"width",pageheaderInstName, "width");
				appendNumberValue(b, pageheaderElement,"height",pageheaderInstName, "height");
				
				appendBackgroundPathValue(b, pageheaderElement, "background-image",pageheaderInstName, "backgroundImage");
				appendStringValue(b, pageheaderElement, "background-color", pageheaderInstName,"backgroundColor");
				
				appendNumberValue(b, pageheaderElement,"border-style",pageheaderInstName, "BorderStyle");
				appendStringValue(b, pageheaderElement,"border-color",pageheaderInstName, "borderColor");
				appendNumberValue(b, pageheaderElement,"border-width",pageheaderInstName, "BorderWidth");
				
				addItem(pageheaderInstName, ".addItem(", b,pageheaderElement.getChlids());
			}
			
			Tag[] pagefooter = printElement.getChilds("pagefooter");
			if(pagefooter!=null && pagefooter.length>0){
				Tag pagefooterElement=pagefooter[0];
				String pagefooterInstName=new StringBuffer().append(printInstName).append(".pageFooter").toString();
				b.append(pagefooterInstName);
				b.append(" = new tortaDor.controls.xhtml.PageFooter(");
				b.append(printInstName);
				b.append(");\n");
				appendNumberValue(b, pagefooterElement,"width",pagefooterInstName, "width");
				appendNumberValue(b, pagefooterElement,"height",pagefooterInstName, "height");
				
				appendBackgroundPathValue(b, pagefooterElement, "background-image", pagefooterInstName,"backgroundImage");
				appendStringValue(b, pagefooterElement, "background-color", pagefooterInstName,"backgroundColor");
				
				appendNumberValue(b, pagefooterElement,"border-style", pagefooterInstName,"BorderStyle");
				appendStringValue(b, pagefooterElement,"border-color",pagefooterInstName, "borderColor");
				appendNumberValue(b, pagefooterElement,"border-width",pagefooterInstName, "BorderWidth");
				
				addItem(pagefooterInstName, ".addItem(", b,pagefooterElement.getChlids());
			}
			
			Tag[] reportfooter = printElement.getChilds("reportfooter");
			if(reportfooter!=null && reportfooter.length>0){
				Tag reportfooterElement=reportfooter[0];
				String reportfooterInstName=new StringBuffer().append(printInstName).append(".reportFooter").toString();
				b.append(reportfooterInstName);
				b.append(" = new tortaDor.controls.xhtml.ReportFooter(");
				b.append(printInstName);
				b.append(");\n");
				appendNumberValue(b, reportfooterElement,"width",reportfooterInstName, "width");
				appendNumberValue(b, reportfooterElement,"height",reportfooterInstName, "height");
				
				appendBackgroundPathValue(b, reportfooterElement, "background-image",reportfooterInstName, "backgroundImage");
				appendStringValue(b, reportfooterElement, "background-color",reportfooterInstName, "backgroundColor");
				
				appendNumberValue(b, reportfooterElement,"border-style", reportfooterInstName, "BorderStyle");
				appendStringValue(b, reportfooterElement,"border-color", reportfooterInstName, "borderColor");
				appendNumberValue(b, reportfooterElement,"border-width", reportfooterInstName, "BorderWidth");
				
				addItem(reportfooterInstName, ".addItem(", b,reportfooterElement.getChlids());
			}
			
		}
	}
	
	/**
	 * Does nothing for null or empty items. Otherwise it opens a script block and declares an
	 * inner variable initialised to null, which each child's parser receives as its ctlName. Then
	 * it parses the children in order and closes the block. Children whose tag has no mapped
	 * parser are skipped without output. For parent "grid1PrtCtl.pageHeader" the inner variable is
	 * "grid1PrtCtl_pageHeader_InnerCtl".
	 */
	protected void addItem(final String parentCtlNm,
			final String appendMethod,
			StringBuffer b, Tag[] items){
		if(items==null || items.length==0)
			return;

		TagParserFactory tagParserFactory=XHTMLTagParserFactory.getInstance();

		// a dotted parent (a print section) gives a plain variable name
		final String innerCtlName = new StringBuffer().append(parentCtlNm.replace('.', '_')).append("_InnerCtl").toString();
		b.append("{\n");
		b.append("var ");
		b.append(innerCtlName);
		b.append(" = null;\n");

		// each parsed child control is attached to the parent via the given method
		TagParser.Appender appender = new TagParser.Appender() { 
			public void append(String ctlName, Tag tag, StringBuffer b) {
				b.append(parentCtlNm);
				b.append(appendMethod);
				b.append(ctlName);
				b.append(");\n");
			}
		};
		for (Tag item : items){
			TagParser parser = tagParserFactory.getTagParser(item, requestInfo);
			if (parser != null){
				parser.parseTag(innerCtlName, item, b, appender);
			}	
		}

		// Closes the block opened above, so the inner variable declarations of sibling sections
		// stay within their own blocks.
		b.append("}\n");
	}
	
}

/*
 * Emits JavaScript for a group container: overflow, border and background properties, then a brace
 * block holding the code that each child's own parser produces. While the children are parsed, the
 * group's name sits on top of a request-shared stack stored under "parentContainer" and is popped
 * once the loop ends.
 */
package org.tortador.parser.builder.xhtml;

import java.util.Stack;

import org.tortador.parser.Constants;
import org.tortador.parser.ui.Tag;
import org.tortador.parser.ui.TagParser;
import org.tortador.parser.ui.TagParserFactory;

public class ParseGroupTag extends UIContainerParser {

	private static final String controlType = "group";
	
	protected String getControlType() {
		return controlType;
	}
	protected short getOutputType(){
		return Constants.APP_PAGEJS_TYPE;
	}
	protected void setIndividualAttribute(String ctrlName, Tag tag,
			StringBuffer sB) {
		this.appendStringValue(sB, tag, "overflow", ctrlName, "overflow");
		this.appendStringValue(sB, tag, "overflow-x", ctrlName, "overflowX");
		this.appendStringValue(sB, tag, "overflow-y", ctrlName, "overflowY");
		this.appendStringValue(sB, tag, "border-color", ctrlName, "borderColor");
		this.appendStringValue(sB, tag, "background-color", ctrlName, "backgroundColor");

	}

	protected void setIndividualStyle(String ctrlName, Tag tag, StringBuffer sB) {
		// do nothing
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void createSubCtrl(String ctrlName, Tag tag, StringBuffer sB) {
		sB.append("{\n");
		
		Tag[] chlids = tag.getChlids();
		if (chlids != null && chlids.length > 0) {
			TagParserFactory factory = XHTMLTagParserFactory.getInstance();
			String parentName = ctrlName;
			// Children are parsed with this inner variable name as their target; it is declared as
			// null so the child code can assign to it.
			String name = parentName + "_InnerCtl";
			sB.append("var ");
			sB.append(name);
			sB.append(" = null;\n");
			
			TagParser.Appender app = this.getContainerAppender(parentName);
			int cCnt = chlids.length;
			Tag cTag = null;
			TagParser parser = null;
			
			// The stack is made only when none exists yet, so nested groups share one stack and
			// each pushes its own name above its parent's.
			Stack ss = (Stack)this.requestInfo.getReqSharedData("parentContainer");
			if(ss == null) {
				ss = new Stack();
			}
			ss.push(parentName);
			this.requestInfo.setReqSharedData("parentContainer", ss);
			
			for (int i = 0; i < cCnt; i++) {
				cTag = chlids[i];
				// Tags for which the factory returns no parser produce no output.
				parser = factory.getTagParser(cTag, requestInfo);
				if (parser != null) {
					parser.parseTag(name, cTag, sB, app);
				}
			}
			// Popping restores the enclosing container's name as the top for the parent's
			// remaining siblings.
			ss.pop();
			
		}
		
		sB.append("}\n");
		

	}

}

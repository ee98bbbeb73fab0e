/*
 * Emits script for a timer control of type "time": only interval and stopCount are written, both
 * as strings. The style and post-creation steps are overridden to write nothing, and the output
 * goes to the page script.
 */
package org.tortador.parser.builder.xhtml;

import org.tortador.parser.Constants;
import org.tortador.parser.ui.Tag;

public class ParseTimerTag extends ControlTagParser {

	protected void setAttribute(String id, Tag tag, StringBuffer buf) {
		appendStringValue(buf, tag, "interval", id, "interval");
		appendStringValue(buf, tag, "stopCount", id, "stopCount");
	}
	
	protected void setStyle(String id, Tag tag, StringBuffer buf) {
		
	}
	
	protected void processAfterCreation(String id, Tag tag, StringBuffer buf, Appender appender) {
		
	}
	
	protected static final String controlType = "time";
	
	protected String getControlType() {
		return controlType;
	}

	protected short getOutputType() {		
		return Constants.APP_PAGEJS_TYPE;
	}
}

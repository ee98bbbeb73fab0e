/*
 * Copies a title tag into the template output as XML, first trimming its text and padding it with
 * one space on each side. A tag with no text is written unchanged, and request information is
 * ignored.
 */
package org.tortador.parser.builder.xhtml;

import org.tortador.parser.Constants;
import org.tortador.parser.RequestInfo;
import org.tortador.parser.ui.ParsingResult;
import org.tortador.parser.ui.Tag;
import org.tortador.parser.ui.TagParser;

public class ParseTitleTag implements TagParser {

	public ParsingResult parseTag(String tagId, Tag tag, StringBuffer buf,
			Appender appender) {
		String value = tag.getValue();

		if (value != null) {
			tag.setValue(new StringBuffer().append(" ").append(value.trim()).append(" ").toString());
		}
		
		buf.append(tag.toXML(false));
		buf.append("\n");
		return new ParsingResult(Constants.APP_TEMPLATE_TYPE);
	}

	public void setRequestInfo(RequestInfo reqInfo) {
		
	}
}

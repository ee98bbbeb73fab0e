/*
 * Copies the style tag unchanged into the buffer as XML, followed by a newline, and reports
 * template output. The request info is ignored, and the parent name and appender are unused.
 */
package org.tortador.parser.builder.xhtml;

import org.tortador.parser.Constants;
import org.tortador.parser.RequestInfo;
import org.tortador.parser.ui.ParsingResult;
import org.tortador.parser.ui.Tag;
import org.tortador.parser.ui.TagParser;

public class ParseStyleTag implements TagParser  {

	public void setRequestInfo(RequestInfo requestInfo) {
	}

	public ParsingResult parseTag(
			String currentParentName,
			Tag tag,
			StringBuffer  buffer,
			Appender appender) {

		buffer.append(tag.toXML(false));
		buffer.append("\n");
		return new ParsingResult(Constants.APP_TEMPLATE_TYPE);
	}
}

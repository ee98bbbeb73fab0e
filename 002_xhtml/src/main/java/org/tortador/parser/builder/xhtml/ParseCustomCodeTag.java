/*
 * Turns a custom code tag into a Code block placed in the page body, taking its text from the
 * single codedata child; the result is of template output type in both branches.
 */
package org.tortador.parser.builder.xhtml;

import org.tortador.parser.Constants;
import org.tortador.parser.RequestInfo;
import org.tortador.parser.ui.ControlClasses;
import org.tortador.parser.ui.ParsingResult;
import org.tortador.parser.ui.Tag;
import org.tortador.parser.ui.TagParser;

public class ParseCustomCodeTag implements TagParser {

	public ParsingResult parseTag(String controlName, Tag tagInfo,
			StringBuffer scriptBuffer, Appender appender) {
		System.out.println(tagInfo.getValue());
		Tag[] codedataTags = tagInfo.getChilds("codedata");
		// Zero or several codedata children give a result with no code attached.
		if (codedataTags == null || codedataTags.length != 1) {
			return new ParsingResult(Constants.APP_TEMPLATE_TYPE);
		} else {
			ControlClasses.Code code = new ControlClasses.Code();
			code.setPosition(ControlClasses.Position.BODY);
			code.setData(codedataTags[0].getValue());
			return new ParsingResult(Constants.APP_TEMPLATE_TYPE, code);
		}
	
	}
	public void setRequestInfo(RequestInfo requestInfo) {

	}
}

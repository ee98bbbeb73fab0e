/*
 * Dispatches an input tag to the text box, date input or secret control parser, chosen by its type
 * attribute, and passes the request info along.
 */
package org.tortador.parser.builder.xhtml;

import org.tortador.parser.ParserException;
import org.tortador.parser.RequestInfo;
import org.tortador.parser.ui.ParsingResult;
import org.tortador.parser.ui.Tag;
import org.tortador.parser.ui.TagParser;

/**
 * Input Tag Handler
 */
public class ParseInputTag implements TagParser {

	protected RequestInfo requestInfo;
	
	/**
	 * Constructor call super
	 */
	public ParseInputTag() {
		super();
	}

	/**
	 * A null or empty control name falls back to "voCtl". The type is matched case-insensitively,
	 * and any other value, including a missing one, throws ParserException.
	 */
	public ParsingResult parseTag(String controlName, Tag tag, StringBuffer psBuf, Appender appender) {
		
		if(controlName == null || "".equals(controlName) ) {
			controlName = "voCtl";
		}

		String type = tag.getAttribute("type");
		TagParser ctrTag = null;
		if("text".equalsIgnoreCase(type)) {
			ctrTag = new ParseInputboxTag();
		} else if("datetime".equalsIgnoreCase(type)) {
			ctrTag = new ParseDateInputTag();
		} else if("password".equalsIgnoreCase(type)) {
			ctrTag = new ParseSecretTag();
		} else {
			throw new ParserException("Unsupport Tag Type input type " + type);
		}
		ctrTag.setRequestInfo(requestInfo);
		return ctrTag.parseTag(controlName, tag, psBuf, appender);
	}

	public void setRequestInfo(RequestInfo requestInfo) {
		this.requestInfo = requestInfo;
	}
}

/*
 * Contract that decides which tags can be parsed, hands out a TagParser per tag and request, and
 * supplies writers.
 */
package org.tortador.parser.ui;

import java.io.IOException;

import org.tortador.parser.RequestInfo;

public interface TagParserFactory {

	
	boolean isParsable(Tag tag);
	boolean isParseAttOnly(Tag tag);
	
	TagParser getTagParser(Tag tag,RequestInfo info);
	
	ResourceWriter wrap(short type,RequestInfo info)throws IOException;

	TagParser.Appender getDefaultAppender();
}

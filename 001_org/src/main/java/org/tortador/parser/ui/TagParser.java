/*
 * Contract for turning one Tag into output in a StringBuffer, with an Appender callback that
 * writes nested tags.
 */
package org.tortador.parser.ui;

import org.tortador.parser.RequestInfo;

/**
 * 描述: Tag解析器
 *
 */
public interface TagParser {

	String PAGE_NAME="page";
	String CTL_NAME="voCtl";

	public interface Appender{
		public void append(String tagName,Tag tag,StringBuffer sb);
	}

	ParsingResult parseTag(String key, Tag tag, StringBuffer sb,Appender appender);

	void setRequestInfo(RequestInfo info) ;

}

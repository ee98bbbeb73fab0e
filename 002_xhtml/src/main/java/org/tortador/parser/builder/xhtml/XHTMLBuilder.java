/*
 * A SimpleBuilder that resolves every tag through the XHTML parser factory; build only delegates
 * to the superclass.
 */
package org.tortador.parser.builder.xhtml;

import org.tortador.parser.RequestInfo;
import org.tortador.parser.ui.SimpleBuilder;
import org.tortador.parser.ui.Tag;

public class XHTMLBuilder extends SimpleBuilder {
	public XHTMLBuilder(){
		super.setTagParserFactory(XHTMLTagParserFactory.getInstance());
	}
	
	public  void build(Tag tag, RequestInfo requestInfo) {
		super.build(tag, requestInfo);
	}	
}

/*
 * Singleton that finds the TagParser for a tag by its namespace URI and tag name, using a parser
 * map read once from an XML classpath resource. It also picks the resource writer for an output
 * type and supplies the default appender, which attaches top-level controls to the page canvas.
 */
package org.tortador.parser.builder.xhtml;

import java.io.IOException;

import org.tortador.parser.Constants;
import org.tortador.parser.RequestInfo;
import org.tortador.parser.builder.xhtml.writer.XHTMLModelWriter;
import org.tortador.parser.builder.xhtml.writer.XHTMLPageJSWriter;
import org.tortador.parser.builder.xhtml.writer.XHTMLTemplateWriter;
import org.tortador.parser.ui.ParserMap;
import org.tortador.parser.ui.ResourceWriter;
import org.tortador.parser.ui.Tag;
import org.tortador.parser.ui.TagParser;
import org.tortador.parser.ui.TagParserFactory;

public class XHTMLTagParserFactory implements TagParserFactory {	
	private static final String PARSER_MAP_XML = "org/tortador/parser/builder/xhtml/xhtml_parser_map.xml"; 

	/**
	 * Created during class initialisation. Because map has no initialiser of its own, the map
	 * loaded by this constructor is not reset afterwards.
	 */
	private static final TagParserFactory tagParserFactory = new XHTMLTagParserFactory();
	private static ParserMap map;
	
	private XHTMLTagParserFactory(){ 
		if(map==null){
			// The resource is looked up through the context class loader of the thread that first
			// initialises this class.
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			map = new ParserMap(cl.getResourceAsStream(PARSER_MAP_XML));
		}
	}
	
	protected static TagParserFactory getInstance() {
		return tagParserFactory;
	}
	
	public boolean isParsable(Tag tag) {
		return map.isParsable(tag.getNamespaceURI(), tag.getTagName());
	}
	
	public boolean isParseAttOnly(Tag tag){
		return map.isAttOnly(tag.getNamespaceURI(), tag.getTagName());		
	}
	
	/**
	 * Returns null for tags absent from the map; callers such as addItem skip those tags. The
	 * request info is attached to the parser before it is returned, because the parser's output
	 * reads it.
	 */
	public TagParser getTagParser(Tag tag, RequestInfo info) {
		TagParser parser = map.getParser(tag.getNamespaceURI(), tag.getTagName());
		if (parser == null){
			return null;
		}

		parser.setRequestInfo(info);
		return parser;
	}

	/**
	 * An output type that is not one of the three handled constants yields null.
	 */
	public ResourceWriter wrap(short outputType, RequestInfo info) throws IOException {
		ResourceWriter writer = null;

		switch (outputType) {
			case Constants.APP_TEMPLATE_TYPE :
				writer = new XHTMLTemplateWriter(info);
				break;
			case Constants.APP_INSTANCE_TYPE :
				writer = new XHTMLModelWriter(info);
				break; 
			case Constants.APP_PAGEJS_TYPE :
				writer = new XHTMLPageJSWriter(info);
				break;
		}

		return writer;
	}

	/**
	 * Returns a new appender on each call; it emits poPage.canvas.appendControl(ctlName) for a
	 * control that has no parent control.
	 */
	public TagParser.Appender getDefaultAppender() {
		return new TagParser.Appender(){
			public void append(String ctlName, Tag tag, StringBuffer b) {
				b.append("poPage.canvas.appendControl(");
				b.append(ctlName);
				b.append(");\n");
			}
		};
	}
}

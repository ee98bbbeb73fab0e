package org.tortador.parser.deploy.template;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.tortador.parser.deploy.DeployException;
import org.tortador.util.Collector;
import org.tortador.util.TextUtil;
import org.tortador.util.XMLUtil;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * A page template read from an XML file: the template module file the client framework manifest
 * names for the target platform, or the file of the tortador.ui.template.path init parameter.
 *
 * <p>The file holds one element per section, each directly under the root element, in the order
 * the page is written. Put the text in CDATA so HTML needs no escaping:
 *
 * <pre>
 * &lt;?xml version="1.0" encoding="UTF-8"?&gt;
 * &lt;template&gt;
 * 	&lt;init&gt;&lt;![CDATA[&lt;!DOCTYPE html&gt;
 * &lt;html&gt;
 * &lt;head&gt;
 * &lt;meta http-equiv="Content-Type" content="text/html; charset=UTF-8"/&gt;]]&gt;&lt;/init&gt;
 * 	&lt;include&gt;&lt;![CDATA[&lt;script type="text/javascript" src="{contextpath}/js/common.js"&gt;&lt;/script&gt;]]&gt;&lt;/include&gt;
 * 	&lt;script&gt;&lt;![CDATA[&lt;script type="text/javascript"&gt;var tortaDorPage = "{page}";&lt;/script&gt;]]&gt;&lt;/script&gt;
 * 	&lt;closeHeader&gt;&lt;![CDATA[&lt;/head&gt;]]&gt;&lt;/closeHeader&gt;
 * 	&lt;body&gt;&lt;![CDATA[&lt;body&gt;]]&gt;&lt;/body&gt;
 * 	&lt;close&gt;&lt;![CDATA[&lt;/body&gt;
 * &lt;/html&gt;]]&gt;&lt;/close&gt;
 * &lt;/template&gt;
 * </pre>
 *
 * <ul>
 * <li>init: the page start, written before the framework's script tags;</li>
 * <li>include: the application's own script or css tags, written after the framework's; the
 * writer treats it as a URL, so each run of slashes becomes one slash;</li>
 * <li>script: written between the page's "before" and "after" script code;</li>
 * <li>closeHeader: the head's end;</li>
 * <li>body: the body's start, followed by the page's body code;</li>
 * <li>close: the page end.</li>
 * </ul>
 *
 * Each section's text is trimmed; a missing section writes nothing. {contextpath}, {pgmid} and
 * {dojogridpath} are filled in every section, {page} and {version} in every section but init;
 * other {..} text is kept as it is.
 */
public abstract class AbstractTemplate implements Template {

	/**
	 * Never null once built: getSection turns a missing section into "".
	 */
	private String init;
	private String include;
	private String script;
	private String closeHeader;
	private String body;
	private String close;

	/**
	 * A missing file is DeployException; parse failures come through the stream overload.
	 */
	public static Template getTemplate(String path) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			return getTemplate(in);
		} catch (FileNotFoundException e) {
			throw new DeployException(e);
		} finally {
			// Closed here after parsing, since the stream overload leaves it open.
			Collector.release(in);
		}
	}

	/**
	 * The same file format read from a stream (ZipPackage reads the template from the client
	 * framework zip). The stream is not closed here.
	 */
	public static Template getTemplate(InputStream in) {
		try {
			// Only the first matching element directly under the root counts; deeper or repeated
			// ones are ignored.
			Element root = XMLUtil.getDocument(in).getDocumentElement();
			// The fields are set directly on a new instance, so no setters are needed.
			AbstractTemplate template = new XMLTemplate();
			template.init = getSection(root, "init");
			template.include = getSection(root, "include");
			template.script = getSection(root, "script");
			template.closeHeader = getSection(root, "closeHeader");
			template.body = getSection(root, "body");
			template.close = getSection(root, "close");
			return template;
		} catch (ParserConfigurationException e) {
			throw new DeployException(e);
		} catch (SAXException e) {
			throw new DeployException(e);
		} catch (IOException e) {
			throw new DeployException(e);
		}
	}

	/**
	 * The text is trimmed, so blank lines at the ends of the CDATA vanish, and an empty section
	 * equals a missing one.
	 */
	private static String getSection(Element root, String name) {
		return TextUtil.fixNull(XMLUtil.getNodeValue(XMLUtil.getFirstChildNodeByName(root, name)), "");
	}

	public String getInit() {
		return init;
	}

	public String getInclude() {
		return include;
	}

	public String getScript() {
		return script;
	}

	public String getCloseHeader() {
		return closeHeader;
	}

	public String getBody() {
		return body;
	}

	public String getClose() {
		return close;
	}

	/**
	 * Adds nothing; it only gives getTemplate a concrete type to create.
	 */
	private static class XMLTemplate extends AbstractTemplate {
	}
}

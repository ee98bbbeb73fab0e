package org.tortador.parser.deploy;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;

import org.tortador.util.Collector;
import org.tortador.util.TextUtil;
import org.tortador.util.XMLUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Turns the client runtime (CRE) configuration, WEB-INF/client/tortaDor_CRE_Configuration.xml,
 * into the configuration script and style sheet that pages link from /tortaDor/custom/.
 *
 * <p>The XML file:
 *
 * <pre>
 * &lt;?xml version="1.0" encoding="UTF-8"?&gt;
 * &lt;configuration&gt;
 * 	&lt;property name="dateFormat" value="yyyy-MM-dd"/&gt;
 * 	&lt;style selector=".tortaDor-input"&gt;&lt;![CDATA[border: 1px solid #999;]]&gt;&lt;/style&gt;
 * &lt;/configuration&gt;
 * </pre>
 *
 * becomes the script (tortaDor_CRE_Configuration.js), serviceUrl first, then every property in
 * document order:
 *
 * <pre>
 * var tortaDor_CRE_Configuration = {
 * 	"serviceUrl" : "http://host/app/",
 * 	"dateFormat" : "yyyy-MM-dd"
 * };
 * </pre>
 *
 * and the style sheet (tortaDor_CRE_Configuration.css), one rule per style element:
 *
 * <pre>
 * .tortaDor-input {
 * 	border: 1px solid #999;
 * }
 * </pre>
 *
 * Both files are written as UTF-8. A missing XML file throws, and the caller then links
 * tortaDor.controls.xhtml.Global.js instead.
 */
public class CREConfDeployer {

	/** the parsed configuration, kept until destory */
	private static Document document = null;

	/**
	 * Reads xml, then writes js, then css; a parse failure writes neither, and the XML file is
	 * closed before anything is written.
	 */
	public static void deployCREConfigure(String serviceUrl, String xml, String js, String css) throws Exception {
		InputStream in = null;
		try {
			in = new FileInputStream(xml);
			// Stored in the static field, where writeScript and writeStyle read it afterwards.
			document = XMLUtil.getDocument(in);
		} finally {
			Collector.release(in);
		}
		writeScript(serviceUrl, js);
		writeStyle(css);
	}

	public static void destory() {
		// Drops the parsed document; the scripts need deployCREConfigure again before another
		// write.
		document = null;
	}

	private static void writeScript(String serviceUrl, String js) throws Exception {
		StringBuffer buf = new StringBuffer();
		buf.append("var tortaDor_CRE_Configuration = {\n");
		// A null or empty serviceUrl becomes "", so the key is always present and always first.
		buf.append("\t\"serviceUrl\" : \"").append(toScriptString(TextUtil.fixNull(serviceUrl, ""))).append("\"");
		// getElementsByTagName matches all descendants in document order, not only the root's
		// children.
		NodeList properties = document.getDocumentElement().getElementsByTagName("property");
		Element property = null;
		for (int i = 0; i < properties.getLength(); i++) {
			property = (Element)properties.item(i);
			// Each property brings its own leading comma, so no comma follows the last entry.
			buf.append(",\n\t\"").append(toScriptString(property.getAttribute("name")))
				.append("\" : \"").append(toScriptString(property.getAttribute("value"))).append("\"");
		}
		buf.append("\n};\n");
		write(buf.toString(), js);
	}

	private static void writeStyle(String css) throws Exception {
		StringBuffer buf = new StringBuffer();
		NodeList styles = document.getDocumentElement().getElementsByTagName("style");
		Element style = null;
		for (int i = 0; i < styles.getLength(); i++) {
			style = (Element)styles.item(i);
			// The selector is written as it stands; the body is trimmed, so an empty style element
			// gives "sel {\n\t\n}\n".
			buf.append(style.getAttribute("selector")).append(" {\n\t")
				.append(XMLUtil.getNodeValue(style)).append("\n}\n");
		}
		// With no style elements the css file is still written, empty.
		write(buf.toString(), css);
	}

	/** backslash and double quote escaped for a double-quoted script string */
	private static String toScriptString(String value) {
		// Backslashes first, so those added before quotes are not doubled; e.g. a\b"c becomes
		// a\\b\"c.
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	private static void write(String text, String path) throws Exception {
		OutputStreamWriter writer = null;
		try {
			// Replaces any file already at path.
			writer = new OutputStreamWriter(new FileOutputStream(path), "utf-8");
			writer.write(text);
			writer.flush();
		} finally {
			Collector.release(writer);
		}
	}
}

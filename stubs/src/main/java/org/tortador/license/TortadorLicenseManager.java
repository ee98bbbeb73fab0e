/*
 * STAND-IN for the product's licence manager, which cannot be had. The licence check ALWAYS
 * refuses: UIPlatform.isLicensed() and Protocols.isLicensed() are false, always; no key, setting,
 * date or start turns them on, and no setting for it is read. What is no licence (platform name,
 * builder class, model type, lib scope, page setting, JRE settings, protocol names) comes from the
 * configuration file given to init, WEB-INF/tortador-config.xml:
 *
 * <?xml version="1.0" encoding="UTF-8"?>
 * <tortador-config>
 *   <!-- name:         target platform; canvas type "tortaDor.form.CanvasType." + name and the
 *                      client framework's template / ui-platform module id (default XHTML)
 *        builder:      UIFileBuilder class loaded by name
 *                      (default org.tortador.parser.builder.xhtml.XHTMLBuilder)
 *        model-type:   one of UIPlatform.AVAILABLE_MODEL_TYPE: XHTML, XFORMS, JRE; matched
 *                      ignoring case (default XHTML)
 *        lib-scope:    page or global, the built page served when neither the request's
 *                      libScope parameter nor the page decides (default page)
 *        page-setting: true lets a page's meta libScope marker decide (default false) -->
 *   <ui-platform name="XHTML"
 *                builder="org.tortador.parser.builder.xhtml.XHTMLBuilder"
 *                model-type="XHTML"
 *                lib-scope="page"
 *                page-setting="true"/>
 *   <!-- protocol names, in order (default none) -->
 *   <protocols>
 *     <protocol name="HTTP"/>
 *   </protocols>
 *   <!-- JRE settings, written into the client-info script as
 *        this.jreConfig = {"version" : "1.6+", ...}; only when model-type is JRE.
 *        No jre element: no JRE settings (getJreConfig() is null). -->
 *   <jre>
 *     <param name="version" value="1.6+"/>
 *     <param name="codebase" value="/tortaDor/jre/"/>
 *   </jre>
 * </tortador-config>
 *
 * Every element and attribute is optional; a missing or empty one takes its default. A missing or
 * unreadable file, or an unknown model type or lib scope, is logged to the ServletContext and the
 * defaults are used, so the filter still starts.
 */
package org.tortador.license;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds the UI platform and the protocols read by init. Before init, and when the file cannot be
 * read, getUIPlatform and getProtocols give the defaults (never null), since every caller uses the
 * result directly.
 */
public class TortadorLicenseManager {

	private static final String LOG_PREFIX = "tortaDor licence stand-in: ";

	private static final String DEFAULT_PLATFORM = "XHTML";
	private static final String DEFAULT_BUILDER = "org.tortador.parser.builder.xhtml.XHTMLBuilder";
	private static final String DEFAULT_LIB_SCOPE = "page";

	private static volatile UIPlatform uiPlatform = createDefaultUIPlatform();
	private static volatile Protocols protocols = new Protocols(new String[0]);

	/**
	 * Reads the configuration file at configPath (the real path of WEB-INF/tortador-config.xml).
	 * Throws nothing: problems are logged to the context and the defaults are used.
	 */
	public static synchronized void init(ServletContext context, String configPath) {
		UIPlatform newPlatform = createDefaultUIPlatform();
		Protocols newProtocols = new Protocols(new String[0]);

		File configFile = (configPath == null) ? null : new File(configPath);
		if (configFile == null || !configFile.isFile()) {
			log(context, "no configuration file at " + configPath + "; using the defaults", null);
		} else {
			try {
				Element root = parse(configFile).getDocumentElement();
				newPlatform = readUIPlatform(context, root);
				newProtocols = readProtocols(root);
			} catch (Exception e) {
				log(context, "cannot read " + configPath + "; using the defaults", e);
				newPlatform = createDefaultUIPlatform();
				newProtocols = new Protocols(new String[0]);
			}
		}

		uiPlatform = newPlatform;
		protocols = newProtocols;

		log(context, "UI platform " + newPlatform.getTargetPlatform().getPlatformNm()
				+ " (model type " + newPlatform.getModelType() + ", lib scope " + newPlatform.getLibScope()
				+ ") and protocols are NOT licensed; page builds are refused", null);
	}

	public static UIPlatform getUIPlatform() {
		return uiPlatform;
	}

	public static Protocols getProtocols() {
		return protocols;
	}

	private static UIPlatform createDefaultUIPlatform() {
		return new UIPlatform(new Platform(DEFAULT_PLATFORM), DEFAULT_BUILDER,
				UIPlatform.AVAILABLE_MODEL_TYPE[0], null, false, DEFAULT_LIB_SCOPE);
	}

	private static Document parse(File file) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// external entities and external DTDs are not resolved
		setFeature(factory, "http://xml.org/sax/features/external-general-entities", false);
		setFeature(factory, "http://xml.org/sax/features/external-parameter-entities", false);
		setFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		return builder.parse(file);
	}

	private static void setFeature(DocumentBuilderFactory factory, String name, boolean value) {
		try {
			factory.setFeature(name, value);
		} catch (Exception e) {
			// a parser without the feature still reads the file
		}
	}

	private static UIPlatform readUIPlatform(ServletContext context, Element root) {
		Element ui = firstChild(root, "ui-platform");

		String platformNm = attribute(ui, "name", DEFAULT_PLATFORM);
		String builder = attribute(ui, "builder", DEFAULT_BUILDER);

		String modelType = attribute(ui, "model-type", UIPlatform.AVAILABLE_MODEL_TYPE[0]);
		String knownType = null;
		for (int i = 0; i < UIPlatform.AVAILABLE_MODEL_TYPE.length; i++) {
			if (UIPlatform.AVAILABLE_MODEL_TYPE[i].equalsIgnoreCase(modelType)) {
				knownType = UIPlatform.AVAILABLE_MODEL_TYPE[i];
			}
		}
		if (knownType == null) {
			log(context, "unknown model-type \"" + modelType + "\"; using "
					+ UIPlatform.AVAILABLE_MODEL_TYPE[0], null);
			knownType = UIPlatform.AVAILABLE_MODEL_TYPE[0];
		}

		String libScope = attribute(ui, "lib-scope", DEFAULT_LIB_SCOPE).toLowerCase();
		if (!"page".equals(libScope) && !"global".equals(libScope)) {
			log(context, "unknown lib-scope \"" + libScope + "\"; using " + DEFAULT_LIB_SCOPE, null);
			libScope = DEFAULT_LIB_SCOPE;
		}

		boolean pageSetting = "true".equalsIgnoreCase(attribute(ui, "page-setting", "false"));

		JREConfiguration jreConfig = null;
		Element jre = firstChild(root, "jre");
		if (jre != null) {
			Map params = new LinkedHashMap();
			List paramElements = children(jre, "param");
			for (int i = 0; i < paramElements.size(); i++) {
				Element param = (Element) paramElements.get(i);
				String name = attribute(param, "name", null);
				if (name != null) {
					params.put(name, param.getAttribute("value"));
				}
			}
			jreConfig = new JREConfiguration(params);
		}

		return new UIPlatform(new Platform(platformNm), builder, knownType, jreConfig, pageSetting, libScope);
	}

	private static Protocols readProtocols(Element root) {
		List names = new ArrayList();
		Element protocolsElement = firstChild(root, "protocols");
		if (protocolsElement != null) {
			List protocolElements = children(protocolsElement, "protocol");
			for (int i = 0; i < protocolElements.size(); i++) {
				String name = attribute((Element) protocolElements.get(i), "name", null);
				if (name != null) {
					names.add(name);
				}
			}
		}
		return new Protocols((String[]) names.toArray(new String[0]));
	}

	/** The trimmed attribute value, or dflt when the element or the value is missing or empty. */
	private static String attribute(Element element, String name, String dflt) {
		if (element == null) {
			return dflt;
		}
		String value = element.getAttribute(name).trim();
		return "".equals(value) ? dflt : value;
	}

	private static Element firstChild(Element parent, String name) {
		List list = children(parent, name);
		return list.isEmpty() ? null : (Element) list.get(0);
	}

	/** The direct child elements of that name, in document order. */
	private static List children(Element parent, String name) {
		List list = new ArrayList();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE && name.equals(node.getNodeName())) {
				list.add(node);
			}
		}
		return list;
	}

	private static void log(ServletContext context, String message, Throwable t) {
		String text = LOG_PREFIX + message;
		if (context == null) {
			System.err.println(text);
			if (t != null) {
				t.printStackTrace();
			}
		} else if (t == null) {
			context.log(text);
		} else {
			context.log(text, t);
		}
	}
}

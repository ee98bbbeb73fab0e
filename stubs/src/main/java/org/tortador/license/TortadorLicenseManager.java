/*
 * STAND-IN for the product's licence manager, which cannot be had. The licence check always
 * refuses: UIPlatform.isLicensed() and Protocols.isLicensed() are false, and nothing turns them
 * on. What is no licence comes from WEB-INF/tortador-config.xml; every part is optional:
 *
 * <tortador-config>
 *   <ui-platform name="XHTML" builder="org.tortador.parser.builder.xhtml.XHTMLBuilder"
 *                model-type="XHTML" lib-scope="page" page-setting="true"/>
 *   <protocols><protocol name="HTTP"/></protocols>
 *   <jre><param name="version" value="1.6+"/></jre>
 * </tortador-config>
 *
 * model-type is one of UIPlatform.AVAILABLE_MODEL_TYPE; lib-scope is page or global, the built
 * page served when neither the request nor the page's marker (page-setting="true") decides; the
 * jre parameters go into the client-info script when model-type is JRE.
 */
package org.tortador.license;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TortadorLicenseManager {

	private static UIPlatform uiPlatform = new UIPlatform(null, null);
	private static Protocols protocols = new Protocols(new String[0]);

	/**
	 * A missing or unreadable file is logged to the context and leaves the defaults.
	 */
	public static synchronized void init(ServletContext context, String configPath) {
		Element root = null;
		try {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(configPath)).getDocumentElement();
		} catch (Exception e) {
			context.log("tortador-config.xml not read (" + configPath + "): defaults used");
			uiPlatform = new UIPlatform(null, null);
			protocols = new Protocols(new String[0]);
			return;
		}
		Map jre = null;
		NodeList jreList = root.getElementsByTagName("jre");
		if (jreList.getLength() > 0) {
			jre = new LinkedHashMap();
			NodeList params = ((Element) jreList.item(0)).getElementsByTagName("param");
			for (int i = 0; i < params.getLength(); i++) {
				Element param = (Element) params.item(i);
				jre.put(param.getAttribute("name"), param.getAttribute("value"));
			}
		}
		NodeList ui = root.getElementsByTagName("ui-platform");
		uiPlatform = new UIPlatform(ui.getLength() > 0 ? (Element) ui.item(0) : null, jre == null ? null : new JREConfiguration(jre));

		List names = new ArrayList();
		NodeList list = root.getElementsByTagName("protocol");
		for (int i = 0; i < list.getLength(); i++) {
			names.add(((Element) list.item(i)).getAttribute("name"));
		}
		protocols = new Protocols((String[]) names.toArray(new String[0]));
	}

	public static UIPlatform getUIPlatform() {
		return uiPlatform;
	}

	public static Protocols getProtocols() {
		return protocols;
	}
}

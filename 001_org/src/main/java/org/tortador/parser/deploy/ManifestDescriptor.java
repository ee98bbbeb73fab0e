/*
 * Reads a deployment manifest XML into in-memory lists of file paths and answers lookups on them.
 * The static getManifestDescriptor builds an instance and runs parse, which visits every module
 * element in the document and, by its name attribute, hands it to one init method. Each of those
 * collects the path attributes of the module's file elements into a shared collection, except the
 * template branch, which records a single id-to-path pair. The getters then copy those collections
 * into arrays for callers such as SourceMerger.
 */
package org.tortador.parser.deploy;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.tortador.util.Collector;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * TortadorClient Deploy用の設定を管理する。
 */
public class ManifestDescriptor {

	/**
	 * These six values are matched against a module element's name attribute, not against element
	 * names; each one picks the collection that the module's file paths go to.
	 */
	private static final String EL_TEMPLATE = "template";
	private static final String EL_COMMON = "common";
	private static final String EL_UI_PLATFORM = "ui-platform";
	private static final String EL_PROTOCOL = "protocol";
	private static final String EL_RESOURCE = "resource";
	private static final String EL_GLOBAL = "global";

	private static final String EL_ID = "id";
	private static final String EL_FILE = "file";
	private static final String EL_PATH = "path";

	private static final String EL_MODULE = "module";
	private static final String EL_MODULE_NAME = "name";

	/**
	 * Paths from every common module, in document order with duplicates kept; images and globals
	 * below follow the same rule for resource and global modules.
	 */
	private List commonClass;
	/**
	 * Keyed by module id; each value is a List of paths, merged across modules that share an id.
	 */
	private Map protocols;
	private Map uiPlatforms;
	private List images;
	/**
	 * Maps each template id to one path; a later template module with the same id overwrites the
	 * earlier path.
	 */
	private Map template;
	private List globals;

	protected ManifestDescriptor() {
		this.commonClass = new ArrayList();
		this.protocols = new HashMap();
		this.uiPlatforms = new HashMap();
		this.images = new ArrayList();
		this.template = new HashMap();
		this.globals = new ArrayList();
	}

	private void initCommon(Element element) {
		// getElementsByTagName matches file elements at any depth below the module, not only
		// direct children.
		NodeList children = element.getElementsByTagName(EL_FILE);
		fillFilePath(children, commonClass);
	}

	private void initUiPlatform(Element element) {
		String id = element.getAttribute(EL_ID);
		List list = null;
		// Reuses the list of an earlier ui-platform module with the same id, so repeated ids add
		// to the paths rather than replace them.
		if (this.uiPlatforms.containsKey(id)) {
			list = (List)uiPlatforms.get(id);
		} else {
			list = new ArrayList();
			uiPlatforms.put(id, list);
		}
		NodeList children = element.getElementsByTagName(EL_FILE);
		fillFilePath(children, list);

	}

	private void initProtocol(Element element) {
		String id = element.getAttribute(EL_ID);
		// Uses the same merge-by-id rule as initUiPlatform, e.g. two protocol modules with id http
		// listing a.js and b.js give http -> [a.js, b.js].
		if (!this.protocols.containsKey(id)) {
			protocols.put(id, new ArrayList());
		}
		fillFilePath(element.getElementsByTagName(EL_FILE), (List)protocols.get(id));
	}

	private void initResource(Element element) {
		NodeList children = element.getElementsByTagName(EL_FILE);
		fillFilePath(children, images);
	}

	private void initGlobal(Element element) {
		NodeList children = element.getElementsByTagName(EL_FILE);
		fillFilePath(children, globals);
	}

	/**
	 * Appends the path attribute of each element node in order; entries whose path is empty or
	 * only whitespace are skipped, while a stored path keeps any surrounding spaces.
	 */
	private void fillFilePath(NodeList children, List list) {
		int nodeNum = children.getLength();
		Node node = null;
		Element elem = null;
		String path = null;
		for (int index = 0; index < nodeNum; index++) {
			node = children.item(index);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				elem = (Element)node;
				path = elem.getAttribute(EL_PATH);
				if (path == null || "".equals(path.trim())) {
					continue;
				}
				list.add(path);
			}
		}
	}

	/**
	 * Stores the id and path attributes directly, with no blank check, so a template module
	 * missing either attribute is still recorded.
	 */
	private void initTemplate(Element element) {
		String id = element.getAttribute(EL_ID);
		String path = element.getAttribute(EL_PATH);
		template.put(id, path);
	}

	/**
	 * Runs once per instance, before any getter. The stream is handed to Collector.release in
	 * finally even when parsing fails, and parser, SAX and I/O errors all surface as
	 * DeployException.
	 */
	private void parse(InputStream in) {
		commonClass.clear();
		protocols.clear();
		uiPlatforms.clear();
		globals.clear();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// external entities and external DTDs are not resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document doc =
				factory
					.newDocumentBuilder()
					.parse(in);

			String name = null;
			// Module elements are found anywhere in the document; one whose name matches none of
			// the six values is ignored.
			NodeList children = doc.getElementsByTagName(EL_MODULE);
			int nodeNum = children.getLength();
			Node node = null;
			Element elem = null;
			for (int index = 0; index < nodeNum; index++) {
				node = children.item(index);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					elem = (Element)node;
					name = elem.getAttribute(EL_MODULE_NAME);

					if (EL_COMMON.equals(name)) {
						initCommon(elem);
					} else if (EL_UI_PLATFORM.equals(name)) {
						initUiPlatform(elem);
					} else if (EL_PROTOCOL.equals(name)) {
						initProtocol(elem);
					}else if (EL_RESOURCE.equals(name)) {
						initResource(elem);
					} else if (EL_GLOBAL.equals(name)) {
						initGlobal(elem);
					} else if (EL_TEMPLATE.equals(name)) {
						initTemplate(elem);
					}
				}
			}
		} catch (ParserConfigurationException e) {
			throw new DeployException(e);
		} catch (SAXException e) {
			throw new DeployException(e);
		} catch (IOException e) {
			throw new DeployException(e);
		} finally {
			Collector.release(in);
		}
	}

	public static ManifestDescriptor getManifestDescriptor(InputStream in) {
		// Rejects a null stream before building, so parse never receives null.
		if (in == null) {
			throw new NullPointerException("InputStream is Null.");
		}
		ManifestDescriptor descriptor = new ManifestDescriptor();
		descriptor.parse(in);
		return descriptor;
	}

	/**
	 * Each array getter returns a fresh array, so changing it leaves the descriptor unaltered; an
	 * empty list yields an empty array, never null.
	 */
	public String[] getCommonClassNames() {
		return (String[])commonClass.toArray(new String[0]);
	}

	public String[] getGlobalClassNames() {
		return (String[])globals.toArray(new String[0]);
	}

	public String[] getProtocolClassNames(String name) {
		// An unknown protocol id gives null, while a known id with no usable paths gives an empty
		// array.
		if (!protocols.containsKey(name)) {
			return null;
		}
		List list = (List)protocols.get(name);
		return (String[])list.toArray(new String[0]);
	}

	/**
	 * Returns null for an unknown platform, not an empty array; callers must check for null.
	 */
	public String[] getUiPlatformClassNames(String name) {
		if (!uiPlatforms.containsKey(name)) {
			return null;
		}
		List list = (List)uiPlatforms.get(name);
		return (String[])list.toArray(new String[0]);
	}
	public String[] getImages() {
		return (String[])images.toArray(new String[0]);
	}

	public String getTemplate(String key) {
		// Returns null when no template module had this id.
		return (String)template.get(key);

	}

	/**
	 * Prints the parsed collections to standard output under banners; it changes no state.
	 */
	private void view() {
		System.out.println("###########################################");
		System.out.println("# CLIENT FRAMEWORK COMMON CLASSES         #");
		System.out.println("###########################################");
		System.out.println(commonClass);
		System.out.println("###########################################");
		System.out.println("# CLIENT FRAMEWORK PROTOCOL CLASSES       #");
		System.out.println("###########################################");
		System.out.println(protocols);
		System.out.println("###########################################");
		System.out.println("# CLIENT FRAMEWORK UI-PLATFORM CLASSES    #");
		System.out.println("###########################################");
		System.out.println(uiPlatforms);
		System.out.println("###########################################");
		System.out.println("# IMAGE FILE LIST                         #");
		System.out.println("###########################################");
		System.out.println(images);
		System.out.println("###########################################");
		System.out.println("# UI TEMPLATE XML LIST                    #");
		System.out.println("###########################################");
		System.out.println(template);

	}

}

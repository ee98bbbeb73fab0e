package org.tortador.util;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class XMLUtil {

	/**
	 * The first child element of that name, or null when there is none.
	 */
	public static Element getFirstChildNodeByName(Element parent, String name) {
		// Only direct children are searched, not deeper descendants.
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getNodeName())) {
				return (Element) n;
			}
		}
		return null;
	}

	/**
	 * The element's text, trimmed; null for a null element.
	 */
	public static String getNodeValue(Element element) {
		// getTextContent joins all descendant text, CDATA included.
		return element == null ? null : element.getTextContent().trim();
	}

	public static Document getDocument(InputStream in) throws ParserConfigurationException, SAXException, IOException {
		// A new factory on every call, with its defaults: not namespace-aware and not validating.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
	}
}

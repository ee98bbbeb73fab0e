/*
 * Loads XML namespace URIs and their prefixes once, from an XML resource on the context class
 * loader, and answers prefix lookups by URI. The single instance is built while the class
 * initializes. Its constructor parses every namespace element and stores its uri attribute as the
 * key and its prefix attribute as the value, so callers only read the map after that.
 */
package org.tortador.parser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Namespaces {
	/**
	 * This is a class path resource name, resolved through the current thread's context class
	 * loader, not a file system path.
	 */
	protected static final String CONFIG_FILE_PATH = "org/tortador/parser/tortador_namespaces.xml";
	protected static Namespaces namespaces = new Namespaces();
	
	/**
	 * Keyed by namespace URI with the prefix as value. If a URI is listed twice, the prefix of the
	 * later element in document order wins.
	 */
	protected Map namespacesMap;
	
	private static final String NAMESPACE_TAG = "namespace";
	private static final String PREFIX_TAG = "prefix";
	private static final String URI_TAG = "uri";
	
	public static final String DEFAULT_NS = "default";
	
	private Namespaces() {
		init();
	}
	
	private void init() {
		namespacesMap = new HashMap();
		InputStream io = null;
		Document doc = null;
		
		io = Thread.currentThread().getContextClassLoader().getResourceAsStream(CONFIG_FILE_PATH);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = null;
		// Each configuration, I/O or SAX failure is rethrown as the unchecked ParserException.
		// Because this runs in the static instance's constructor, Java surfaces it as an
		// ExceptionInInitializerError on first use of the class.
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.parse(io);
		} catch (ParserConfigurationException e) {
			throw new ParserException(e);
		} catch (IOException e) {
			throw new ParserException(e);
		} catch (SAXException e) {
			throw new ParserException(e);
		} finally {
			if(io != null) { try{ io.close();}catch(Exception e){} }
		}
		
		NodeList namespaceList = doc.getElementsByTagName(NAMESPACE_TAG);
		int size = namespaceList.getLength();
		for(int i = 0; i < size; i++) {
			Element namespaceElement = (Element)namespaceList.item(i);
			String prefix = namespaceElement.getAttribute(PREFIX_TAG);
			String uri = namespaceElement.getAttribute(URI_TAG);
			// DOM getAttribute returns "" for a missing attribute, so an element without uri is
			// stored under the key "".
			namespacesMap.put(uri, prefix);
		}
	}
	
	public static Namespaces getInstance() {
		return namespaces;
	}
	
	/**
	 * Copies the keys into a new set before wrapping it, so later changes to the map do not show
	 * through the returned set.
	 */
	public Set getURISet() {
		Set keys = namespacesMap.keySet();
		Set uriSet = new HashSet();
		
		for(Iterator i = keys.iterator(); i.hasNext();) {
			uriSet.add((String)i.next());
		}
		
		return Collections.unmodifiableSet(uriSet);
	}
	
	public Set getEntrySet() {
		return Collections.unmodifiableSet(namespacesMap.entrySet());
	}
	
	/**
	 * A URI mapped to the prefix "default" yields "" (no prefix), and an unknown URI yields null.
	 */
	public String getPrefix(String namespaceKey) {
		String prefix = (String)namespacesMap.get(namespaceKey);
		if( DEFAULT_NS.equals(prefix) ) {
			return "";
		} else {
			return prefix;
		}
	}
}

/*
 * Builds the multilingual.jsp page from a classpath template, using settings read from
 * multilingual_config.xml. The constructor parses the XML once into the instance fields: the
 * enable flag, the default locale, the locale map, the session name and the uppercased order list.
 * generateLanguageJsp then puts those fields in place of the template's placeholder tokens and
 * writes the result under the document root. The template is found through the class loader of a
 * class loaded by name, and that class is cached in a static field shared by all instances.
 */
package org.tortador.parser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.tortador.parser.multilingual.ConstOfMultilingual;
import org.tortador.parser.multilingual.MultilingualException;
import org.tortador.util.Collector;
import org.tortador.util.XMLUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 다국어 적용을 위한 multilingual.jsp 에  들어갈 내용을 생성한다.
 */
class LanguageJspBuilder {
	/**
	 * 다국어 적용여부
	 */
	private boolean useMultilingual = false;
	
	/**
	 * 기본 locale 값
	 */
	private String defaultLocale;
	
	/**
	 * locale, 사용 가능한 언어 목록
	 */
	private Map localeList = new HashMap();
	
	/**
	 * 다국어 정보를 담을 session의 세션명
	 */
	private String sessionName;
	
	/**
	 * 다국어 적용 우선순위
	 */
	private List orderList = new ArrayList();
	
	/**
	 * DomainMetadata 클래스 캐시 (템플릿 리소스 로딩용)
	 */
	static Class domainMetadataClass;
	
	/**
	 * 설정 Path를 이용하여 설정 파일을 파싱한다.
	 * 
	 * @param path xml설정 파일의 Path
	 */
	public LanguageJspBuilder(String path) {
		// The config file name is fixed and path is only its directory. Any exception thrown while
		// reading the file below is wrapped in MultilingualException, so construction either
		// completes or fails.
		File f = new File(path, "multilingual_config.xml");
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			
			Document doc = builder.parse(f);
			Element root = doc.getDocumentElement();
			
			//use 여부
			Element multilingualNode = XMLUtil.getFirstChildNodeByName(root, "use-multilingual");
			// Boolean.valueOf accepts only a case-insensitive "true". Any other text, or null,
			// leaves the feature disabled.
			this.useMultilingual = Boolean.valueOf(XMLUtil.getNodeValue(multilingualNode));
			
			//기본 locale
			Element localeListNode = XMLUtil.getFirstChildNodeByName(root, "locale-list");
			String defaultLocaleValue = localeListNode.getAttribute("defaultLocale");
			// DOM getAttribute returns an empty string for an absent attribute, so a missing or
			// blank defaultLocale falls back to the library default.
			if(defaultLocaleValue == null || defaultLocaleValue.trim().length() == 0) {
				defaultLocaleValue = ConstOfMultilingual.DEFAULT_LOCALE_VALUE;
			}
			this.defaultLocale = defaultLocaleValue;
			
			//사용가능한 언어 목록
			Element element = null;
			Node node = null;
			// getElementsByTagName searches all descendants, not just direct children. Only
			// <locale> entries whose use attribute is "true" are kept, keyed by name, and a
			// repeated name overwrites the earlier value. The text is a comma-separated list that
			// generateLanguageJsp splits later.
			NodeList nodeList = localeListNode.getElementsByTagName("locale");
			Element localeInfoNode = null;  //<locale>일 경우 node
			String localeName = null;		//locale의 name
			String localeText = null;		//locale이 담고 있는 실제 locale값 
			int totalLength = 0;
			for(int i = 0 ; i < nodeList.getLength(); i++) {
				node = nodeList.item(i);
				if(Node.ELEMENT_NODE == node.getNodeType()) {
					localeInfoNode = (Element)nodeList.item(i);
					if(Boolean.valueOf(localeInfoNode.getAttribute("use"))) {
						localeName = localeInfoNode.getAttribute("name");
						localeText = XMLUtil.getNodeValue(localeInfoNode);
						this.localeList.put(localeName, localeText);
					}
				}
			}
			
			//다국어 정보를 담고 있는 session 정보
			Element sessionNameNode = XMLUtil.getFirstChildNodeByName(root, "session-name");
			this.sessionName = XMLUtil.getNodeValue(sessionNameNode);
			
			//다국어 적용 순서 목록
			Element orderListNode = XMLUtil.getFirstChildNodeByName(root, "apply-order-list");
			Element orderItemNode = null;
			NodeList orderNodeList = orderListNode.getElementsByTagName("order");
			int orderTotalLength = 0;
			for(int i = 0 ; i < orderNodeList.getLength(); i++) {
				node = orderNodeList.item(i);
				if(Node.ELEMENT_NODE == node.getNodeType()) {
					orderItemNode = (Element)orderNodeList.item(i);
					if(Boolean.valueOf(orderItemNode.getAttribute("use"))) {
						// Order values are stored uppercased and in document order. For example,
						// <order use="true">session</order> becomes SESSION.
						this.orderList.add(XMLUtil.getNodeValue(orderItemNode).toUpperCase());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new MultilingualException(e);
		}
	}
	/**
	 * jsp 파일을 생성하고 Document Root 밑에 multilingual.jsp 파일을 생성한다.
	 */
	protected void generateLanguageJsp(Map propMap) {
		Class c = null;
		// Lazily resolves and caches the class whose loader serves the template. Loading failures
		// propagate unchecked from loadClass.
		if(domainMetadataClass == null){
			c = domainMetadataClass = loadClass("org.tortador.parser.deploy.DomainMetadata");
		}else{
			c = domainMetadataClass;
		}		
		InputStream is = c.getClassLoader().getResourceAsStream("org/tortador/parser/deploy/template/multilingual_template.jsp");
		
		// The template is read as UTF-8 in 64-char chunks until read returns -1. The output
		// encoding is applied only when writing.
		InputStreamReader reader = new InputStreamReader(is, Charset.forName("UTF-8"));
		StringBuffer strBuf = new StringBuffer();
		try{
			char[] buff = new char[64];
			int length = reader.read(buff);
			while(length > -1){
				strBuf.append(buff, 0, length);
				length = reader.read(buff);
			}
			reader.close();
			is.close();
		}catch(Exception e){}
		
		//USE_MULTI_LANG
		String jspContents = 
			strBuf.toString().replaceAll("[U][S][E][_][M][U][L][T][I][_][L][A][N][G]", 
			String.valueOf(useMultilingual));
		
		//DEFAULT_LOCALE
		jspContents = jspContents.replaceAll("[D][E][F][A][U][L][T][_][L][O][C][A][L][E]", this.defaultLocale);

		//SESSION_NAME
		jspContents = jspContents.replaceAll("[S][E][S][S][I][O][N][_][N][A][M][E]", this.sessionName);
		
		//LOCALE_LIST
		strBuf.setLength(0);
		
		// Each map entry becomes one Java statement line. For example, name "ko" with text "ko_KR,
		// ko" yields \t\t\tput("ko", Arrays.asList(new String[]{"ko_KR","ko"})); with each token
		// trimmed. Lines follow HashMap iteration order, not file order.
		Iterator it = this.localeList.keySet().iterator();
		String locale = null;
		String row = null;
		StringTokenizer token = null;
		while(it.hasNext()) {
			locale = it.next().toString();
			row = this.localeList.get(locale).toString();
			strBuf.append("\t\t\tput(\"");
			strBuf.append(locale);
			strBuf.append("\", Arrays.asList(new String[]{");
			token = new StringTokenizer(row, ",");
			while(token.hasMoreElements()) {
				strBuf.append("\"");
				strBuf.append(token.nextElement().toString().trim());
				strBuf.append("\",");
			}
			// Removes the trailing comma after the last element; a value with no tokens has none.
			if(strBuf.charAt(strBuf.length() - 1) == ',') {
				strBuf.delete(strBuf.length() - 1, strBuf.length());
			}
			strBuf.append("})");
			strBuf.append(");\n");
		}
		// Drops only the final newline, so the generated block ends where the placeholder did.
		// With no locales the placeholder is replaced by an empty string.
		if(strBuf.length() > 0) {
			strBuf.delete(strBuf.length() - 1, strBuf.length());
		}
		jspContents = jspContents.replaceAll("[L][O][C][A][L][E][_][L][I][S][T]", strBuf.toString());
		
		//ORDER_LIST
		strBuf.setLength(0);
		
		// Emits one add("...") line per enabled order entry, keeping the config order.
		for(int i = 0 ; i < this.orderList.size(); i++) {
			strBuf.append("\t\t\tadd(\"");
			strBuf.append(this.orderList.get(i));
			strBuf.append("\");\n");
			
		}
		if(strBuf.length() > 0) {
			strBuf.delete(strBuf.length() - 1, strBuf.length());
		}
		jspContents = jspContents.replaceAll("[O][R][D][E][R][_][L][I][S][T]", strBuf.toString());
		
		
		String docRootDir = propMap.get(ParserUtilConstant.DOC_ROOT_DIR).toString();
		String fullFileName = new StringBuffer().append(docRootDir).append("/multilingual.jsp").toString();
		fullFileName = PathUtil.getPath(fullFileName);
		File jspFile = new File(fullFileName);
		
		// An existing multilingual.jsp is left untouched, so config changes take effect only after
		// that file is removed.
		if(!jspFile.exists()) {
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(jspFile);
				// The bytes are encoded with the OUTPUT_ENCODING property taken from propMap.
				fos.write(jspContents.getBytes(propMap.get(ParserUtilConstant.OUTPUT_ENCODING).toString()));

				fos.close();
			} catch (IOException e) {
				// a partial file would never be written again
				Collector.release(fos);
				jspFile.delete();
				throw new ParserException(e);
			} finally {
				Collector.release(fos);
			}
		}
	}
	/**
	 * Resolves a class by name with Class.forName. A ClassNotFoundException becomes a
	 * NoClassDefFoundError with the original exception as its cause, and every throwable is passed
	 * through rethrow, so callers need no throws clause.
	 */
	static Class loadClass(String className){
		try{
			try{
				return Class.forName(className);
			}catch(ClassNotFoundException e){
				throw new NoClassDefFoundError().initCause(e);
			}
		}catch(Throwable t){
			throw rethrow(t);
		}
	}
	/**
	 * Throws t unchanged. Because T is inferred as an unchecked type, checked throwables escape
	 * without being declared. The method never returns; the RuntimeException return type only lets
	 * callers write throw rethrow(t).
	 */
	@SuppressWarnings("unchecked")
	private static<T extends Throwable> RuntimeException rethrow(Throwable t) throws T{
		throw (T)t;
	}
}

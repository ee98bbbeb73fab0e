/*
 * Copies the example pages into a temporary document root, starts a local HTTP server that serves
 * that root under /ctx/, and sets up the licence manager, template, framework info and
 * LanguageManager once. It then builds layout, remote and main before any test runs. Most tests
 * only read the generated files (the pageUI.js scripts, the .page.html and .global.html head
 * files, and the .xml models) and check fragments with assertCreated and assertInOrder. A few
 * write an extra .xrf page and build it themselves. All state is static, so every test shares one
 * build and its files.
 */
package org.tortador.parser.builder.xhtml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.servlet.ServletContext;
import javax.xml.parsers.SAXParserFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.tortador.license.TortadorLicenseManager;
import org.tortador.parser.ClientFrameworkInfo;
import org.tortador.parser.Constants;
import org.tortador.parser.ParserException;
import org.tortador.parser.RequestInfo;
import org.tortador.parser.deploy.Deployer;
import org.tortador.parser.deploy.template.AbstractTemplate;
import org.tortador.parser.multilingual.LanguageManager;
import org.tortador.parser.ui.SAXParseHandler;
import org.tortador.parser.ui.Tag;
import org.tortador.parser.ui.UIFileBuilder;
import org.tortador.reflect.ProcessorLoader;

import com.sun.net.httpserver.HttpServer;

/**
 * Builds copies of the example pages (example/src/main/webapp/pages) the way ParserManager.parse
 * does after its licence check, and reads the built files. The URL import of main.xrf is pointed
 * at a local HTTP server that serves the same folder under /ctx/.
 */
public class XHTMLBuilderTest {

	/**
	 * This URL appears in the copied main.xrf and is replaced with the local server's URL before
	 * main is built.
	 */
	private static final String EXAMPLE_URL = "http://127.0.0.1:8080/tortador/";

	private static File doc;
	private static HttpServer server;
	private static String serverUrl;
	/**
	 * Synchronized because the server's handler records paths on a server thread while the test
	 * thread reads the list.
	 */
	private static List<String> served = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Proxy whose only answer is getRealPath, resolved against the document root.
	 */
	private static ServletContext ctx;

	@BeforeClass
	public static void buildExamplePages() throws Exception {
		doc = Files.createTempDirectory("xhtml-doc").toFile();
		File pages = new File(doc, "pages");
		pages.mkdirs();
		// The relative path assumes the working directory is the module folder, with the example
		// module beside it.
		for (File f : new File("../example/src/main/webapp/pages").listFiles()) {
			Files.copy(f.toPath(), new File(pages, f.getName()).toPath());
		}

		// Port 0 lets the system pick a free port, and backlog 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/ctx/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			served.add(path);
			// The path below /ctx/ maps onto the document root; for example, /ctx/pages/remote.xrf
			// maps to pages/remote.xrf.
			File f = new File(doc, path.substring("/ctx/".length()));
			byte[] body = f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
			// A missing file gets 404. A missing or empty file is sent with length -1, which
			// HttpServer takes to mean no body.
			exchange.sendResponseHeaders(f.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		// The real port is known only after binding, so the URL is built here.
		serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/ctx/";
		// From here on, main.xrf's URL import fetches from this server.
		replace(new File(pages, "main.xrf"), EXAMPLE_URL, serverUrl);

		ctx = (ServletContext) Proxy.newProxyInstance(XHTMLBuilderTest.class.getClassLoader(),
				new Class[] { ServletContext.class }, (proxy, method, args) ->
				"getRealPath".equals(method.getName()) ? new File(doc, (String) args[0]).getPath() : null);

		Method setEncoding = Constants.class.getDeclaredMethod("setSourceFileEncoding", String.class);
		setEncoding.setAccessible(true);
		setEncoding.invoke(null, "UTF-8");
		// The licence manager is set up before any build, with config read from test resources
		// beside this class.
		TortadorLicenseManager.init(ctx, resource("tortador-config.xml").getPath());
		Deployer.template = AbstractTemplate.getTemplate(resource("template.xml").getPath());
		ClientFrameworkInfo.init(doc.getPath(), doc.getPath(), "/", "/ctx/", "/ctx/", "Source",
				doc.getPath(), "/", false, null, false, false);
		// LanguageManager takes the folder holding multilingual_config.xml, not the file itself.
		LanguageManager.init(resource("multilingual_config.xml").getParent(),
				new File(doc, "tortaDor/resource/multilingual").getPath());

		// layout and remote are built first, so their outputs exist as local pages and as files
		// the server can serve.
		build("pages/layout");
		build("pages/remote");
		// Clearing here leaves served holding only the requests made while building main, which
		// importInlinesAPageByUrl compares exactly.
		served.clear();
		build("pages/main");
	}

	@AfterClass
	public static void stopServerAndClean() throws Exception {
		// Stops at once, without waiting for open exchanges.
		server.stop(0);
		try (java.util.stream.Stream<java.nio.file.Path> paths = Files.walk(doc.toPath())) {
			// In reverse order a child path sorts before its parent, so files are deleted before
			// the folders that hold them.
			paths.sorted(Collections.reverseOrder()).forEach(p -> p.toFile().delete());
		}
	}

	private static File resource(String name) throws Exception {
		// getResource is relative to this class's package, and toURI turns the URL into a usable
		// file path.
		return new File(XHTMLBuilderTest.class.getResource(name).toURI());
	}

	private static void replace(File f, String from, String to) throws Exception {
		// Replaces every occurrence and writes back as UTF-8.
		Files.write(f.toPath(), read(f).replace(from, to).getBytes(StandardCharsets.UTF_8));
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	private static String read(String name) throws Exception {
		return read(new File(doc, name));
	}

	private static void build(String pgmId) throws Exception {
		build(pgmId, "/ctx");
	}

	/** The same steps as ParserManager.parse, with the builder class of the XHTML platform. */
	private static void build(String pgmId, String contextPath) throws Exception {
		RequestInfo reqInfo = new RequestInfo(pgmId);
		// A null language list means single-language outputs with no locale suffix.
		reqInfo.setLanguage(null);
		reqInfo.setParentPath(doc.getPath());
		reqInfo.setContextPath(contextPath);
		// The request URL points at the local server, so relative imports resolve against it.
		reqInfo.setRequestUrl(serverUrl + pgmId + ".xrf");
		reqInfo.setServletContext(ctx);
		UIFileBuilder builder = (UIFileBuilder) ProcessorLoader.getInstance("org.tortador.parser.builder.xhtml.XHTMLBuilder");
		SAXParserFactory.newInstance().newSAXParser().parse(new File(reqInfo.getRealSourcePath()),
				new SAXParseHandler(builder, reqInfo));
	}

	/** Each snippet in order, each after the one before it. */
	private static void assertInOrder(String text, String... snippets) {
		// Each search starts after the end of the previous match. With "a", "b", "a", the second
		// "a" must therefore occur after "b".
		int at = 0;
		for (String s : snippets) {
			int found = text.indexOf(s, at);
			// The message gives the search start and the missing snippet.
			assertTrue("missing after " + at + ": " + s, found > -1);
			at = found + s.length();
		}
	}

	/**
	 * Arguments come in type-then-id pairs, so an odd count runs past the array's end.
	 */
	private static void assertCreated(String js, String... typeAndIds) {
		for (int i = 0; i < typeAndIds.length; i += 2) {
			// Only the start of the createControl call is matched, so coordinates are not checked
			// here.
			assertTrue(typeAndIds[i + 1], js.contains("poPage.createControl(\"" + typeAndIds[i] + "\", \"" + typeAndIds[i + 1] + "\""));
		}
	}

	// ---- page build: every tag of the parser map gives output ----

	@Test
	public void everyControlTagIsCreatedInThePageScript() throws Exception {
		assertCreated(read("pages/mainUI.js"), "button", "btnSave", "label", "lblName", "input", "inName",
				"dateinput", "inBirth", "secret", "inPwd", "input", "ibCity", "secret", "scPin", "dateinput", "diDay",
				"editmask", "emAmount", "output", "outMonth", "textarea", "taNote", "htmleditor", "heMemo",
				"check", "chkOpt", "radio", "rdoKind", "combo", "cbCity", "listbox", "lbCode", "calendar", "calDay",
				"progress", "pgLoad", "fileselector", "fsFile", "time", "tmTick", "object", "objPlayer",
				"subpage", "spLayout", "htmlsnippet", "hsNote", "contextmenu", "cmMain", "treeview", "tvMenu",
				"image", "imgLogo", "line", "lnTop", "rectangle", "rcBox", "roundrect", "rrBox", "ellipse", "elDot");
		assertCreated(read("pages/layoutUI.js"), "group", "grpTop", "label", "grpLbl", "tab", "tabMain",
				"button", "tabBtn", "slidetab", "stSide", "label", "slideLbl", "mdigroup", "mdiWin", "button", "mdiBtn",
				"tablelayout", "tlOuter", "tablelayout", "tlInner", "input", "tlIn", "freeform", "ffRow",
				"grid", "grdRows", "label", "rhTitle", "gridex", "gxRows");
		// An import is not made through createControl: it is a tortaDor.form.Import built from
		// coordinates written without spaces and the canvas.
		assertTrue(read("pages/mainUI.js").contains("voCtl = new tortaDor.form.Import(\"impSub\", 10,450,400,100,poPage.canvas);"));
	}

	@Test
	public void controlChildrenAreBuilt() throws Exception {
		String js = read("pages/mainUI.js");
		// Items written before the nodeset binding are added with addItemFront, and items after it
		// with addItemBack.
		assertInOrder(js, "var vcItem = voCtl.addItemFront(\"A\", \"a\");\nvcItem.selected = true;\n",
				"voCtl.data.setNodesetRef(\"inst1\", \"/root/codes/code\");\nvoCtl.labelTagName = \"label\";\nvoCtl.valueTagName = \"value\";\n",
				"var vcItem = voCtl.addItemBack(\"B\", \"b\");\n");
		assertInOrder(js, "voCtl.listarea.size = 5;", "voCtl.addItemFront(\"Seoul\", \"SEL\");");
		assertInOrder(js, "voCtl.browseBtn.value = \"Browse\";", "voCtl.browseBtn.value = \"Browse...\";");
		assertTrue(js.contains("voCtl.setParam(\"autoplay\", \"false\");"));
		// Menu item variables are numbered by depth. The top item is voTmpItem_0 and its child
		// voTmpItem_1 is added to it; the next menu set starts again at _0. A root-relative image
		// path gets /ctx in front.
		assertInOrder(js, "var voTmpItem_0 = voCtl.createMenuItem(\"Open\", \"open\", \"/ctx/images/open.png\", \"Ctrl+O\");",
				"voCtl.addChild(voTmpItem_0);", "var voTmpItem_1 = voCtl.createMenuItem(\"Recent\", \"recent\", null, null);",
				"voTmpItem_0.addChild(voTmpItem_1);", "var voTmpItem_0 = voCtl.createMenuItemSet(");
		// Tree node variables append a digit per level: voNode0, then voNode00 for its child.
		assertInOrder(js, "voNode0 = voCtl.createTreeNode(\"Root\");", "voNode00 = voCtl.createTreeNode(\"Child\");",
				"voNodeSet1 = voCtl.createTreeNodeset();");
		assertTrue(js.contains("voCtl.src = \"/ctx/pages/main_snippet_hsNote.html\";"));
		// A snippet's content goes to its own HTML file named after the page and the control id,
		// and the control's src points at it.
		assertEquals("<p>Snippet</p>", read("pages/main_snippet_hsNote.html"));
		assertTrue(js.contains("poPage.openPage(\"spLayout\", '', tortaDor.form.PageType.FRAME, '');"));

		String layout = read("pages/layoutUI.js");
		// The inner control is created after the tab page has been looked up, and is then added to
		// that page.
		assertInOrder(layout, "voCtl_tabBtnIns = voCtl.tabHeader.controls.get(voCtl.addTab(\"First\", \"tb1\", \"tp1\"));",
				"voCtl_tabCtl = voCtl.getPageById(\"tp1\");", "voCtl_innerCtl = poPage.createControl(\"button\", \"tabBtn\"",
				"voCtl_tabCtl.addChild(voCtl_innerCtl);", "voCtl.addTab(\"Second\", \"tb2\", \"tp2\")",
				"voCtl.selectById(\"tp1\");", "voCtl.tabpages.backgroundColor = \"#eeeeee\";");
		assertInOrder(layout, "voCtl.addTab(\"Slide one\",\"sb1\",\"sp1\")", "voCtl_slidePage = voCtl.getPageById(\"sp1\");",
				"voCtl_slidePage.addChild(voCtl_slideInnerCtl);");
		assertInOrder(layout, "voCtl.title = \"Window one\";", "voCtl.addMdiPage(\"Window one\", \"mp1\", true)",
				"voCtl_mdiCtl.minimize = true;", "voCtl_mdiCtl.addChild(voCtl_innerCtl);");
		// The title child of an mdipage becomes addMdiPage's argument and is not copied into the
		// script as a tag.
		assertFalse(layout.contains("<title"));
		// The grid's parts are written in a fixed order: header columns, grouping, body columns
		// with their items, then the print object with its report sections.
		assertInOrder(layout, "var voCtl_header = voCtl.createHeader();", "createHeadColumn(\"hName\", \"Text\", null, null);",
				"voCtl_header_cols_colsRow_headCol.value = \"Name\";", "voCtl.group(\"kind\", \"name\");",
				"createBodyColumn(\"bKind\", \"kind\", \"Select\", null, \"kind\");", "voCtl_body_cols_colsRow_bodyCol.itemgroup.addItemFront(\"Y\", \"y\");",
				"var voCtlPrtCtl = new tortaDor.controls.xhtml.Print(voCtl);", "voCtlPrtCtl.reportHeader = new tortaDor.controls.xhtml.ReportHeader(voCtlPrtCtl);",
				"var voCtlPrtCtl_reportHeader_InnerCtl = null;", "poPage.createControl(\"label\", \"rhTitle\"",
				"voCtlPrtCtl.reportHeader.addItem(voCtlPrtCtl_reportHeader_InnerCtl);",
				"voCtlPrtCtl.pageFooter.backgroundImage = \"/ctx/images/foot.png\";");
		assertInOrder(layout, "voCtl.cfg.adding = true;", "voCtl.cfg.pageLength = 20;", "createFunctionColumn(\"gfSum\", null, null);",
				"voCtl_body_cols_colsRow_bodyCol.groupFormat = \"|0|$| won\";", "createFootColumn(\"ftName\", \"name\", \"Text\", null, null);",
				"voCtl.addFooter(voCtl_footer);", "voCtl.panel.select = true;");
		assertInOrder(layout, "voCtl.datasetId = \"dsRows\";");
		assertInOrder(layout, "var voCtl_InnerCtl = null;", "voCtl_InnerCtl = poPage.createControl(\"input\", \"ffName\"",
				"voCtl.addChild(voCtl_InnerCtl);");
	}

	@Test
	public void headTagsGoToThePageFilesAndTheModelToPageXml() throws Exception {
		String page = read("pages/main.page.html");
		// The global variant links the global library instead of tortador.js.
		String global = read("pages/main.global.html");
		assertInOrder(page, "<html><head><!-- init pages/main -->", "<title> Main page </title>",
				"<meta", "name=\"libScope\"", "<style type=\"text/css\">.btn { color: #336699; }</style>",
				"src=\"/ctx/js/common.js\"", "/ctx/tortador.js", "/ctx/tortador.client.info.xrf", "<script src=\"/ctx/js/app.js\"></script>",
				"href=\"/ctx/css/main.css\"", "href=\"/ctx/css/sub.css\"", "/ctx/pages/main.js\" charset=\"UTF-8\"", "/ctx/pages/main.ui",
				"<script>page(\"main\", \"1.0\");</script>", "</head>", "<body>", "<div id=\"custom\">Custom code</div>", "</body></html>");
		assertTrue(global.contains("/ctx/tortaDor/global/globalLib.js") && !global.contains("/ctx/tortador.js"));
		assertTrue(new File(doc, "pages/main.meta.lib.page.html").isFile());
		assertTrue(new File(doc, "pages/layout.meta.lib.global.html").isFile());

		String xml = read("pages/main.xml");
		// The model file holds only the xf:model element, and the xforms namespace is declared on
		// it.
		assertTrue(xml, xml.startsWith("<xf:model ") && xml.endsWith("</xf:model>"));
		assertInOrder(xml, "xmlns:xf=\"http://www.w3.org/2002/xforms\"", "<xf:instance id=\"inst1\">", "<root>", "<name>Kim</name>",
				"<value>2</value>", "</root>", "</xf:instance>");
		assertTrue(read("pages/layout.xml").contains("<xf:instance id=\"rows\">"));
	}

	/** under the root context: links in page order, a charset-less content type, escaped model text */
	@Test
	public void headTagsOfAPageInTheRootContext() throws Exception {
		// A root-context page with relative stylesheet links, a root-relative script, and
		// entity-escaped text and attribute values in the model.
		Files.write(new File(doc, "pages/root.xrf").toPath(), ("<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:xf=\"http://www.w3.org/2002/xforms\"><head>"
				+ "<meta http-equiv=\"content-type\" content=\"application/xhtml+xml\"/>"
				+ "<link rel=\"stylesheet\" href=\"theme.css\"/><link rel=\"stylesheet\" href=\"base.css\"/>"
				+ "<script type=\"text/javascript\" src=\"/js/root.js\"></script>"
				+ "<xf:model id=\"m\"><xf:instance id=\"i\"><root><note by=\"Tom &quot;T&quot;\">Tom &amp; Jerry</note></root></xf:instance></xf:model>"
				+ "</head><body/></html>").getBytes(StandardCharsets.UTF_8));
		// Under the context "/" a root-relative path such as /js/root.js is written unchanged.
		build("pages/root", "/");
		String page = read("pages/root.page.html");
		assertInOrder(page, "src=\"/js/root.js\"", "<script src=\"/js/app.js\"></script><script src=\"http://cdn.example/lib.js\"></script>",
				"href=\"theme.css\"", "href=\"base.css\"", "/pages/root.js\" charset=\"UTF-8\"");
		// Parsing the model file checks that &amp; and &quot; survive as valid escapes in both
		// text and attribute.
		org.w3c.dom.Element note = (org.w3c.dom.Element) javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(doc, "pages/root.xml")).getElementsByTagName("note").item(0);
		assertEquals("Tom & Jerry", note.getTextContent());
		assertEquals("Tom \"T\"", note.getAttribute("by"));

		// the tree the handler builds: a child links its parent, which lists it
		Tag[] parents = { new Tag(), new Tag() };
		for (Tag parent : parents) {
			Tag child = new Tag();
			child.setParentTag(parent);
			parent.addChildTag(child);
		}
		// hashCode has to return even though parent and child refer to each other.
		assertEquals(parents[0].hashCode(), parents[0].hashCode());
		// the children of two trees of one shape differ by their parents
		assertFalse(parents[0].equals(parents[1]));
	}

	// ---- the rules the parsers share ----

	@Test
	public void stringValuesAreQuotedAndEscaped() throws Exception {
		String js = read("pages/mainUI.js");
		assertTrue(js.contains("voCtl.className = \"btn\";\n"));
		assertTrue(js.contains("voCtl.tooltip = \"Save it\";\n"));
		// The expected JavaScript literal is "Line one\nLine \"two\"": a line break becomes \n and
		// quotes get backslashes.
		assertTrue(js.contains("voCtl.value = \"Line one\\nLine \\\"two\\\"\";\n"));
		// convertToCreFormat turns a numeric mask such as #,##0.00 into ^\d?,?\d?\d?\d\.\d\d$
		// (with # as \d?, "," as ,?, 0 as \d and "." escaped). Writing it as a string literal then
		// doubles each backslash.
		assertTrue(js.contains("voCtl.regFormat = \"^\\\\d?,?\\\\d?\\\\d?\\\\d\\\\.\\\\d\\\\d$\";\n"));
	}

	@Test
	public void numberValuesAreUnquotedWithoutUnits() throws Exception {
		String js = read("pages/mainUI.js");
		// "px" units are dropped, and a control without geometry attributes gets null for all four
		// numbers.
		assertTrue(js.contains("voCtl = poPage.createControl(\"button\", \"btnSave\", 10, 10, 80, 24);\n"));
		assertTrue(js.contains("voCtl = poPage.createControl(\"time\", \"tmTick\", null, null, null, null);\n"));
		// Numeric properties are written unquoted.
		assertTrue(js.contains("voCtl.tabIndex = 1;\n"));
		assertTrue(js.contains("voCtl.fontSize = 12;\n"));
		assertTrue(js.contains("voCtl.maxLength = 20;\n"));
	}

	@Test
	public void booleanValuesAreTrueOrFalse() throws Exception {
		String js = read("pages/mainUI.js");
		// Only "true", in any case, gives true; any other value that is present gives false.
		assertTrue(js.contains("voCtl.disabled = false;\n"));
		assertTrue(js.contains("voCtl.wordWrap = true;\n"));
		assertTrue(js.contains("voCtl.nullable = false;\n"));
		assertTrue(js.contains("voCtl.readOnly = true;\n"));
	}

	@Test
	public void rootRelativePathsGetTheContextPath() throws Exception {
		String js = read("pages/mainUI.js");
		// The canvas gets the same context-path rule as the controls.
		assertTrue(js.contains("poPage.canvas.backgroundImage = \"/ctx/images/bg.png\";\n"));
		assertTrue(js.contains("voCtl.backgroundImage = \"/ctx/images/btn.png\";\n"));
		assertTrue(js.contains("voCtl.imageFocused = \"/ctx/images/btn_f.png\";\n"));
		assertTrue(js.contains("voCtl.src = \"/ctx/images/logo.png\";\n"));
		// A path that does not start with "/" is written unchanged.
		assertTrue(js.contains("voCtl.altSrc = \"logo_alt.png\";\n"));
		assertTrue(js.contains("voCtl.src = \"/ctx/pages/layout.xrf\";\n"));
	}

	@Test
	public void listenersBecomeHandlers() throws Exception {
		String js = read("pages/mainUI.js");
		// A listener without hasReturn calls its handler with no return, and no onload handler
		// appears in the script.
		assertTrue(js.contains("poPage.canvas.onclick = function(e) { poPage.onCanvasClick(e); };\n"));
		assertFalse(js.contains("onload = function"));
		// With hasReturn the handler's result is returned. Events are set before the control is
		// appended to the canvas.
		assertInOrder(js, "\"btnSave\"", "voCtl.onclick = function(e) { return poPage.onSave(e); };\n",
				"poPage.canvas.appendControl(voCtl);\n");
		// The timer's interval and stopCount are written as quoted strings, not numbers.
		assertInOrder(js, "\"tmTick\"", "voCtl.interval = \"1000\";\nvoCtl.stopCount = \"3\";\nvoCtl.ontimer = function(e) { poPage.onTick(e); };\n"
				+ "voCtl = poPage.createControl(\"object\"");
		assertTrue(read("pages/layoutUI.js").contains("voCtl.onclick = function(e) { poPage.onGroupClick(e); };\n"));
	}

	@Test
	public void textChildBecomesTheValue() throws Exception {
		String js = read("pages/mainUI.js");
		// The first "text" child becomes the value when there is no langKey.
		assertInOrder(js, "\"btnSave\"", "voCtl.value = \"Save\";\n");
		assertInOrder(js, "\"lblName\"", "voCtl.value = \"Name\";\n");
		assertInOrder(js, "\"outMonth\"", "voCtl.value = \"2024/01\";\n");
		assertInOrder(js, "\"inName\"", "voCtl.value = \"Kim\";\n");
	}

	@Test
	public void nodesetAndInstanceBinding() throws Exception {
		String js = read("pages/mainUI.js");
		assertInOrder(js, "\"inName\"", "voCtl.data.setRef(\"inst1\", \"/root/user/name\");\n");
		assertInOrder(js, "\"lbCode\"", "voCtl.data.setNodesetRef(\"inst1\", \"/root/codes/code\");\n");
		String layout = read("pages/layoutUI.js");
		assertInOrder(layout, "\"ffRow\"", "voCtl.data.setNodesetRef(\"rows\", \"/root/row\");\n", "voCtl_InnerCtl.data.setRef(null, \"name\");\n");
		assertInOrder(layout, "\"grdRows\"", "voCtl.data.setNodesetRef(\"rows\", \"/root/row\");\n");
		assertInOrder(layout, "\"gxRows\"", "voCtl.data.setNodesetRef(\"rows\", \"/root/row\");\n");
		// setRef is written only when the tag has a ref, so no binding with both arguments null is
		// written.
		assertFalse(js.contains("setRef(null, null)"));
	}

	@Test
	public void nestedTableLayoutsKeepTheirCell() throws Exception {
		// Each nesting level appends _InnerCtl to the variable name. After the inner layout is
		// added, the outer one moves on to its next row.
		assertInOrder(read("pages/layoutUI.js"),
				"voCtl = poPage.createControl(\"tablelayout\", \"tlOuter\", 10, 240, 300, 120);\n",
				"var voRowInfo_tlOuter = voCtl.getRowInfo(0);\n", "voRowInfo_tlOuter.rowSpan = 1;\n",
				"var voCellInfo_tlOuter = voRowInfo_tlOuter.getCellInfo(0);\n",
				"voCellInfo_tlOuter = voRowInfo_tlOuter.getCellInfo(1);\nvoCellInfo_tlOuter.fill = true;\n",
				"voCtl_InnerCtl = poPage.createControl(\"tablelayout\", \"tlInner\", null, null, null, null);\n"
				+ "voCtl_InnerCtl.rowNum = 0;\nvoCtl_InnerCtl.colNum = 1;\n",
				"var voRowInfo_tlInner = voCtl_InnerCtl.getRowInfo(0);\n",
				"var voCtl_InnerCtl_InnerCtl = null;\nvoCtl_InnerCtl_InnerCtl = poPage.createControl(\"button\", \"tlBtn\"",
				"voCtl_InnerCtl.addChild(voCtl_InnerCtl_InnerCtl);\n", "voCtl.addChild(voCtl_InnerCtl);\n",
				"voRowInfo_tlOuter = voCtl.getRowInfo(1);\n", "poPage.canvas.appendControl(voCtl);\n");
	}

	/** optional or extra children, and the attributes each property is read from */
	@Test
	public void containersWithOddChildrenAndTheirProperties() throws Exception {
		// Odd cases in one page: a tab button whose page is missing, an mdipage without id whose
		// title is in no namespace, a grid print with only a report footer, a gridex with a
		// root-relative file name, and an object parameter with quotes.
		Files.write(new File(doc, "pages/odd.xrf").toPath(), ("<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>Odd</title></head><body>"
				+ "<tab id=\"tabX\" left=\"0\" top=\"0\" width=\"100\" height=\"100\"><tabheader><tabbuttons>"
				+ "<tabbutton id=\"b1\" pageId=\"p1\"><text>One</text></tabbutton><tabbutton id=\"b2\" pageId=\"p2\"><text>Two</text></tabbutton>"
				+ "</tabbuttons></tabheader><tabpages><tabpage id=\"p1\"/></tabpages></tab>"
				+ "<mdigroup id=\"mdiX\" left=\"0\" top=\"0\" width=\"100\" height=\"100\"><mdipages><mdipage><title xmlns=\"\">No id</title>"
				+ "<button id=\"mdiIn\" left=\"0\" top=\"0\" width=\"10\" height=\"10\"/></mdipage></mdipages></mdigroup>"
				+ "<grid id=\"grdX\" left=\"0\" top=\"0\" width=\"100\" height=\"100\"><print><reportfooter height=\"20\">"
				+ "<label id=\"rfLbl\" left=\"0\" top=\"0\" width=\"10\" height=\"10\"/></reportfooter></print></grid>"
				+ "<gridex id=\"gxX\" left=\"0\" top=\"0\" width=\"100\" height=\"100\" defaultFileName=\"/files/x.xls\">"
				+ "<gridheader font-style=\"italic\"/></gridex>"
				+ "<object id=\"objX\" left=\"0\" top=\"0\" width=\"10\" height=\"10\"><param name=\"msg\" value=\"say &quot;hi&quot;\"/></object>"
				+ "</body></html>").getBytes(StandardCharsets.UTF_8));
		build("pages/odd");
		String js = read("pages/oddUI.js");
		// Only p1 has a tab page, so only p1 is looked up.
		assertInOrder(js, "voCtl.addTab(\"One\", \"b1\", \"p1\")", "voCtl.getPageById(\"p1\");", "voCtl.addTab(\"Two\", \"b2\", \"p2\")");
		// A missing page id is passed as an unquoted null.
		assertInOrder(js, "voCtl.addMdiPage(\"No id\", null, true)", "poPage.createControl(\"button\", \"mdiIn\"", "voCtl_mdiCtl.addChild(voCtl_innerCtl);");
		assertFalse(js, js.contains("getPageById(\"null\")"));
		assertInOrder(js, "poPage.createControl(\"label\", \"rfLbl\"", "voCtlPrtCtl.reportFooter.addItem(voCtlPrtCtl_reportFooter_InnerCtl);");
		// defaultFileName gets the context path, and the font-style attribute becomes the
		// fontStyle property.
		assertInOrder(js, "voCtl.defaultFileName = \"/ctx/files/x.xls\";", "voCtl_header.fontStyle = \"italic\";");
		// The quotes in the parameter value are backslash-escaped inside the setParam string.
		assertTrue(js, js.contains("voCtl.setParam(\"msg\", \"say \\\"hi\\\"\");"));
	}

	// ---- import ----

	@Test
	public void importInlinesALocalPage() throws Exception {
		// A local import also builds the imported page's own script and model.
		assertTrue(new File(doc, "pages/subUI.js").isFile() && new File(doc, "pages/sub.xml").isFile());
		// The imported page's model load, onload chaining and rendering function are inlined
		// between the begin and end markers, and the function is called after them.
		assertInOrder(read("pages/mainUI.js"), "voCtl.setImport();\n", "// begin import file's contents...\n",
				"poPage.model.loadURL(\"/pages/sub.xml\", true);\n", "var beforeOnload_impSub = poPage.onLoad;",
				"poPage.subLoaded = true;", "this.rendering_impSub = function(poPage_impSub)",
				"voCtl = poPage.createControl(\"label\", \"subLabel\", 0, 0, 100, 20);\nvoCtl.value = \"Imported\";\n",
				"voCtl.data.setRef(\"subInst\", \"/root/city\");\n", "poPage_impSub.canvas.appendControl(voCtl);\n",
				"// end import file's contents...\n", "this.rendering_impSub(voCtl);\n");
	}

	@Test
	public void importInlinesAPageByUrl() throws Exception {
		// These are the requests in the order they were made: the source, then the page script,
		// the UI script and the page file.
		assertEquals(Arrays.asList("/ctx/pages/remote.xrf", "/ctx/pages/remote.js", "/ctx/pages/remoteUI.js",
				"/ctx/pages/remote.page.html"), served);
		// The remote page's script, including its click handler, is inlined after the local
		// import.
		assertInOrder(read("pages/mainUI.js"), "this.rendering_impSub(voCtl);\n", "new tortaDor.form.Import(\"impUrl\"",
				"poPage.model.loadURL(\"/pages/remote.xml\", true);\n", "var beforeOnload_impUrl = poPage.onLoad;",
				"poPage.onRemoteClick = function(e) {\n\t\tpoPage.remoteClicked = true;", "this.rendering_impUrl = function(poPage_impUrl)",
				"voCtl = poPage.createControl(\"button\", \"btnRemote\", 0, 0, 100, 24);\nvoCtl.value = \"Remote\";\n"
				+ "voCtl.onclick = function(e) { poPage.onRemoteClick(e); };\npoPage_impUrl.canvas.appendControl(voCtl);\n",
				"this.rendering_impUrl(voCtl);\n");
	}

	// ---- errors ----

	@Test
	public void inputOfAnUnknownTypeIsRefused() throws Exception {
		// An input whose type is not supported is refused for the whole build.
		Files.write(new File(doc, "pages/bad.xrf").toPath(), ("<html xmlns=\"http://www.w3.org/1999/xhtml\"><body>"
				+ "<input type=\"checkbox\" id=\"x\"/></body></html>").getBytes(StandardCharsets.UTF_8));
		try {
			build("pages/bad");
			fail("built");
		} catch (ParserException e) {
			// The exact message names the tag and its type.
			assertEquals("Unsupport Tag Type input type checkbox", e.getMessage());
		}
	}
}

/*
 * Builds one page with two langKey texts in STATIC and in DYNAMIC multilingual mode, then reads
 * the generated files. build writes the config, data and a minimal template, sets the source
 * encoding, the template and the framework info, and restarts LanguageManager on the config. It
 * then parses the page with XHTMLBuilder through SAXParseHandler for the languages en and ko.
 * Static mode is expected to give translated page scripts per locale with one model file. Dynamic
 * mode is expected to give one script bound to a _Multilingual instance and a model file per
 * locale.
 */
package org.tortador.parser.builder.xhtml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.xpath.XPathFactory;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.tortador.parser.ClientFrameworkInfo;
import org.tortador.parser.Constants;
import org.tortador.parser.RequestInfo;
import org.tortador.parser.deploy.Deployer;
import org.tortador.parser.deploy.template.AbstractTemplate;
import org.tortador.parser.multilingual.LanguageManager;
import org.tortador.parser.ui.SAXParseHandler;
import org.tortador.parser.ui.UIFileBuilder;
import org.tortador.reflect.ProcessorLoader;

/**
 * A page with langKey texts built in both multilingual modes: static writes a translated
 * pageUI_&lt;lang&gt;.js per locale, dynamic binds the texts to the page's _Multilingual instance
 * written into page_&lt;lang&gt;.xml.
 */
public class MultilingualPageBuildTest {

	/**
	 * The button takes its text through langKey and its "text" child. The label takes its tooltip
	 * through tooltipLangKey. The untranslated texts are Save and Tip.
	 */
	private static final String PAGE = "<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:xf=\"http://www.w3.org/2002/xforms\">"
			+ "<head><title>ML</title><xf:model id=\"m\"><xf:instance id=\"inst1\"><root><a>1</a></root></xf:instance></xf:model></head>"
			+ "<body><button id=\"btnSave\" left=\"0\" top=\"0\" width=\"80\" height=\"20\" langKey=\"UI.button.save\"><text>Save</text></button>"
			+ "<label id=\"lblTitle\" left=\"0\" top=\"30\" width=\"80\" height=\"20\" tooltip=\"Tip\" tooltipLangKey=\"UI.tip\"><text>Title</text></label>"
			+ "</body></html>";

	/**
	 * en and ko translations of both keys; script-messages is left empty.
	 */
	private static final String DATA = "<multilingual-data><ui-messages>"
			+ "<language id=\"en\"><message key=\"UI.button.save\">Store</message><message key=\"UI.tip\">Hint</message></language>"
			+ "<language id=\"ko\"><message key=\"UI.button.save\">저장</message><message key=\"UI.tip\">도움말</message></language>"
			+ "</ui-messages><script-messages/></multilingual-data>";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File doc;

	/** LanguageManager keeps its first init: start it afresh on this test's config, then let go. */
	private static void resetLanguageManager() throws Exception {
		// The field is static, so setBoolean takes null as the target.
		Field f = LanguageManager.class.getDeclaredField("initialized");
		f.setAccessible(true);
		f.setBoolean(null, false);
	}

	@After
	public void releaseLanguageManager() throws Exception {
		resetLanguageManager();
	}

	/**
	 * Each test calls build once: newFolder("doc") fails if a folder of that name already exists.
	 */
	private void build(String type) throws Exception {
		doc = tmp.newFolder("doc");
		File conf = tmp.newFolder("client");
		// The mode is written exactly as the test gives it (upper case here). "locale" is the only
		// order source.
		write(new File(conf, "multilingual_config.xml"), "<multilingual-config><use-multilingual>true</use-multilingual>"
				+ "<locale-list defaultLocale=\"en\"><locale name=\"en\" use=\"true\">en</locale><locale name=\"ko\" use=\"true\">ko</locale></locale-list>"
				+ "<apply-order-list><order use=\"true\">locale</order></apply-order-list><session-name>lang</session-name>"
				+ "<multilingual-type>" + type + "</multilingual-type></multilingual-config>");
		write(new File(conf, "multilingual_data.xml"), DATA);
		File template = new File(conf, "template.xml");
		// The template's sections are written as escaped XML text, so they reach the page file as
		// literal <html>, <head> and so on.
		write(template, "<template><init>&lt;html&gt;&lt;head&gt;</init><closeHeader>&lt;/head&gt;</closeHeader>"
				+ "<body>&lt;body&gt;</body><close>&lt;/body&gt;&lt;/html&gt;</close></template>");
		new File(doc, "pages").mkdirs();
		write(new File(doc, "pages/ml.xrf"), PAGE);

		// The setter is private, so reflection calls it to read the page source as UTF-8.
		Method setEncoding = Constants.class.getDeclaredMethod("setSourceFileEncoding", String.class);
		setEncoding.setAccessible(true);
		setEncoding.invoke(null, "UTF-8");
		Deployer.template = AbstractTemplate.getTemplate(template.getPath());
		ClientFrameworkInfo.init(doc.getPath(), doc.getPath(), "/", "/ctx/", "/ctx/", "Source",
				doc.getPath(), "/", false, null, false, false);
		resetLanguageManager();
		// Message scripts go under the document root, at the tortaDor/resource/multilingual path
		// the static page refers to.
		LanguageManager.init(conf.getPath(), new File(doc, "tortaDor/resource/multilingual").getPath());

		// ParserUtil's steps for one page, in the batch build's languages
		RequestInfo reqInfo = new RequestInfo("pages/ml");
		// Two languages: static mode writes a translated script for each, and dynamic mode a model
		// file for each.
		reqInfo.setLanguage(new String[] { "en", "ko" });
		reqInfo.setParentPath(doc.getPath());
		reqInfo.setContextPath("/ctx");
		reqInfo.setRequestUrl("/pages/ml.xrf");
		// The builder is loaded by class name, as for the XHTML platform elsewhere.
		UIFileBuilder builder = (UIFileBuilder) ProcessorLoader.getInstance("org.tortador.parser.builder.xhtml.XHTMLBuilder");
		SAXParserFactory.newInstance().newSAXParser().parse(new File(doc, "pages/ml.xrf"), new SAXParseHandler(builder, reqInfo));
	}

	private static void write(File f, String text) throws Exception {
		Files.write(f.toPath(), text.getBytes("UTF-8"));
	}

	private String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(doc, name).toPath()), "UTF-8");
	}

	@Test
	public void staticModeWritesATranslatedPageScriptPerLocale() throws Exception {
		build("STATIC");
		// The unsuffixed script keeps the page's own texts; the per-locale scripts carry the
		// translations.
		String dflt = read("pages/mlUI.js");
		assertTrue(dflt, dflt.contains("voCtl.value = \"Save\";") && dflt.contains("voCtl.tooltip = \"Tip\";"));
		String ko = read("pages/mlUI_ko.js");
		assertTrue(ko, ko.contains("voCtl.value = \"저장\";") && ko.contains("voCtl.tooltip = \"도움말\";"));
		String en = read("pages/mlUI_en.js");
		assertTrue(en, en.contains("voCtl.value = \"Store\";") && en.contains("voCtl.tooltip = \"Hint\";"));
		// the model stays one file; the page takes the message script of its language
		assertTrue(new File(doc, "pages/ml.xml").isFile());
		// Static mode keeps a single model file for all locales.
		assertFalse(new File(doc, "pages/ml_ko.xml").exists());
		assertTrue(read("pages/ml.page.html").contains("/tortaDor/resource/multilingual/tortaDorMultilingual.ui"));
	}

	@Test
	public void dynamicModeBindsTextsToThePagesMultilingualInstance() throws Exception {
		build("DYNAMIC");
		String js = read("pages/mlUI.js");
		// The instance id is the pgmId "pages/ml" with "/" turned into "_" plus "_Multilingual".
		// The dots of langKey become path steps: UI.button.save becomes
		// /root/tortaDorLang/multilingual/UI/button/save.
		assertTrue(js, js.contains("voCtl.data.setRef(\"pages_ml_Multilingual\", \"/root/tortaDorLang/multilingual/UI/button/save\");"));
		// The tooltip text is bound through the control's tooltipHandler, not the control itself.
		assertTrue(js, js.contains("voCtl.tooltipHandler.data.setRef(\"pages_ml_Multilingual\", \"/root/tortaDorLang/multilingual/UI/tip\");"));
		// Dynamic mode writes no per-locale scripts; the translations live in the model files
		// instead.
		assertFalse(new File(doc, "pages/mlUI_ko.js").exists());

		assertEquals("저장", instanceText("pages/ml_ko.xml", "UI/button/save"));
		assertEquals("Hint", instanceText("pages/ml_en.xml", "UI/tip"));
		// Each per-locale model keeps the page's own instance beside the multilingual one.
		assertTrue(read("pages/ml_ko.xml").contains("<xf:instance id=\"inst1\">"));
	}

	/** The text under INSTANCE_ROOT_PATH of the page's _Multilingual instance; the file must be well-formed. */
	private String instanceText(String file, String path) throws Exception {
		// Finds the instance element anywhere by its id. evaluate returns the text as a string, or
		// "" if nothing matches, and parse throws if the file is not well-formed.
		return XPathFactory.newInstance().newXPath().evaluate("//*[@id='pages_ml_Multilingual']/root/tortaDorLang/multilingual/" + path,
				DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(doc, file)));
	}
}

/*
 * Exercises the file-based multilingual repository end to end. setUp writes a config and a data
 * XML into a temporary "client" folder, builds a ConfigData over that folder and an output folder,
 * and initialises the MessageData that ConfigData creates. The tests then check three things: the
 * per-locale message scripts written into the output folder, the per-locale UI messages held in
 * memory, and the reload cycle driven by the data file's modification time. The other multilingual
 * tests in this package reuse CONFIG, DATA, config, write and read.
 */
package org.tortador.parser.multilingual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The file repository: multilingual_data.xml beside multilingual_config.xml.
 */
public class FileRepositoryTest {

	/**
	 * ORDER (inside apply-order-list) and REPOSITORY (just before the closing tag) are
	 * placeholders that config fills in. en and ko are in use, fr is declared with use="false",
	 * and en is the default locale.
	 */
	static final String CONFIG = "<multilingual-config>"
			+ "<use-multilingual reloadCheckPerSec=\"0\">true</use-multilingual>"
			+ "<locale-list defaultLocale=\"en\">"
			+ "<locale name=\"en\" use=\"true\">en,en_US</locale>"
			+ "<locale name=\"ko\" use=\"true\">ko,ko_KR</locale>"
			+ "<locale name=\"fr\" use=\"false\">fr</locale></locale-list>"
			+ "<apply-order-list>ORDER</apply-order-list>"
			+ "<session-name>tortaDorLocale</session-name>"
			+ "<multilingual-type>static</multilingual-type>REPOSITORY</multilingual-config>";

	static final String DATA = "<multilingual-data><ui-messages>"
			+ "<language id=\"en\"><message key=\"UI.title\">Save &amp; Close</message></language>"
			+ "<language id=\"ko\"><message key=\"UI.title\">저장 후 닫기</message></language>"
			+ "<language id=\"fr\"><message key=\"UI.title\">Fermer</message></language>"
			+ "</ui-messages><script-messages>"
			+ "<language id=\"en\"><message key=\"NLS.msg.saved\">Saved.</message>"
			+ "<message key=\"NLS.msg.welcome\" format=\"true\">Welcome @1, @2 new</message>"
			+ "<message key=\"NLS.msg.second\" format=\"true\">Only @2</message>"
			+ "<message key=\"NLS.msg.quoted\">\"\"Quoted\"\"</message></language>"
			+ "<language id=\"ko\"><message key=\"NLS.msg.saved\">저장했습니다.</message></language>"
			+ "</script-messages></multilingual-data>";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The config folder; init reads multilingual_config.xml and multilingual_data.xml from it.
	 */
	private File conf;
	/**
	 * Not created by the test: the tests can read scripts from it only because init writes them
	 * there.
	 */
	private File out;
	private MessageData data;

	/**
	 * String.replace substitutes every occurrence. config("", "") leaves the order list empty and
	 * adds no repository element, so the data comes from multilingual_data.xml beside the config.
	 */
	static String config(String order, String repository) {
		return CONFIG.replace("ORDER", order).replace("REPOSITORY", repository);
	}

	/**
	 * Encodes as UTF-8 and replaces any existing file; the Korean texts depend on this encoding
	 * matching read.
	 */
	static void write(File f, String text) throws Exception {
		Files.write(f.toPath(), text.getBytes("UTF-8"));
	}

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	@Before
	public void setUp() throws Exception {
		// Both files must exist before ConfigData is built on this folder, and init must run
		// before any test reads the scripts from out.
		conf = tmp.newFolder("client");
		out = new File(tmp.getRoot(), "out");
		write(new File(conf, "multilingual_config.xml"), config("", ""));
		write(new File(conf, "multilingual_data.xml"), DATA);
		ConfigData config = new ConfigData(conf.getPath(), out.getPath());
		data = config.createMessageData();
		data.init(config);
	}

	@Test
	public void writesOneMessageScriptPerLocale() throws Exception {
		String en = read(new File(out, "tortaDorMultilingual_en.js"));
		// The header declares NLS and then NLS.msg before any NLS.msg.* assignment, so the dotted
		// keys have objects to hang on.
		assertTrue(en, en.startsWith("NLS = {};\nNLS.msg = {};\n"));
		assertTrue(en, en.contains("NLS.msg.saved = \"Saved.\";\n"));
		// In the expected JavaScript each double quote of ""Quoted"" carries a backslash, giving
		// NLS.msg.quoted = "\"\"Quoted\"\"";
		assertTrue(en, en.contains("NLS.msg.quoted = \"\\\"\\\"Quoted\\\"\\\"\";\n"));
		assertTrue(read(new File(out, "tortaDorMultilingual_ko.js")).contains("NLS.msg.saved = \"저장했습니다.\";"));
		// a locale that is not in use gets nothing
		assertFalse(new File(out, "tortaDorMultilingual_fr.js").exists());
	}

	@Test
	public void formattedMessageBecomesAFunctionOfItsParameters() throws Exception {
		// "Welcome @1, @2 new" is cut at each placeholder into the literals "Welcome ", ", " and "
		// new", joined with param1 and param2.
		assertTrue(read(new File(out, "tortaDorMultilingual_en.js")).contains("NLS.msg.welcome = function(param1, param2) { "
				+ " return \"Welcome \" + param1 + \", \" + param2 + \" new\"; }; \n"));
		// the signature runs up to the highest number used
		assertTrue(read(new File(out, "tortaDorMultilingual_en.js")).contains("NLS.msg.second = function(param1, param2) { "
				+ " return \"Only \" + param2 + \"\"; }; \n"));
	}

	@Test
	public void uiMessagesPerLocaleKeepTheWholeText() {
		// The XML entity &amp; arrives decoded as "&", and UI messages are not escaped the way
		// script strings are.
		assertEquals("Save & Close", data.getUiMessage("en").getMessage("UI.title"));
		assertEquals("저장 후 닫기", data.getUiMessage("ko").getMessage("UI.title"));
		// fr has use="false", so no UI messages are kept for it.
		assertEquals(null, data.getUiMessage("fr"));
	}

	@Test
	public void reloadsAfterTheDataFileChanges() throws Exception {
		Thread.sleep(20);
		// The data file has not changed since init, so no reload is due.
		assertFalse(data.reloadCheck());
		File f = new File(conf, "multilingual_data.xml");
		write(f, DATA.replace("Saved.", "Stored."));
		// Moving the time 5 seconds ahead makes it differ from the time recorded at init even
		// where the file system keeps coarse timestamps.
		f.setLastModified(System.currentTimeMillis() + 5000);
		Thread.sleep(20);
		assertTrue(data.reloadCheck());
		// reload rewrites the scripts from the changed file and records the new modification time,
		// which the last assertion compares.
		data.reload();
		assertTrue(read(new File(out, "tortaDorMultilingual_en.js")).contains("NLS.msg.saved = \"Stored.\";"));
		assertEquals(f.lastModified(), data.getLastModifiedTime());
	}
}

/*
 * Builds a fresh copy of the example document root under target/ with BatchExample.build and
 * checks what the build writes into it. Before each test the copy is deleted and made again, and
 * LanguageManager's static initialized flag is cleared by reflection, both before and after each
 * test, so that each build's init takes effect in this JVM whatever ran earlier. The first test
 * checks every page's outputs, the URLs, the message script and multilingual.jsp. The second test
 * builds twice and checks that only a page whose source is newer than its UI script is rebuilt,
 * and that an existing multilingual.jsp is left alone.
 */
package org.tortador.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.tortador.parser.multilingual.LanguageManager;

/**
 * The batch build (job 12) of BatchExample over a copy of the example's document root made under
 * target/: every page built, and multilingual.jsp written once.
 */
public class BatchBuildTest {

	/**
	 * Absolute path of this test's copy. It is set in copyDocumentRoot before each test and read
	 * by read and by the tests.
	 */
	private File docRoot;

	/** LanguageManager keeps its first init; the filter tests in this JVM start it on their own copy. */
	private static void resetLanguageManager() throws Exception {
		// The flag is looked up by name, so if it is renamed, getDeclaredField throws and every
		// test fails in setup. Passing null to setBoolean works only because the field is static.
		Field f = LanguageManager.class.getDeclaredField("initialized");
		f.setAccessible(true);
		f.setBoolean(null, false);
	}

	@Before
	public void copyDocumentRoot() throws Exception {
		// Falls back to the working directory when the basedir property is not set.
		File module = new File(System.getProperty("basedir", "."));
		docRoot = new File(module, "target/batch-test-webapp").getAbsoluteFile();
		// The copy is deleted first, so outputs from an earlier run cannot make the build skip
		// pages. BatchExample.copy keeps the sources' times.
		delete(docRoot);
		BatchExample.copy(new File(module, "src/main/webapp"), docRoot);
		resetLanguageManager();
	}

	@After
	public void releaseLanguageManager() throws Exception {
		resetLanguageManager();
	}

	/**
	 * Deletes depth-first. listFiles gives null for a plain file or a missing path, and that ends
	 * the recursion; failed deletes are ignored.
	 */
	private static void delete(File f) {
		File[] files = f.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			delete(files[i]);
		}
		f.delete();
	}

	/**
	 * Read as UTF-8, matching the bundle's output encoding.
	 */
	private String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(docRoot, name).toPath()), "UTF-8");
	}

	@Test
	public void buildsEveryPageAndWritesMultilingualJsp() throws Exception {
		BatchExample.build(docRoot);

		String[] pages = { "main", "sub", "layout", "remote" };
		for (int i = 0; i < pages.length; i++) {
			String page = "pages/" + pages[i];
			assertTrue(page, new File(docRoot, page + "UI.js").isFile() && new File(docRoot, page + ".page.html").isFile()
					&& new File(docRoot, page + ".global.html").isFile() && new File(docRoot, page + ".xml").isFile());
			// dynamic multilingual: a model per locale with the page's _Multilingual instance
			assertEquals(page, "1", XPathFactory.newInstance().newXPath().evaluate(
					"count(//*[@id='" + page.replace('/', '_') + "_Multilingual']/root/tortaDorLang/multilingual)",
					DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(docRoot, page + "_ko.xml"))));
		}
		// The import of sub in main.xrf becomes a rendering function named after the import.
		assertTrue(read("pages/mainUI.js").contains("this.rendering_impSub = function(poPage_impSub)"));
		// URLs under the example's context path /tortador; the model URL below it
		String page = read("pages/main.page.html");
		assertTrue(page, page.contains("src=\"/tortador/js/common.js\"")
				&& page.contains("src=\"/tortador/tortaDor/resource/multilingual/tortaDorMultilingual.ui\""));
		// The model URL has no /tortador prefix, and the locale is filled in when the page runs.
		assertTrue(read("pages/mainUI.js").contains("poPage.model.loadURL(\"/pages/sub_\" + poPage.metadata.tortaDorLocale + \".xml\", true);"));
		assertTrue(new File(docRoot, "tortador.js").isFile());
		assertTrue(read("tortaDor/resource/multilingual/tortaDorMultilingual_ko.js").contains("NLS.example.saved = \"저장했습니다.\";"));

		String jsp = read("multilingual.jsp");
		assertTrue(jsp, jsp.contains("static final boolean useMultilingual = true;")
				&& jsp.contains("static final String defaultLocale = \"en\";")
				&& jsp.contains("static final String sessionName = \"tortaDorLocale\";")
				&& jsp.contains("put(\"ko\", Arrays.asList(new String[]{\"ko\",\"ko_KR\"}));"));
		assertTrue(jsp, jsp.contains("add(\"SESSION\");\n\t\t\tadd(\"PARAMETER\");\n\t\t\tadd(\"LOCALE\");\n\t\t\tadd(\"DEFAULT\");\n"));
		// Checks that the build wrote nothing into the source folder.
		assertFalse(new File(new File(System.getProperty("basedir", ".")), "src/main/webapp/multilingual.jsp").exists());
	}

	@Test
	public void secondBuildTakesOnlyStalePagesAndKeepsMultilingualJsp() throws Exception {
		BatchExample.build(docRoot);
		File jsp = new File(docRoot, "multilingual.jsp");
		Files.write(jsp.toPath(), "<%-- edited --%>".getBytes("UTF-8"));
		// layout.xrf changed after its last build; sub.xrf did not
		long now = System.currentTimeMillis();
		File layoutUi = new File(docRoot, "pages/layoutUI.js");
		// UI script at now-10000 and source at now-5000, so the source is 5 s newer and the page
		// counts as stale.
		layoutUi.setLastModified(now - 10000);
		new File(docRoot, "pages/layout.xrf").setLastModified(now - 5000);
		File subUi = new File(docRoot, "pages/subUI.js");
		// Recorded before the second build; if the time is unchanged, sub was not rebuilt.
		long subBuilt = subUi.lastModified();

		BatchExample.build(docRoot);
		assertEquals("<%-- edited --%>", read("multilingual.jsp"));
		// A rebuilt file gets the current time, which is later than now-5000.
		assertTrue(layoutUi.lastModified() > now - 5000);
		assertEquals(subBuilt, subUi.lastModified());
	}
}

/*
 * setUp builds a temporary web root and an ordered map of entry names to bytes that forms a small
 * client framework. The Source and Compress tests write that map as a folder or a zip, then call
 * deploy three times: unminified, then minified with tortador.js newer than the sources, then
 * minified after a source change. deploy re-initializes ClientFrameworkInfo and its
 * GlobalLibDeployer before each Deployer run and returns tortador.js as text. assertDeployed reads
 * the static Deployer.template left by the last run. The CRE tests call CREConfDeployer directly.
 */
package org.tortador.parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.tortador.license.TortadorLicenseManager;
import org.tortador.parser.deploy.CREConfDeployer;
import org.tortador.parser.deploy.Deployer;
import org.tortador.parser.deploy.GlobalLibDeployer;
import org.tortador.parser.deploy.ManifestDescriptor;

/**
 * Deployer.deploy as the filter runs it, from a client framework folder (Source) and zip
 * (Compress), and the CRE configuration files.
 */
public class DeployTest {

	/**
	 * The line comment lets assertMinified check that the minifier dropped it.
	 */
	private static final String A = "var a = 1; // first\n";
	private static final String B = "function b() {\n\treturn 2;\n}\n";
	/**
	 * Compared byte for byte in assertDeployed, so the image must be copied unchanged.
	 */
	private static final byte[] GIF = { 'G', 'I', 'F', '8', '9', 'a', 0, 1, 2 };
	/**
	 * Fixed source time; later steps set T0 + 10000 and T0 + 20000 ms, so the order of times never
	 * depends on the clock.
	 */
	private static final long T0 = 1000000000000L;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File web;
	private File js;
	/**
	 * Insertion order writes folder and zip entries in the same order.
	 */
	private Map files = new LinkedHashMap();

	@Before
	public void setUp() throws Exception {
		web = tmp.newFolder("web");
		js = new File(web, "tortador.js");
		TortadorServletContext ctx = new TortadorServletContext();
		ctx.setRealPath(web.getPath());
		// no tortador-config.xml: the stand-in's defaults, platform XHTML, never licensed
		TortadorLicenseManager.init(ctx, ctx.getRealPath("/WEB-INF/tortador-config.xml"));

		// The common module lists a.js before b.js, which fixes their order in tortador.js; the
		// XHTML template module matches the default platform.
		files.put("META-INF/MANIFEST.xml", ("<manifest>"
			+ "<module name=\"common\"><file path=\"js/a.js\"/><file path=\"js/b.js\"/></module>"
			+ "<module name=\"protocol\" id=\"HTTP\"><file path=\"js/b.js\"/></module>"
			+ "<module name=\"resource\"><file path=\"img/x.gif\"/></module>"
			+ "<module name=\"global\"><file path=\"tortaDor/global/globalLib.js\"/></module>"
			+ "<module name=\"template\" id=\"XHTML\" path=\"template/xhtml.xml\"/>"
			+ "</manifest>").getBytes("utf-8"));
		files.put("js/a.js", A.getBytes("utf-8"));
		files.put("js/b.js", B.getBytes("utf-8"));
		files.put("img/x.gif", GIF);
		// $ContextRootPath is replaced line by line; assertDeployed expects "/app", the
		// resource.base.url value.
		files.put("tortaDor/global/globalLib.js", "var root = \"$ContextRootPath\";\n".getBytes("utf-8"));
		// Only init and close are given, so getBody comes back as "".
		files.put("template/xhtml.xml", ("<template><init><![CDATA[<html><head>{contextpath}]]></init>"
			+ "<close><![CDATA[</body></html>]]></close></template>").getBytes("utf-8"));
	}

	@Test
	public void sourceMergesMinifiesAndRebuildsOnlyWhenNewer() throws Exception {
		File src = tmp.newFolder("cf");
		for (Iterator i = files.keySet().iterator(); i.hasNext();) {
			String name = (String)i.next();
			File f = new File(src, name);
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), (byte[])files.get(name));
			// All sources share one time so js can later be made newer than every one.
			f.setLastModified(T0);
		}

		// The expected text starts with a byte-order mark and a newline and adds a newline after
		// each file; b.js appears once though the HTTP module lists it too.
		assertEquals("\uFEFF\n" + A + "\n" + B + "\n", deploy("Source", src, false));
		assertDeployed();

		// At T0 + 10000 the output is newer than every source, so this minified run keeps the
		// unminified text.
		js.setLastModified(T0 + 10000);
		assertEquals("unchanged sources: kept", "\uFEFF\n" + A + "\n" + B + "\n", deploy("Source", src, true));

		// T0 + 20000 is newer than tortador.js, so this run rebuilds it, minified.
		new File(src, "js/a.js").setLastModified(T0 + 20000);
		assertMinified(deploy("Source", src, true));
	}

	@Test
	public void compressUnpacksMinifiesAndRebuildsOnlyWhenNewer() throws Exception {
		File zip = new File(tmp.getRoot(), "cf.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		for (Iterator i = files.keySet().iterator(); i.hasNext();) {
			String name = (String)i.next();
			out.putNextEntry(new ZipEntry(name));
			out.write((byte[])files.get(name));
		}
		out.close();
		// The Compress steps change only the zip's time, not its entries'.
		zip.setLastModified(T0);

		assertEquals("\uFEFF\n" + A + "\n" + B + "\n", deploy("Compress", zip, false));
		assertDeployed();

		js.setLastModified(T0 + 10000);
		assertEquals("unchanged zip: kept", "\uFEFF\n" + A + "\n" + B + "\n", deploy("Compress", zip, true));

		zip.setLastModified(T0 + 20000);
		assertMinified(deploy("Compress", zip, true));
	}

	@Test
	public void creConfigurationBecomesScriptAndStyleSheet() throws Exception {
		File xml = new File(web, "tortaDor_CRE_Configuration.xml");
		Files.write(xml.toPath(), ("<configuration><property name=\"dateFormat\" value=\"yyyy-MM-dd\"/>"
			+ "<style selector=\".tortaDor-input\"><![CDATA[border: 1px solid #999;]]></style>"
			+ "</configuration>").getBytes("utf-8"));
		File script = new File(web, "cre.js");
		File css = new File(web, "cre.css");

		CREConfDeployer.deployCREConfigure("http://host/app/", xml.getPath(), script.getPath(), css.getPath());
		// Drops the statically held Document so later tests start without it.
		CREConfDeployer.destory();

		assertEquals("var tortaDor_CRE_Configuration = {\n\t\"serviceUrl\" : \"http://host/app/\",\n"
			+ "\t\"dateFormat\" : \"yyyy-MM-dd\"\n};\n", read(script));
		assertEquals(".tortaDor-input {\n\tborder: 1px solid #999;\n}\n", read(css));
	}

	/**
	 * deployCREConfigure declares Exception, so the FileInputStream error reaches the test
	 * unwrapped.
	 */
	@Test(expected = FileNotFoundException.class)
	public void missingCreConfigurationThrows() throws Exception {
		CREConfDeployer.deployCREConfigure("http://host/app/", new File(web, "none.xml").getPath(),
			new File(web, "cre.js").getPath(), new File(web, "cre.css").getPath());
	}

	private String deploy(String batchType, File source, boolean minify) throws Exception {
		ClientFrameworkInfo.init(source.getPath(), web.getPath(), "/", "http://host/app/", "/app", batchType,
			web.getPath(), null, minify, null, false, false);
		TortadorFilterConfig config = new TortadorFilterConfig();
		config.setInitParameter("tortador.library.frame.name", "");
		config.setInitParameter("tortador.library.mainframe.name", "");
		config.setInitParameter("tortador.library.mainpage.path", "");
		config.setInitParameter("resource.base.url", "/app");
		config.setInitParameter("tortador.library.direct.page.access", "false");
		// A new GlobalLibDeployer per call makes the replacement follow this config.
		ClientFrameworkInfo.getClientFrameworkInfo().setLibDeployer(new GlobalLibDeployer(config));

		Deployer.getInstance().deploy();
		return read(js);
	}

	@Test
	public void manifestListsTheProtocolModules() throws Exception {
		ManifestDescriptor manifest = ManifestDescriptor.getManifestDescriptor(
			new ByteArrayInputStream((byte[])files.get("META-INF/MANIFEST.xml")));
		assertArrayEquals(new String[] { "js/b.js" }, manifest.getProtocolClassNames("HTTP"));
	}

	/** image copied, global library filled, template from the manifest's XHTML module */
	private void assertDeployed() throws Exception {
		assertArrayEquals(GIF, Files.readAllBytes(new File(web, "img/x.gif").toPath()));
		// PrintWriter.println ends each copied line with line.separator, not "\n".
		assertEquals("var root = \"/app\";" + System.getProperty("line.separator"),
			read(new File(web, "tortaDor/global/globalLib.js")));
		// Deploy keeps placeholders such as {contextpath} unfilled.
		assertEquals("<html><head>{contextpath}", Deployer.template.getInit());
		assertEquals("", Deployer.template.getBody());
	}

	private void assertMinified(String text) {
		// "var a = 1;" must shrink to "var a=1;" while b's body stays.
		assertFalse(text, text.indexOf("// first") > -1);
		assertTrue(text, text.indexOf("var a=1;") > -1);
		assertTrue(text, text.indexOf("return 2;") > -1);
	}

	private String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "utf-8");
	}
}

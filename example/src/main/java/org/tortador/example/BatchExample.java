package org.tortador.example;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ListResourceBundle;
import java.util.ResourceBundle;

import org.tortador.parser.ParserUtil;

/**
 * 배치 빌드 예제: builds the example application's pages outside any container with
 * ParserUtil, the way a build script would.
 *
 * <p>The document root is the web application the start command serves under /tortador,
 * target/tortador-example-1.0-SNAPSHOT; what is missing or older there is first copied from
 * src/main/webapp. The built files (pages, tortador.js, message scripts, multilingual.jsp) are
 * written there only. 소스 폴더에는 아무것도 쓰지 않는다. A second run builds only the stale pages.
 *
 * <pre>java org.tortador.example.BatchExample [example module folder]</pre>
 */
public class BatchExample {

	public static void main(String[] args) throws IOException {
		// With no argument the module folder is the working directory, so every relative path here
		// is resolved from where the command runs.
		File module = new File(args.length > 0 ? args[0] : ".");
		// Absolute, so every path bundle() derives from docRoot.getPath() is absolute, whatever
		// folder the command runs from.
		File docRoot = new File(module, "target/tortador-example-1.0-SNAPSHOT").getAbsoluteFile();
		// The copy runs before the build so the build sees current sources. It keeps source times,
		// which lets a second run skip pages whose built files are newer.
		copy(new File(module, "src/main/webapp"), docRoot);
		build(docRoot);
		System.out.println("batch build done : " + docRoot);
	}

	/**
	 * ParserUtil over the document root: init with this example's own bundle, every page under
	 * the root, then parse (which also writes multilingual.jsp when it is missing). remote.xrf
	 * goes first: main.xrf imports it by URL from the running example, which serves it once built.
	 */
	public static void build(File docRoot) {
		ParserUtil.init(bundle(docRoot.getPath()));
		ParserUtil parser = new ParserUtil();
		parser.addFilePath(docRoot.getPath() + "/pages/remote.xrf");
		// The directory is named relative to the document root, so "/" takes every page under it,
		// while addFilePath above takes a full file path.
		parser.addDirectory("/");
		parser.parse();
	}

	/**
	 * The keys ParserUtil reads (ParserUtilConstant and initClientFrameworkInfo). The settings
	 * follow the example's web.xml: the context path /tortador, client framework from
	 * WEB-INF/client/tortaDor (Source), the page template its manifest names, the two locales of
	 * multilingual_config.xml.
	 */
	static ResourceBundle bundle(final String docRoot) {
		// The first listed language is the default: "en, ko" yields defaultLocale "en" in
		// multilingual.jsp.
		final Object[][] contents = {
				{ "tortador.parser.docrootdir", docRoot },
				{ "tortador.parser.resourcebaseurl", "/tortador/" },
				{ "tortador.parser.serviceurl", "/tortador/" },
				// pages by their path below the context: the import tag reads a local page's built
				// files from the document root through it
				{ "tortador.parser.requesturl", "/tortador/" },
				{ "tortador.parser.clientframeworksourcepath", docRoot + "/WEB-INF/client/tortaDor/" },
				{ "tortador.parser.clientframeworkbatchdir", docRoot + "/" },
				{ "tortador.parser.sourcetype", "Source" },
				{ "tortador.parser.minify", "true" },
				{ "tortador.parser.progress", "true" },
				{ "tortador.parser.uitemplatefilepath", docRoot + "/WEB-INF/client/tortaDor/template/xhtml_template.xml" },
				{ "tortador.parser.outputencoding", "UTF-8" },
				{ "tortador.parser.multilingual", "true" },
				{ "tortador.parser.language", "en, ko" },
				{ "tortador.library.frame.name", "_tortaDorGlobalLibraryFrame_" },
				{ "tortador.library.mainframe.name", "_tortaDorGlobalLibraryMainFrame_" },
				{ "tortador.library.mainpage.path", "" } };
		// ListResourceBundle reads the keys from getContents, so no properties file has to exist
		// for the batch run.
		return new ListResourceBundle() {
			protected Object[][] getContents() {
				return contents;
			}
		};
	}

	/**
	 * Copies what is missing or older in the copy, keeping the sources' times, so that pages
	 * already built stay current.
	 */
	static void copy(File from, File to) throws IOException {
		if (from.isDirectory()) {
			// Also creates the document root itself on the first run.
			to.mkdirs();
			File[] files = from.listFiles();
			for (int i = 0; i < files.length; i++) {
				copy(files[i], new File(to, files[i].getName()));
			}
		} else if (!to.exists() || to.lastModified() < from.lastModified()) {
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
		}
	}
}

/*
 * Runs the example application in one embedded Jetty server for the whole class and checks over
 * HTTP what each route the filter serves returns, and what it writes into the copied application
 * folder. startServer fills the static server, appDir and base before any test sends a request.
 * Every request goes through send, which does not follow redirects and collects the status,
 * content type, Location, the first cookie pair and the body in an Answer. Several tests first
 * write files into appDir with chosen modification times, so the outcome depends on which file
 * looks newer. Because the server and the folder are shared, files written or changed by one test
 * stay there for the tests that run after it.
 */
package org.tortador.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the example application in an embedded Jetty on the loopback address and sends each
 * request that the filter routes, under the context path /tortador as the start command runs it.
 * The application is a copy of src/main/webapp made under target/,
 * so the filter writes there. One server for the class: the filter keeps its state in statics.
 */
public class ExampleWebAppTest {

	/**
	 * base holds the scheme, loopback host, the port picked at start and the context path, so the
	 * paths passed to get begin after /tortador.
	 */
	private static Server server;
	private static File appDir;
	private static String base;

	@BeforeClass
	public static void startServer() throws Exception {
		File moduleDir = new File(System.getProperty("basedir", "."));
		appDir = new File(moduleDir, "target/example-webapp");
		// Cleared first so that files written by earlier runs, such as test pages or a rebuilt
		// tortador.js, do not carry over. This copy does not keep the sources' times.
		delete(appDir.toPath());
		copy(new File(moduleDir, "src/main/webapp").toPath(), appDir.toPath());
		// A separate work folder for Jetty, emptied on each run.
		File tmpDir = new File(moduleDir, "target/example-webapp-tmp");
		delete(tmpDir.toPath());
		tmpDir.mkdirs();

		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		// Port 0 lets the system choose a free port, which is read back with getLocalPort once the
		// server has started.
		connector.setPort(0);
		server.addConnector(connector);

		WebAppContext webApp = new WebAppContext(appDir.getPath(), "/tortador");
		webApp.setParentLoaderPriority(true);
		// A failure while the application starts, such as in the filter's init, makes server.start
		// throw, so the class fails at once.
		webApp.setThrowUnavailableOnStartupException(true);
		webApp.setTempDirectory(tmpDir);
		server.setHandler(webApp);
		server.start();
		base = "http://127.0.0.1:" + connector.getLocalPort() + "/tortador";
	}

	@AfterClass
	public static void stopServer() throws Exception {
		// server is null only when setup failed before it was created.
		if (server != null) {
			server.stop();
		}
	}

	// job 1: filter start
	@Test
	public void filterStartDeploysTheClientFramework() throws Exception {
		assertTrue(new File(appDir, "tortador.js").isFile());
		// The relative path climbs from target/example-webapp back to the module folder. This
		// checks that the filter wrote only into the copy.
		assertFalse(new File(appDir, "../../src/main/webapp/tortador.js").exists());

		Answer cre = get("/tortaDor/custom/tortaDor_CRE_Configuration.js");
		assertEquals(200, cre.status);
		assertTrue(cre.body, cre.body.contains("\"dateFormat\" : \"yyyy-MM-dd\""));
		Answer css = get("/tortaDor/custom/tortaDor_CRE_Configuration.css");
		assertTrue(css.body, css.body.contains(".tortaDor-input"));

		Answer global = get("/tortaDor/global/globalLib.js");
		assertTrue(global.body, global.body.contains("frameName : \"_tortaDorGlobalLibraryFrame_\""));
		assertTrue(global.body, global.body.contains("directPageAccess : false"));
		assertEquals(200, get("/tortaDor/resource/image/tortaDor.svg").status);

		Answer messages = get("/tortaDor/resource/multilingual/tortaDorMultilingual_en.js");
		assertTrue(messages.body, messages.body.contains("NLS.example.saved = \"Saved.\";"));
		assertTrue(new File(appDir, "tortaDor/resource/multilingual/tortaDorMultilingual_ko.js").isFile());
	}

	// job 2: the client framework script, built from the source folder and rebuilt when a source changes
	@Test
	public void clientFrameworkScriptIsServedAndRebuilt() throws Exception {
		Answer first = get("/tortador.js");
		assertEquals(200, first.status);
		assertTrue(first.body, first.body.contains("tortaDor.form.register"));
		// unlicensed: the UI platform sources stay out
		assertFalse(first.body, first.body.contains("tortaDor.controls.xhtml"));

		File script = new File(appDir, "tortador.js");
		File source = new File(appDir, "WEB-INF/client/tortaDor/tortaDor/common/tortaDor.js");
		Files.write(source.toPath(), "\ntortaDor.rebuilt = true;\n".getBytes(StandardCharsets.UTF_8),
				java.nio.file.StandardOpenOption.APPEND);
		// The source's time is set 5 s past the script's, so it is newer whatever the file
		// system's time resolution. The next request must then rebuild.
		source.setLastModified(script.lastModified() + 5000);

		Answer second = get("/tortador.js");
		assertEquals(200, second.status);
		assertTrue(second.body, second.body.contains("tortaDor.rebuilt"));
		assertTrue(second.body, second.body.contains("tortaDor.form.register"));
	}

	// job 3: client info
	@Test
	public void clientInfoScript() throws Exception {
		// Referer names the calling page and Accept-Language picks the locale, which the script
		// reports as ko.
		Answer info = get("/tortador.client.info.xrf", "Referer", base + "/pages/a.xrf", "Accept-Language", "ko");
		assertEquals(200, info.status);
		assertTrue(info.contentType, info.contentType.startsWith("text/javascript"));
		assertTrue(info.body, info.body.contains("tortaDor.form.CanvasType.XHTML"));
		assertTrue(info.body, info.body.contains("tortaDor.form.ModelType.XHTML"));
		assertTrue(info.body, info.body.contains("this.useMultilingual = true;"));
		assertTrue(info.body, info.body.contains("this.tortaDorLocale = \"ko\";"));
		assertTrue(info.body, info.body.contains("this.logLevel = \"INFO\";"));
		assertFalse(info.body, info.body.contains("multilingualTitle"));

		// With titleLangKey, the script lists the title in both configured locales, even though no
		// Accept-Language is sent.
		Answer titled = get("/tortador.client.info.xrf?titleLangKey=example.title", "Referer", base + "/pages/a.xrf");
		assertTrue(titled.body, titled.body.contains("\"en\" : \"Example page\""));
		assertTrue(titled.body, titled.body.contains("\"ko\" : \"예제 화면\""));
	}

	// job 4: modal load
	@Test
	public void modalLoadPage() throws Exception {
		Answer modal = get("/tortador.modal.load.xrf?url=/pages/detail.xrf");
		assertEquals(200, modal.status);
		assertTrue(modal.contentType, modal.contentType.startsWith("text/html"));
		assertTrue(modal.body, modal.body.contains("/pages/detail.xrf"));
	}

	// job 5: session context
	@Test
	public void sessionContextUpdateAndSynchronize() throws Exception {
		// The session opened by SessionOpenServlet. The JSESSIONID pair is sent on each later
		// request so that they all share one session.
		String cookie = get("/session.open").cookie;
		assertTrue(cookie, cookie.startsWith("JSESSIONID="));

		// method travels as a request header, since send treats every trailing pair as a header.
		Answer update = send("POST", "/tortador.server.session.xrf", "{\"user\":\"kim\",\"roles\":[\"a\",\"b\"]}",
				"method", "update", "Cookie", cookie, "Content-Type", "application/json");
		assertEquals(200, update.status);

		Answer sync = send("POST", "/tortador.server.session.xrf", null, "method", "synchronize", "Cookie", cookie);
		assertEquals(200, sync.status);
		assertTrue(sync.contentType, sync.contentType.startsWith("application/json"));
		assertTrue(sync.body, sync.body.contains("\"user\":\"kim\""));
		assertTrue(sync.body, sync.body.contains("\"roles\":[\"a\",\"b\"]"));

		// a body that is no JSON leaves the map as it was
		assertEquals(500, send("POST", "/tortador.server.session.xrf", "{\"user\":", "method", "update", "Cookie", cookie).status);
		sync = send("POST", "/tortador.server.session.xrf", null, "method", "synchronize", "Cookie", cookie);
		assertTrue(sync.body, sync.body.contains("\"user\":\"kim\""));
	}

	@Test
	public void sessionContextErrors() throws Exception {
		String cookie = get("/session.open").cookie;
		Answer unknown = send("POST", "/tortador.server.session.xrf", null, "method", "remove", "Cookie", cookie);
		assertEquals(500, unknown.status);
		assertEquals("{\"scErrorMessage\":\"Method(remove) Is Not Correct.\"}", unknown.body);

		// No cookie is sent, so the request has no session.
		Answer noSession = send("POST", "/tortador.server.session.xrf", null, "method", "synchronize");
		assertEquals(500, noSession.status);
		assertEquals("{\"scErrorMessage\":\"Session is not exist.\"}", noSession.body);
	}

	// job 6: UI script
	@Test
	public void uiRequestRedirectsByReferer() throws Exception {
		Answer ui = get("/pages/a.ui", "Referer", base + "/pages/a.xrf", "Accept-Language", "ko");
		assertEquals(302, ui.status);
		// dynamic multilingual mode: one UI script a page, whatever the language
		assertTrue(ui.location, ui.location.endsWith("/pages/aUI.js"));
	}

	@Test
	public void multilingualMessageScript() throws Exception {
		Answer ui = get("/tortaDor/resource/multilingual/tortaDorMultilingual.ui", "Referer", base + "/pages/a.xrf",
				"Accept-Language", "ko");
		assertEquals(302, ui.status);
		assertTrue(ui.location, ui.location.endsWith("/tortaDor/resource/multilingual/tortaDorMultilingual_ko.js"));

		Answer script = get(ui.location.substring(base.length()));
		assertEquals(200, script.status);
		assertTrue(script.body, script.body.contains("NLS.example.saved = \"저장했습니다.\";"));
		assertTrue(script.body, script.body.contains("NLS.example.welcome = function(param1)"));
	}

	// job 7: page request, forwarded to the built page by libScope
	@Test
	public void builtPageIsForwardedByLibScope() throws Exception {
		long now = System.currentTimeMillis();
		// The source and .js are a minute old, the UI script is a minute ahead and the two html
		// files are current, so the page looks already built and is served from those files.
		write("test/built.xrf", "<xrf/>", now - 60000);
		write("test/built.js", "", now - 60000);
		write("test/builtUI.js", "", now + 60000);
		write("test/built.page.html", "page scope", now);
		write("test/built.global.html", "global scope", now);

		assertEquals("page scope", get("/test/built.xrf?libScope=page").body);
		assertEquals("global scope", get("/test/built.xrf?libScope=global").body);
		// no parameter: the configured lib-scope, page
		assertEquals("page scope", get("/test/built.xrf").body);
		// page-setting on: the page's own marker decides
		write("test/built.meta.lib.global.html", "", now);
		assertEquals("global scope", get("/test/built.xrf").body);
	}

	@Test
	public void stalePageIsRefusedByTheLicence() throws Exception {
		long now = System.currentTimeMillis();
		write("test/stale.xrf", "<xrf/>", now);
		write("test/stale.js", "", now);

		Answer stale = get("/test/stale.xrf");
		assertEquals(500, stale.status);
		assertTrue(stale.body, stale.body.contains("UI Platform is not Licensed."));
		assertFalse(new File(appDir, "test/stale.page.html").exists());
	}

	// job 8: missing page
	@Test
	public void missingPageIsNotFound() throws Exception {
		assertEquals(404, get("/test/nothing.xrf").status);
	}

	/**
	 * Filled by send. contentType holds the string "null" when the header is absent, so startsWith
	 * never throws.
	 */
	private static class Answer {
		int status;
		String body;
		String contentType;
		String location;
		String cookie;
	}

	private static Answer get(String path, String... headers) throws IOException {
		return send("GET", path, null, headers);
	}

	/**
	 * headers are name/value pairs; an odd count throws ArrayIndexOutOfBoundsException. Redirects
	 * are not followed, so a 302 and its Location stay visible.
	 */
	private static Answer send(String method, String path, String body, String... headers) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(base + path).openConnection();
		con.setInstanceFollowRedirects(false);
		con.setRequestMethod(method);
		for (int i = 0; i < headers.length; i += 2) {
			con.setRequestProperty(headers[i], headers[i + 1]);
		}
		if (body != null) {
			con.setDoOutput(true);
			OutputStream out = con.getOutputStream();
			out.write(body.getBytes(StandardCharsets.UTF_8));
			out.close();
		}
		Answer answer = new Answer();
		answer.status = con.getResponseCode();
		answer.contentType = String.valueOf(con.getContentType());
		answer.location = con.getHeaderField("Location");
		String setCookie = con.getHeaderField("Set-Cookie");
		// Keeps only the name=value part before the first ';' and drops attributes such as Path.
		answer.cookie = setCookie == null ? null : setCookie.split(";")[0];
		// For status 400 and above, getInputStream throws, so the error stream is read. It can be
		// null when there is no body, hence the check.
		InputStream in = answer.status < 400 ? con.getInputStream() : con.getErrorStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		if (in != null) {
			in.transferTo(buf);
			in.close();
		}
		answer.body = buf.toString(StandardCharsets.UTF_8);
		con.disconnect();
		return answer;
	}

	/**
	 * Creates the parent folders. The time is set after writing, because the write itself sets it
	 * to now.
	 */
	private static void write(String path, String text, long lastModified) throws IOException {
		File file = new File(appDir, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		file.setLastModified(lastModified);
	}

	/**
	 * Files.walk visits a folder before its contents, so each folder exists before its files are
	 * copied. Resolving the relative path's string lets the two paths belong to different file
	 * systems.
	 */
	private static void copy(Path from, Path to) throws IOException {
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path p : (Iterable<Path>) paths::iterator) {
				Path target = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else {
					Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	private static void delete(Path path) throws IOException {
		if (!Files.exists(path)) {
			return;
		}
		try (Stream<Path> paths = Files.walk(path)) {
			// In reverse order each path comes after its children, so every folder is already
			// empty when it is deleted.
			paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
	}
}

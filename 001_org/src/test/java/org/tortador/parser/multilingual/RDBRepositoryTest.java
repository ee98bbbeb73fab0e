/*
 * Runs the database repository against an in-memory H2 table. setUp creates and fills TD_MESSAGE.
 * The test writes a config whose repository element carries the driver, URL and two queries, then
 * checks the UI messages and scripts built from the rows. Because the database is named and uses
 * DB_CLOSE_DELAY=-1, the table made on this connection is also seen by the repository's own
 * connection; tearDown drops it.
 */
package org.tortador.parser.multilingual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The RDB repository on an in-memory H2 database, with the JDBC settings and queries of the
 * config; the JNDI name is bound to nothing, so the JDBC settings are used.
 */
public class RDBRepositoryTest {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the named in-memory H2 database alive when its connections close,
	 * until the JVM ends.
	 */
	private static final String URL = "jdbc:h2:mem:tortador_ml;DB_CLOSE_DELAY=-1";

	/**
	 * The URL is padded with a space on each side, and the test still expects the connection to
	 * succeed. The field-name attributes name the result columns for key, text and locale. Only
	 * the message query names a format column.
	 */
	private static final String REPOSITORY = "<repository type=\"rdb\" jndiName=\"java:comp/env/jdbc/none\""
			+ " className=\"org.h2.Driver\" url=\" " + URL + " \" user=\"sa\" password=\"\">"
			+ "<vocabulary-query keyFieldName=\"MSG_KEY\" valueFieldName=\"MSG_TEXT\" localeFieldName=\"LANG\">"
			+ "SELECT MSG_KEY, MSG_TEXT, LANG FROM TD_MESSAGE WHERE KIND = 'UI'</vocabulary-query>"
			+ "<message-query keyFieldName=\"MSG_KEY\" valueFieldName=\"MSG_TEXT\" localeFieldName=\"LANG\""
			+ " formatFieldName=\"FMT\">SELECT MSG_KEY, MSG_TEXT, LANG, FMT FROM TD_MESSAGE WHERE KIND = 'JS'"
			+ "</message-query></repository>";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Connection db;

	@Before
	public void setUp() throws Exception {
		db = DriverManager.getConnection(URL, "sa", "");
		db.createStatement().execute("CREATE TABLE TD_MESSAGE (KIND VARCHAR(4), MSG_KEY VARCHAR(64),"
				+ " LANG VARCHAR(8), MSG_TEXT VARCHAR(256), FMT CHAR(1))");
		PreparedStatement ps = db.prepareStatement("INSERT INTO TD_MESSAGE VALUES (?, ?, ?, ?, ?)");
		// The locales ko_KR and en_US are names listed under the ko and en locale ids. The FMT
		// values are null, "N" and "y".
		String[][] rows = { { "UI", "title", "ko_KR", "제목", null }, { "UI", "title", "en", "Say \"hi\"", null },
				{ "JS", "saved", "en_US", "Saved.", "N" }, { "JS", "welcome", "en", "Welcome @1", "y" },
				{ "JS", "saved", "ko", "저장했습니다.", null } };
		for (int i = 0; i < rows.length; i++) {
			for (int j = 0; j < 5; j++) {
				// setString with null stores SQL NULL in that column.
				ps.setString(j + 1, rows[i][j]);
			}
			ps.executeUpdate();
		}
		ps.close();
	}

	@After
	public void tearDown() throws Exception {
		db.createStatement().execute("DROP TABLE TD_MESSAGE");
		db.close();
	}

	@Test
	public void readsMessagesAndScriptsFromTheDatabase() throws Exception {
		File conf = tmp.newFolder("client");
		File out = new File(tmp.getRoot(), "out");
		FileRepositoryTest.write(new File(conf, "multilingual_config.xml"), FileRepositoryTest.config("", REPOSITORY));
		ConfigData config = new ConfigData(conf.getPath(), out.getPath());
		MessageData data = config.createMessageData();
		// A repository element of type rdb makes ConfigData create the database variant.
		assertTrue(data instanceof RDBMessageData);
		data.init(config);

		// rows are grouped under the locale id whose names list their locale
		assertEquals("제목", data.getUiMessage("ko").getMessage("UI.title"));
		// The database UI text comes back with its quotes backslash-escaped as Say \"hi\", unlike
		// the file repository's UI text.
		assertEquals("Say \\\"hi\\\"", data.getUiMessage("en").getMessage("UI.title"));
		String en = FileRepositoryTest.read(new File(out, "tortaDorMultilingual_en.js"));
		// Keys without dots sit directly under NLS. FMT "N" leaves "saved" as a plain string,
		// while "y" turns "welcome" into a function of param1.
		assertTrue(en, en.contains("NLS.saved = \"Saved.\";\n"));
		assertTrue(en, en.contains("NLS.welcome = function(param1) {  return \"Welcome \" + param1 + \"\"; }; \n"));
		String ko = FileRepositoryTest.read(new File(out, "tortaDorMultilingual_ko.js"));
		assertTrue(ko, ko.contains("NLS.saved = \"저장했습니다.\";\n"));
	}
}

package org.tortador.util;

import java.io.Closeable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Null-safe release of streams, readers, writers, zip files, JDBC objects and HttpClient; errors
 * while closing are ignored.
 */
public class Collector {

	public static void release(Object resource) {
		// null and other types match no branch and do nothing; every close exception is swallowed.
		try {
			// Tested first, so JDBC objects reach their own branches only if they are not
			// Closeable.
			if (resource instanceof Closeable) {
				((Closeable) resource).close();
			} else if (resource instanceof ResultSet) {
				((ResultSet) resource).close();
			} else if (resource instanceof Statement) {
				((Statement) resource).close();
			} else if (resource instanceof Connection) {
				((Connection) resource).close();
			} else if (resource instanceof HttpClient) {
				((HttpClient) resource).close();
			}
		} catch (Exception e) {
		}
	}
}

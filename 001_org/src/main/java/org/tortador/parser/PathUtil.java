package org.tortador.parser;

public class PathUtil {

	/**
	 * One "/" for every run of slashes or backslashes, e.g. "C:\\web//a" gives "C:/web/a".
	 */
	public static String getPath(String path) {
		// A UNC prefix collapses too, e.g. "\\\\host\\share" gives "/host/share".
		return path.replaceAll("[\\\\/]+", "/");
	}
}

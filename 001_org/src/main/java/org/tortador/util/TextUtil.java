package org.tortador.util;

public class TextUtil {

	/**
	 * dflt for null or "", otherwise value itself.
	 */
	public static String fixNull(String value, String dflt) {
		// Whitespace-only values are kept; only null and "" are replaced.
		return (value == null || "".equals(value)) ? dflt : value;
	}
}

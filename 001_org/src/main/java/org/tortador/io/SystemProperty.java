/*
 * Returns the canonical name of the JVM's default charset as a string.
 */
package org.tortador.io;

import java.nio.charset.Charset;

public class SystemProperty {

	public static String getDefaultEncodingName() {
		return Charset.defaultCharset().name();
	}
}

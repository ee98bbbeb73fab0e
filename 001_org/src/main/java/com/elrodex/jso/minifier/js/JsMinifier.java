/*
 * Common contract: read script source from one stream and write the processed result to another.
 */
package com.elrodex.jso.minifier.js;

import java.io.InputStream;
import java.io.OutputStream;

public interface JsMinifier {
	public void minify(InputStream codeStream, OutputStream out) throws Exception;
}

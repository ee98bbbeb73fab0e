/*
 * Runs JSMin over the input and writes the result to the output. The three unterminated-literal
 * errors are only printed, not rethrown, while any other exception still reaches the caller.
 */
package com.elrodex.jso.minifier.js;

import java.io.InputStream;
import java.io.OutputStream;

public class JsMinMinifier implements JsMinifier {
	public void minify(InputStream codeStream, OutputStream out) throws Exception {
		try {
			JSMin jsmin = new JSMin(codeStream, out);
			jsmin.jsmin();
		} catch (JSMin.UnterminatedRegExpLiteralException e) {
			e.printStackTrace();
		} catch (JSMin.UnterminatedCommentException e) {
			e.printStackTrace();
		} catch (JSMin.UnterminatedStringLiteralException e) {
			e.printStackTrace();
		}
	}
}

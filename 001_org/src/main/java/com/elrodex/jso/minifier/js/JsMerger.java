/*
 * Copies input to output unchanged in 512-byte chunks and ends with a newline, separating
 * successive merged files.
 */
package com.elrodex.jso.minifier.js;

import java.io.InputStream;
import java.io.OutputStream;

public class JsMerger implements JsMinifier {
	public void minify(InputStream is, OutputStream os) throws Exception {
		byte[] bs = new byte[512];
		int num = -1;
		while( (num=is.read(bs)) != -1 ) {
			os.write( bs , 0 , num );
		}
		os.write('\n');
	}
}

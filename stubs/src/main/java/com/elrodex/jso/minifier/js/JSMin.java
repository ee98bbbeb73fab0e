/*
 * STAND-IN for the JSMin class the product used, which no served package has. It hands the work on
 * to net.logicsquad:minifier 1.3 (net.logicsquad.minifier.js.JSMinifier) and turns that library's
 * failures back into JSMin's own nested exceptions, which JsMinMinifier catches.
 */
package com.elrodex.jso.minifier.js;

import java.io.BufferedReader;
import java.io.FilterWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

import net.logicsquad.minifier.MinificationException;
import net.logicsquad.minifier.js.JSMinifier;

/**
 * Minifies JavaScript from an input stream to an output stream, both UTF-8. The caller's streams
 * are flushed, never closed: SourceMerger writes several files one after another into the same
 * output stream. On an unterminated regular expression, comment or string the output written so
 * far stays (flushed) and the matching nested exception is thrown.
 */
public class JSMin {

	private InputStream in;
	private OutputStream out;

	public JSMin(InputStream in, OutputStream out) {
		this.in = in;
		this.out = out;
	}

	public void jsmin() throws IOException, UnterminatedRegExpLiteralException,
			UnterminatedCommentException, UnterminatedStringLiteralException {
		Reader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		OutputStreamWriter writer = new OutputStreamWriter(out, "UTF-8");
		try {
			// JSMinifier.minify closes the writer it is given, also after a failure; this one
			// only flushes, so the caller's stream stays open.
			new JSMinifier(reader).minify(new KeepOpenWriter(writer));
		} catch (MinificationException e) {
			Throwable cause = e.getCause();
			String kind = (cause == null) ? "" : cause.getClass().getName();
			// The library's nested exceptions are package-private; match them by simple name.
			if (kind.endsWith("UnterminatedRegExpLiteralException")) {
				throw new UnterminatedRegExpLiteralException();
			}
			if (kind.endsWith("UnterminatedCommentException")) {
				throw new UnterminatedCommentException();
			}
			if (kind.endsWith("UnterminatedStringLiteralException")) {
				throw new UnterminatedStringLiteralException();
			}
			if (cause instanceof IOException) {
				throw (IOException) cause;
			}
			IOException io = new IOException(e.getMessage());
			io.initCause(e);
			throw io;
		}
		writer.flush();
		out.flush();
	}

	/** Passes everything through but turns close into flush. */
	private static class KeepOpenWriter extends FilterWriter {
		KeepOpenWriter(Writer writer) {
			super(writer);
		}

		public void close() throws IOException {
			flush();
		}
	}

	public static class UnterminatedRegExpLiteralException extends Exception {
		private static final long serialVersionUID = 1L;

		public UnterminatedRegExpLiteralException() {
			super("Unterminated regular expression literal");
		}
	}

	public static class UnterminatedCommentException extends Exception {
		private static final long serialVersionUID = 1L;

		public UnterminatedCommentException() {
			super("Unterminated comment");
		}
	}

	public static class UnterminatedStringLiteralException extends Exception {
		private static final long serialVersionUID = 1L;

		public UnterminatedStringLiteralException() {
			super("Unterminated string literal");
		}
	}
}

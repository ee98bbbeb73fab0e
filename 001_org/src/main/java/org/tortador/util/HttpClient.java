/*
 * Each request opens a fresh connection through open, which first disconnects the one before, so
 * one client can be reused for several requests. The live connection stays in a field until close;
 * Collector.release also calls close.
 */
package org.tortador.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * A GET request over java.net.HttpURLConnection.
 */
public class HttpClient {

	private URL url;
	/**
	 * Used only to decode the response body; the URL and request don't depend on it.
	 */
	private String encoding = "UTF-8";
	private HttpURLConnection connection;

	public HttpClient(String url) throws MalformedURLException {
		this.url = new URL(url);
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	/**
	 * The response body decoded with the encoding set; an error status throws IOException.
	 */
	public String getContentString() throws IOException {
		InputStream in = null;
		try {
			in = open().getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[512];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return out.toString(encoding);
		} finally {
			// Only the stream is released here; the connection stays open until close.
			Collector.release(in);
		}
	}

	/**
	 * The HTTP status of the URL.
	 */
	public int urlTouch() throws IOException {
		return open().getResponseCode();
	}

	private HttpURLConnection open() throws IOException {
		// Disconnecting first keeps a reused client from holding the previous request's connection
		// open.
		close();
		connection = (HttpURLConnection) url.openConnection();
		return connection;
	}

	public void close() {
		if (connection != null) {
			connection.disconnect();
			// Clearing the field makes a second close, e.g. from Collector.release, do nothing.
			connection = null;
		}
	}
}

/*
 * Pairs an archive file path with one entry and reads that entry's bytes on demand. getContents
 * opens the archive anew on each call and copies the entry fully into memory in 512-byte chunks,
 * handing the stream, buffer and archive to Collector.release afterward. Equality and hash code
 * both use the entry and the path, so instances can serve as set or map keys.
 */
package org.tortador.parser.deploy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.tortador.util.Collector;

public class ZipClass {

	private String filePath;
	private ZipEntry entry;

	public ZipClass(String filePath) {
		this.filePath = filePath;
	}

	public ZipClass(String filePath, ZipEntry entry) {
		this.filePath = filePath;
		this.entry = entry;
	}

	/**
	 * Needs an entry: the one-argument constructor leaves entry null, so setEntry must be called
	 * first.
	 */
	public String getName() {
		return entry.getName();
	}

	public ZipEntry getEntry() {
		return entry;
	}

	public void setEntry(ZipEntry entry) {
		this.entry = entry;
	}
	/**
	 * Loads the whole entry into memory, so its size bounds memory use; I/O errors from opening or
	 * reading reach the caller.
	 */
	public byte[] getContents() throws IOException {
		ZipFile zip = null;
		InputStream in = null;
		ByteArrayOutputStream baos = null;
		try {
			zip = new ZipFile(filePath);
			in = zip.getInputStream(entry);
			baos = new ByteArrayOutputStream();
			byte[] b = new byte[512];
			int len = 0;
			while ((len = in.read(b)) != -1) {
				baos.write(b, 0, len);
			}
			baos.flush();
			return baos.toByteArray();
		} finally {
			Collector.release(in);
			Collector.release(baos);
			Collector.release(zip);
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((entry == null) ? 0 : entry.hashCode());
		result = prime * result + ((filePath == null) ? 0 : filePath.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof ZipClass))
			return false;
		ZipClass other = (ZipClass)obj;
		if (entry == null) {
			if (other.entry != null)
				return false;
		} else if (!entry.equals(other.entry))
			return false;
		if (filePath == null) {
			if (other.filePath != null)
				return false;
		} else if (!filePath.equals(other.filePath))
			return false;
		return true;
	}
}

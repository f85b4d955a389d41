/*
 * Wraps a raw stream and builds the JDK zip reader only on first use, so the encoding is fixed by
 * the first getNextEntry, read or available call, whichever comes first. Entries come back as this
 * package's ZipEntry through its copy constructor, so their offset stays -1.
 */
package com.talsara.xsync.core;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Reads the entries of a zip stream with java.util.zip, decoding entry names in the encoding set
 * by setEncoding (UTF-8 until then).
 */
public class ZipInputStream extends InputStream {
	private final InputStream in;
	private String encoding = "UTF-8";
	private java.util.zip.ZipInputStream zis = null;

	public ZipInputStream(InputStream in) {
		this.in = in;
	}

	/**
	 * Takes effect when the first entry is read.
	 */
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	private java.util.zip.ZipInputStream zip() {
		if (zis == null) {
			// An unknown encoding name makes Charset.forName throw here, at first use, not in
			// setEncoding.
			zis = new java.util.zip.ZipInputStream(in, Charset.forName(encoding));
		}
		return zis;
	}

	public ZipEntry getNextEntry() throws IOException {
		java.util.zip.ZipEntry entry = zip().getNextEntry();
		return entry == null ? null : new ZipEntry(entry);
	}

	@Override
	public int read() throws IOException {
		return zip().read();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return zip().read(b, off, len);
	}

	/**
	 * 1 until the current entry's data is used up, then 0.
	 */
	@Override
	public int available() throws IOException {
		return zip().available();
	}

	@Override
	public void close() throws IOException {
		if (zis != null) {
			zis.close();
		} else {
			in.close();
		}
	}
}

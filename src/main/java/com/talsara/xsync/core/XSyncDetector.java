/*
 * Identifies protected files from the start of the file. It compares an 8-byte prefix with
 * XSyncHeader.XSYNC_PREFIX and, in the constructor, also reads the 20-byte version field that
 * follows. The constructor keeps the results for its getters. The static isXSyncFile checks only
 * the prefix and reports false instead of throwing.
 */
package com.talsara.xsync.core;

import com.talsara.xsync.SimpleLogger;
import com.talsara.xsync.XSyncException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class XSyncDetector {
	private String prefix = null;
	private String version = null;

	private boolean xSyncFile = false;
	private boolean supportedVersion = false;

	public XSyncDetector(File drmFile) throws XSyncException {
		if (drmFile == null) {
			throw new IllegalArgumentException("drm file is null");
		}

		if (!drmFile.exists()) {
			throw new IllegalArgumentException("not exists drm file["
					+ drmFile.getAbsolutePath() + "]");
		}

		SimpleLogger log = SimpleLogger.getInstance();

		InputStream is = null;
		// Expected layout is prefix in bytes 0 to 7 and version in bytes 8 to 27. trim strips
		// trailing padding, including zero bytes.
		byte[] prefixBuf = new byte[8];
		byte[] versionBuf = new byte[20];

		try {
			is = new FileInputStream(drmFile);
			// The counts returned by read are not checked, so bytes that are not filled stay zero
			// in the buffers.
			is.read(prefixBuf);
			is.read(versionBuf);

			prefix = new String(prefixBuf);
			version = new String(versionBuf).trim();
			
			log.info(this, "FILE PREFIX :: [" + prefix + "]");
			log.info(this, "VERSION :: [" + version + "]");
			
			if (XSyncHeader.XSYNC_PREFIX.equals(prefix))
				xSyncFile = true;
			
			// The comparison is on strings, not numbers, so any version that sorts at or before
			// CURRENT_VERSION is accepted, including an empty one.
			if (XSyncHeader.CURRENT_VERSION.compareTo(version) >= 0)
				supportedVersion = true;
			
		} catch (Exception e) {
			// The IllegalArgumentExceptions above are thrown before this try and are not wrapped.
			// Failures while opening or reading are wrapped.
			throw new XSyncException(XSyncException.XDRM_E_FAIL, "header data read error.", e);
		} finally {
			close(is);
		}
	}

	public String getVersion() {
		return version;
	}

	public boolean isSupportedVersion() {
		return supportedVersion;
	}

	public boolean isXSyncFile() {
		return xSyncFile;
	}

	private static void close(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static boolean isXSyncFile(File file) {

		if (file == null) {
			return false;
		}

		if (!file.exists()) {
			return false;
		}

		InputStream is = null;
		byte[] prefixBuf = new byte[8];

		try {
			is = new FileInputStream(file);
			is.read(prefixBuf);
			String detectorPrefix = new String(prefixBuf);

			// Any failure while opening or reading also counts as not XSync.
			if (!XSyncHeader.XSYNC_PREFIX.equals(detectorPrefix))
				return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			close(is);
		}

		return true;
	}
}

/*
 * Checked IOException subtype that XSyncZipFile throws when the zip structure it reads is not as
 * expected.
 */
package com.talsara.xsync.core;

import java.io.IOException;

public class ZipException extends IOException {

	private static final long serialVersionUID = 8000196834066748623L;

	public ZipException() {
	    super();
	}
	
	public ZipException(String detailMessage) {
	    super(detailMessage);
	}
}

/*
 * Exposes at most limit bytes of a wrapped stream, optionally after skipping start bytes first,
 * and reports end of stream once that many have been read. The read counter is shared by all the
 * read methods, available and close, and each read clamps its request to limit minus read.
 */
package com.talsara.xsync;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PartialInputStream extends FilterInputStream {
	private long limit;
	private long read;

	public PartialInputStream(InputStream in, long limit) {
		super(in);
		this.limit = limit;
		this.read = 0;
	}

	public PartialInputStream(InputStream in, long start, long limit) throws IOException {
		super(in);
		long remainSkip = start;
		// skip may skip fewer bytes than asked, so it is repeated until all of start has been
		// consumed or the stream skips no more.
		long skipped;
		while ( remainSkip != 0 && (skipped = in.skip(remainSkip)) > 0 )
			remainSkip -= skipped;
		this.limit = limit;
		this.read = 0;
	}

	public int read() throws IOException {
		if(read < limit) {
			read++;
			return super.read();
		} 
		return -1;
	}

	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	/**
	 * Clamps len to the bytes left, so with limit 10, read 8 and len 5, only 2 are requested; a
	 * zero request returns 0 while bytes remain and -1 at the limit.
	 */
	public int read(byte[] b, int off, int len) throws IOException {
		if (len > limit - read) {
			len = (int) (limit - read);
		}
		if(len>0) {
			int l = super.read(b, off, len);
			read+=l;
			return l;
		} else
			return read < limit ? 0 : -1;
	}

	public int available() throws IOException {
		long remain = limit - read;
		return (int) Math.min(remain, super.available());
	}

	/**
	 * Drains the rest of the window; the wrapped stream is closed only if it ends before the
	 * limit.
	 */
	public void close() throws IOException {
		while(read < limit) {
			if(read() == -1) {
				super.close();
				break;
			}
		}
	}
	
	/**
	 * A negative limit returns the stream itself, unwrapped.
	 */
	public static InputStream getStream(InputStream in, long limit){
		return limit < 0 ? in : new PartialInputStream(in, limit);
	}
	
	public static InputStream getStream(InputStream in, long start, long limit) throws IOException{
		return limit < 0 ? in : new PartialInputStream(in, start, limit);
	}
}

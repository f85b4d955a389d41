/*
 * Presents an encrypted stream as plaintext, one 512-byte block at a time. makeBuffer reads a
 * block into data and decrypts its first cipherSize bytes, which is 64 or 512 depending on
 * setCipherMode. It then resets the cipher state, so every block starts from the same keystream.
 * The read methods serve bytes from data and refill it whenever dataIdx wraps back to 0, while pos
 * is checked against totalCipherSize to detect the end. skip relies on the per-block reset to jump
 * over whole blocks in the raw stream without decrypting them.
 */
package com.talsara.xsync.core;

import com.talsara.xsync.SimpleLogger;
import com.talsara.xsync.XSyncException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/** 
 * The XSyncCipherInputStream class is an internal class related to reading a decrypted xsync file.
 */
public class XSyncCipherInputStream extends InputStream {
	private final int CIPHER_BLOCK_SIZE = 512;
	private byte[] data = new byte[CIPHER_BLOCK_SIZE];
	private int cipherRunningMode = XSyncCipher.RUNNING_NATIVE;
	private BufferedInputStream bis = null;
	/**
	 * This is the count returned by the last read of the underlying stream, and -1 once that
	 * stream is exhausted.
	 */
	private int readNum = 0;
	/**
	 * This is the next unread index in data. A value of 0 means the buffer must be refilled before
	 * any byte is served.
	 */
	private int dataIdx = 0;
	private XSyncCipherState rc4sd = null;
	
	private int cipherSkipBlock = 0;
	private int cipherStartPosition = 0;
	private long totalCipherSize = 0;
	
	/**
	 * This counts the plaintext bytes consumed so far, including bytes jumped over by skip. It is
	 * compared with totalCipherSize to clamp reads.
	 */
	private long pos = 0;
	private int cipherSize = 0x40;
	
	public XSyncCipherInputStream(int cipherRunningMode, InputStream is, byte[] cek, byte cipherMode, long fileSize) throws XSyncException {
		this.cipherRunningMode = cipherRunningMode;
		bis = new BufferedInputStream(is);
		rc4sd = new XSyncCipherState(cek);
		
		cipherSkipBlock = 0;
		cipherStartPosition = 0;
		totalCipherSize = fileSize;
			
		setCipherMode(cipherMode);
	}
	
	public XSyncCipherInputStream(File cipherFile, byte[] cek) throws XSyncException, FileNotFoundException {
		bis = new BufferedInputStream(new FileInputStream(cipherFile));
		rc4sd = new XSyncCipherState(cek);
		
		cipherSkipBlock = 0;
		cipherStartPosition = 0;
		totalCipherSize = cipherFile.length();
		
		setCipherMode(XSyncHeader.CIPHER_RC4_512);
	}
	
	private void makeBuffer() throws XSyncException {
		try {
			readNum = bis.read(data);
			
			// A block is decrypted only when the counter is at or below zero, and the
			// post-decrement runs whether or not it is.
			if (cipherSkipBlock-- <= 0) {
				XSyncCipher.cipher(rc4sd.getState(), cipherSize, cipherStartPosition, data, cipherRunningMode);
				// Restoring the key-schedule snapshot here means the next block decrypts
				// independently of this one.
				rc4sd.reset();
			}
		} catch (Exception e) {
			throw new XSyncException(XSyncException.XDRM_E_CNT_CANNOTSETKEY, "xsync content decryption error.", e);
		}
	}	
	
	@Override
	public int read() throws IOException {
		if (dataIdx == 0) {
			try {
				makeBuffer();
			} catch (XSyncException e) {
				throw new IOException(e.getMessage());
			}
		}
		
		if (readNum == -1) return -1;

		// On the last byte of a block, for example dataIdx 511 with readNum 512, the method
		// returns data[511] and sets dataIdx to 0, so the next call refills the buffer.
		if (dataIdx == (readNum -1)) {
			dataIdx = 0;
			pos++;
			return data[readNum -1] & 0xff;
		} else {
			pos++;
			return data[dataIdx++] & 0xff;
		}
	}

	public long skip(long n) throws IOException {
		long realSkipSize = n;
		// Clamps the skip to the bytes left. For example, with totalCipherSize 5000 and pos 4800,
		// skip(1000) skips only 200.
		if (n > (totalCipherSize - pos)) realSkipSize = totalCipherSize - pos;
		
		if (realSkipSize == 0) return 0;
				
		// This is the number of bytes left in the current block. With pos 100 it is 512 - 100 =
		// 412, and at a block boundary it stays 0.
		int beforeAvailableByte = (int)(pos % CIPHER_BLOCK_SIZE);
		if (beforeAvailableByte != 0) beforeAvailableByte = CIPHER_BLOCK_SIZE - beforeAvailableByte;
		
		if (beforeAvailableByte > realSkipSize) {
			beforeAvailableByte = (int)realSkipSize;
		}
		
		int beforeSkipByte = 0;
		if (beforeAvailableByte <= n) {
			beforeSkipByte = beforeAvailableByte;
		} else {
			beforeSkipByte = (int)n;
		}
		
		// Continuing with pos 100 and a skip of 1000: 412 bytes are read to finish the block,
		// (1000 - 412) / 512 = 1 whole block is skipped raw, and 1000 - 412 - 512 = 76 bytes are
		// read from the next block.
		long skipBlock = (realSkipSize - beforeSkipByte) / CIPHER_BLOCK_SIZE;
		int afterReadByte = (int)(realSkipSize - beforeSkipByte  - (skipBlock * CIPHER_BLOCK_SIZE));
				
		read(new byte[beforeSkipByte], 0, beforeSkipByte);
		skipInputStream(bis, skipBlock * CIPHER_BLOCK_SIZE);
		// The raw skip does not pass through read, so pos is advanced here by hand.
		pos = pos + (skipBlock * CIPHER_BLOCK_SIZE);	// for enc skip, counting pos.
		cipherSkipBlock -= skipBlock;
		read(new byte[afterReadByte], 0 , afterReadByte);
		
		return realSkipSize;
	}
	
	public int read(byte b[], int off, int len) throws IOException{
		if (b == null) throw new NullPointerException();

		if (off < 0 || len < 0 || len > b.length - off) throw new IndexOutOfBoundsException();
		if (len == 0) return 0;
		
		int actualLen = len;
		// Clamps len to the bytes remaining. For example, with totalCipherSize 1000 and pos 900, a
		// request for 512 returns 100.
		if (actualLen > (totalCipherSize - pos)) actualLen = (int)(totalCipherSize - pos);
		int retLen = actualLen;
		int byteOffset = off;
		if (actualLen == 0) return -1;
		
		while (actualLen != 0) {
			if (dataIdx == 0) {
				try {
					makeBuffer();
				} catch (XSyncException e) {
					throw new IOException(e.getMessage());
				}
			}

			if (readNum == -1) return -1;
			
			if (dataIdx == (readNum -1)) {
				dataIdx = 0;
				pos++;
				actualLen--;
				b[byteOffset++] = data[readNum -1];
			} else {
				// Copies whichever is smaller: the rest of the buffer or the bytes still wanted.
				int onetimeReadLength = (readNum - dataIdx < actualLen) ? (readNum - dataIdx) : actualLen;
				System.arraycopy(data, dataIdx, b, byteOffset, onetimeReadLength);
				pos += onetimeReadLength;
				byteOffset += onetimeReadLength;
				actualLen -= onetimeReadLength;
				dataIdx += onetimeReadLength;
				// Wraps dataIdx to 0 when the buffer is used up, so the next pass refills it.
				dataIdx = ((dataIdx == readNum) ? 0 : dataIdx);
			}
		}
		
		return retLen;
	}
	
	public int available() throws IOException {
		return bis.available();
	}
	
	private long skipInputStream(InputStream is, long skip) throws IOException {
		long remainSkip = skip;
		
		long skipByte = 0;
		while (remainSkip !=0) {
			skipByte =  is.skip(remainSkip);
			// A zero result ends the loop so that it cannot spin forever. The return value then
			// reports fewer bytes than requested.
			if (skipByte == 0) break;
			remainSkip -= skipByte;
		}
		
		return skip - remainSkip;
	}
	
	protected void setCipherMode(byte cipherMode) throws XSyncException {
		// RC4_64 decrypts the first 64 bytes of each block and RC4_512 the whole 512-byte block.
		// Any other mode is rejected.
		if (cipherMode == XSyncHeader.CIPHER_RC4_64) {
			cipherSize = 0x40;
		} else if (cipherMode == XSyncHeader.CIPHER_RC4_512) {
			cipherSize = 0x200;
		} else {
			throw new XSyncException(XSyncException.XDRM_E_CNT_CANNOTSETKEY, "invalid cipher mode");
		}
	}
	
	public void close() throws IOException {
		if (bis != null) {
			try {
				bis.close();
			} catch (IOException e) {
				SimpleLogger log = SimpleLogger.getInstance();
				log.error(this, "cannot close inputstream. " + e.getMessage());
			}
		}
	}
}

/*
 * Gives RandomAccessFile-style reading (read, seek, skipBytes, getFilePointer, length, close) over
 * encrypted content in one of two modes chosen by cipherRunningMode. In Java mode it keeps its own
 * position pos, reads whole 512-byte blocks from the file after cipherOffset, or takes them from
 * the caller's array when no file is given, decrypts each block with rc4sd, and copies the
 * requested slice back. In native mode every call goes to XSync20API through crrContext, which
 * only the second constructor supplies. Time spent decrypting in Java mode adds up in
 * decryptionTime.
 */
package com.talsara.xsync.core;

import com.talsara.xsync.XSyncException;
import com.talsara.xsync20.android.api.XDRM_CTRL_CONTEXT;
import com.talsara.xsync20.android.api.XSync20API;
import com.talsara.xsync20.android.api.enXdrmEncryptMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class XSyncRandomAccess {

	/**
	 * Byte offset in the file where the encrypted payload starts; pos and totalCipherSize are
	 * relative to it.
	 */
	private int cipherOffset = 0;
	/**
	 * makeBuffer splits this into a whole-block count, whose blocks are returned undecrypted, and
	 * a remainder that is passed to XSyncCipher.cipher as start position.
	 */
	private int cipherSkipOffset = 0;
	private long pos = 0;
	/**
	 * Payload length, or -1 in buffer mode, where there is no end.
	 */
	private long totalCipherSize = 0;
	private RandomAccessFile raf = null;
	/**
	 * Built from the CEK only in Java mode and reset after every block.
	 */
	private XSyncCipherState rc4sd = null;
	/**
	 * Reused to collect decrypted blocks; reset at the start of each Java-mode read.
	 */
	private ByteArrayOutputStream baos = null;
	/**
	 * Length handed to XSyncCipher.cipher for each block, set from the header's cipher mode.
	 */
	private int cipherSize = 64;
	private final int CIPHER_BLOCK_SIZE = 512;
	private int cipherRunningMode = XSyncCipher.RUNNING_NATIVE;
	private boolean bufferMode = false;	
	/**
	 * Stays null when the first constructor is used.
	 */
	private XDRM_CTRL_CONTEXT crrContext = null;
	private long decryptionTime = 0;
	private long beginTime = 0;
	
	public long getDecryptionTime() {
		return this.decryptionTime;
	}
	
	XSyncRandomAccess(File drmFile, byte[] cek, int cipherOffset, int cipherSkipOffset, byte cipherMode, int cipherRunningMode) throws XSyncException {
		this.baos = new ByteArrayOutputStream();
		init(drmFile, cek, cipherOffset, cipherSkipOffset, cipherMode, cipherRunningMode);
	}
	
	@Override
	protected void finalize() throws Throwable {
		if (XSyncCipher.RUNNING_NATIVE == this.cipherRunningMode) {
			XSync20API.XSYNC_Close(crrContext);
		}
	}
	
	XSyncRandomAccess(File drmFile, byte[] cek, int cipherOffset, int cipherSkipOffset, byte cipherMode, int cipherRunningMode, XDRM_CTRL_CONTEXT crrContext) throws XSyncException {
		this.baos = new ByteArrayOutputStream();
		this.crrContext = crrContext;
		init(drmFile, cek, cipherOffset, cipherSkipOffset, cipherMode, cipherRunningMode);
	}
	
	/**
	 * Validates the cipher mode before touching the file, then picks buffer mode for a null file
	 * or opens the file read-only. Java mode needs a CEK to build rc4sd; native mode never reads
	 * cek.
	 */
	private void init(File drmFile, byte[] cek, int cipherOffset, int cipherSkipOffset, byte cipherMode, int cipherRunningMode) throws XSyncException {
		this.cipherOffset = cipherOffset;
		this.cipherSkipOffset = cipherSkipOffset;
		this.cipherRunningMode = cipherRunningMode;
		
		setCipherSize(cipherMode);
		
		if (null == drmFile) {
			this.bufferMode = true;
			this.totalCipherSize = -1;
			this.raf = null;			
		} else {
			this.bufferMode = false;
			if (false == drmFile.exists()) {
				throw new XSyncException(XSyncException.XDRM_E_FILENOTFOUND, "drm file does not exist.");
			}
			// Example: a 10,000-byte file with cipherOffset 200 gives a payload of 9,800 bytes.
			this.totalCipherSize = drmFile.length()-cipherOffset;
			try {
				this.raf = new RandomAccessFile(drmFile, "r");
			} catch (FileNotFoundException fnfe) {
				throw new XSyncException(XSyncException.XDRM_E_FILENOTFOUND, "drm file is null.");
			}
		}
		
		if (XSyncCipher.RUNNING_JAVA == cipherRunningMode) {
			if (cek == null) {
				throw new XSyncException(XSyncException.XDRM_E_FAIL, "content cek is null.");
			}
			this.rc4sd = new XSyncCipherState(cek);
		}		
	}
	
	/**
	 * Fills buf with the block at index blockPos and decrypts it in place unless it lies in the
	 * skipped region. Returns the bytes read from the file, or buf.length in buffer mode, where
	 * buf already holds the caller's data.
	 */
	private int makeBuffer(byte[] buf, long blockPos, boolean bufferMode) throws XSyncException {
		int readNum = 0;		
		
		// Example: cipherSkipOffset 1,100 gives 2 skipped blocks and start position 76; blocks 0
		// and 1 come back as read, and every later block is decrypted with start position 76.
		long cipherSkipBlock = cipherSkipOffset/CIPHER_BLOCK_SIZE;
		int cipherStartPosition = cipherSkipOffset%CIPHER_BLOCK_SIZE;
		
		try {
			if (true == bufferMode)
			{
				// Buffer mode reads nothing; the seek moves pos, which read restores afterwards.
				seek(blockPos*CIPHER_BLOCK_SIZE);
				readNum = buf.length;
			} 
			else
			{
				// A short final block leaves bytes from the previous block at the end of buf; read
				// never copies them because readCount is clipped to the payload.
				raf.seek(cipherOffset+(blockPos*CIPHER_BLOCK_SIZE));
				readNum = raf.read(buf);
			}
			
			
			// Zero or below means this block is at or past the skipped region.
			cipherSkipBlock -= blockPos;
			if (cipherSkipBlock <= 0) {
				beginTime = System.currentTimeMillis();
				XSyncCipher.cipher(rc4sd.getState(), cipherSize, cipherStartPosition, buf, cipherRunningMode);
				// Reset after each block so the next one starts from the state rc4sd was built
				// with.
				rc4sd.reset();
				decryptionTime += (System.currentTimeMillis() - beginTime);
			}
		} catch (Exception e) {
			// Any failure, including an I/O error from the file, is reported as a key error.
			throw new XSyncException(XSyncException.XDRM_E_CNT_CANNOTSETKEY, "xsync content decryption error.", e);
		}	
		
		return readNum;
	}
	
	/**
	 * Any mode other than the two header constants is rejected, before init opens the file.
	 */
	void setCipherSize(byte cipherMode) throws XSyncException {
		if (cipherMode == XSyncHeader.CIPHER_RC4_64) {
			cipherSize = 0x40;
		} else if (cipherMode == XSyncHeader.CIPHER_RC4_512) {
			cipherSize = 0x200;
		} else {
			throw new XSyncException(XSyncException.XDRM_E_CNT_CANNOTSETKEY, "invalid cipher mode");
		}
	}
	
	public void setCipherMode(int cipherMode) throws XSyncException {
		this.cipherRunningMode = cipherMode;
	}
	
	public long getFilePointer() throws XSyncException {
		if (XSyncCipher.RUNNING_JAVA == cipherRunningMode){
			return pos;
		}
		return XSync20API.XSYNC_ftell(crrContext);
	}

	public long length() throws XSyncException {
		return totalCipherSize;
	}
	
	public int read() throws XSyncException {
		byte[] b = new byte[1];
		// Returns 0..255, or -1 at the end.
		return read(b, 0, 1) > 0 ? b[0] & 0xFF : -1;
	}

	public int read(byte[] b) throws XSyncException
	{
		return read(b, 0, b.length);
	}
	
	/**
	 * Java mode decrypts every block the range from pos to pos+readCount touches and copies that
	 * slice into b at off. With a file, readCount is clipped to the remaining payload; without
	 * one, b's bytes from off are the ciphertext and are overwritten with plaintext. Native mode
	 * reads through XSYNC_fread.
	 */
	public int read(byte[] b, int off, int len) throws XSyncException
	{
		if (XSyncCipher.RUNNING_JAVA == cipherRunningMode)
		{
			boolean bufferMode = false;
			int readCount = 0;
			
			if (null == raf) {
				bufferMode = true;
				if (pos == totalCipherSize)
				{
					return -1;
				}
				
				readCount = len;
			} else {
				bufferMode = false;
				if (pos >= totalCipherSize)
				{
					return -1;
				}
				// Example: payload 1,000, pos 900 and len 256 give readCount 100.
				readCount = (int)((totalCipherSize-pos) < len ? (totalCipherSize-pos) : len);
			}
			// In buffer mode makeBuffer seeks to each block it decrypts, which moves pos.
			long readPos = pos;
			
			byte[] buf = new byte[CIPHER_BLOCK_SIZE];
			// Example: pos 500 and readCount 100 cover bytes 500..599, so beginBlock 0, endBlock 1
			// and two blocks; if the end falls exactly on a block boundary, endBlock steps back so
			// no extra block is read.
			long beginBlock = pos/CIPHER_BLOCK_SIZE;
			long endBlock = (pos+readCount)/CIPHER_BLOCK_SIZE;
			endBlock = ((pos+readCount)%CIPHER_BLOCK_SIZE == 0) ? endBlock-1 : endBlock;
			int decBlockSize = (int)(endBlock+1-beginBlock);
			
			int crrIdx = 0;
			
			try {
				baos.reset();
				
				for (int i=0; i<decBlockSize; i++){
					if (true == bufferMode)
					{
						for (int ii=0; ii<CIPHER_BLOCK_SIZE && crrIdx<readCount; ii++, crrIdx++){
							buf[ii] = b[off+crrIdx];
						}
					}
					makeBuffer(buf, beginBlock+i, bufferMode);
					// Whole blocks are appended, so decByteArray starts on the first block's
					// boundary.
					baos.write(buf);
				}					
			} catch (IOException ioe) {
				throw new XSyncException(XSyncException.XDRM_E_CNT_CANNOTSETKEY, "can not write byte array outputstream.", ioe);
			}
			
			byte[] decByteArray = baos.toByteArray();
			
			// Drops the bytes of the first block that come before pos.
			int copyStartIdx = (int)(pos%CIPHER_BLOCK_SIZE);
			
			for (int i=0; i<readCount; i++){
				b[off+i] = decByteArray[copyStartIdx++];
			}
			
			pos = readPos + readCount;
			return readCount;
		}
		else
		{
			int retval = 0;
			
			if (0 == XDRM_CTRL_CONTEXT.getCPtr(crrContext))
			{
				throw new XSyncException(XSyncException.XDRM_E_INVALIDARG, "Context is null");
			}
			
			// XSYNC_fread is given a whole array, so a partial range goes through a temporary
			// array of len bytes and is copied in.
			byte[] actualBuf = (off == 0 && len == b.length) ? b : new byte[len];
			retval = XSync20API.XSYNC_fread(crrContext, actualBuf, enXdrmEncryptMode.E_PARTIAL_ENCRYPTED);
			if (actualBuf != b) {
				System.arraycopy(actualBuf, 0, b, off, len);
			}
			pos += retval;
			return retval;
		}
	}
	
	/**
	 * Java mode closes the file if one is open; native mode closes the context and hands the
	 * result to checkError.
	 */
	public void close() throws XSyncException {
		if (XSyncCipher.RUNNING_JAVA == cipherRunningMode)
		{
			if (raf != null)
			{
				try {
					raf.close();
				} catch (IOException e) {
					throw new XSyncException(XSyncException.XDRM_E_FAIL, "can not close random access file", e);
				}
			}
		}
		else
		{
			int retval = 0;			
			
			if (0 == XDRM_CTRL_CONTEXT.getCPtr(crrContext))
			{
			
				throw new XSyncException(XSyncException.XDRM_E_INVALIDARG, "Context is null");
			}
			
			retval  = XSync20API.XSYNC_Close(crrContext);
			
			XSyncException.checkError(retval);
		}
	}
	
	/**
	 * Java mode clamps pos to the payload length; buffer mode has no limit but needs a multiple of
	 * 512 so reads start on a block. Native mode casts pos to int for XSYNC_fseek and records it
	 * only when the call returns 0.
	 */
	public void seek(long pos) throws XSyncException {
		boolean headerskiptest = false;
		
		if (XSyncCipher.RUNNING_JAVA == cipherRunningMode)
		{
			if (headerskiptest == true){
				pos += cipherOffset;
			}
			
			if (-1 != totalCipherSize)
			{
				// Example: seeking to 5,000 in a 4,000-byte payload leaves pos at 4,000, so the
				// next read returns -1.
				this.pos = pos > totalCipherSize ? totalCipherSize : pos;
			}
			else
			{
				if (0 != pos%CIPHER_BLOCK_SIZE){
					throw new XSyncException(XSyncException.XDRM_E_INVALIDARG, "pos is out of block range");
				}
				this.pos = pos;
			}
		}
		else
		{
			int retval = 0;
			if (0 == XDRM_CTRL_CONTEXT.getCPtr(crrContext))
			{
				throw new XSyncException(XSyncException.XDRM_E_INVALIDARG, "Context is null");
			}
			
			
			retval = XSync20API.XSYNC_fseek(crrContext, (int)pos, 0);
			if (0 == retval)
			{
				this.pos = pos;
			}
		}
	}
	
	/**
	 * Moves pos only in Java mode, clipped to what remains when a file is open; native mode
	 * returns 0. Example: 50 bytes left and n 200 return 50.
	 */
	public int skipBytes(int n){
		if (XSyncCipher.RUNNING_JAVA == cipherRunningMode){
			if (null != raf) {
				long remainByte = totalCipherSize - pos;
				if (remainByte < n) n = (int)remainByte;
			}
			
			pos += n;
			return n;
		}
		
		return 0;
	}
}

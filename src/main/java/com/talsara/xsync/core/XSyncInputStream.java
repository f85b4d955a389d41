/*
 * Supplies the decrypted content of an XSYNC file as an InputStream, either by decrypting it in
 * Java block by block or by delegating to native XSync20API calls on a context. cipherRunningMode,
 * fixed at construction, decides which path every read, skip, available and close takes. In Java
 * mode the file is read through a buffered stream positioned at cipherOffset, 512 bytes at a time.
 * The first cipherSkipBlock blocks pass through as read, and in each later block cipherSize bytes
 * from cipherStartPosition are decrypted with a cipher state reset per block. pos counts bytes
 * handed out, and totalCipherSize bounds reads and skips.
 */
package com.talsara.xsync.core;

import com.talsara.xsync.SimpleLogger;
import com.talsara.xsync.XSyncException;
import com.talsara.xsync20.android.api.XDRM_CTRL_CONTEXT;
import com.talsara.xsync20.android.api.XSync20API;
import com.talsara.xsync20.android.api.enXdrmEncryptMode;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * InputStream 클래스를 상속받아 대칭키 Cipher 모듈을 추가한 클래스
 * 
 */
public class XSyncInputStream extends InputStream {
	/**
	 * RC4 encryption block size
	 */
	private final int CIPHER_BLOCK_SIZE = 512;

	/**
	 * Skip Block
	 */
	private int cipherSkipBlock = 0;

	/**
	 * Skip Block 시작 Byte
	 */
	private int cipherStartPosition = 0;

	/**
	 * Read Size
	 */
	private int readNum = 0;

	/**
	 * 복호화 데이터
	 */
	private byte[] data = new byte[CIPHER_BLOCK_SIZE]; // 512byte

	/**
	 * 복호화 Index
	 */
	private int dataIdx = 0;

	/**
	 * XSYNC FileInputStream
	 */
	private FileInputStream fis = null;

	/**
	 * XSYNC Buffered InputStream
	 */
	private BufferedInputStream bis = null;

	/**
	 * XSYNC Cipher State Instance
	 */
	private XSyncCipherState rc4sd = null;

	/**
	 * 현재 파일 포인터 위치 Index
	 */
	private long pos = 0;

	/**
	 * XSYNC File에서 암호화된 실제 Size
	 */
	private long totalCipherSize = 0;

	/**
	 * Cipher 크기 (64 또는 512)
	 */
	private int cipherSize = 64;

	/**
	 * Cipher Mode Running Type
	 */
	private int cipherRunningMode = XSyncCipher.RUNNING_NATIVE;

	/**
	 * 복호화 시간 측정 멤버 변수
	 */
	private long decryptionTime = 0;

	/**
	 * Read 처리 시간 측정 멤버 변수
	 */
	private long readTime = 0;
	
	/**
	 * Start of the current Java-mode array read, used to add to decryptionTime.
	 */
	private long beginTime = 0;
	
	/**
	 * Start of each underlying block read in makeBuffer, used to add to readTime.
	 */
	private long readBeginTime = 0;

	/**
	 * Getter Method
	 * 
	 * @return long 복호화 시간
	 */
	public long getDecryptionTime() {
		// decryptionTime covers whole array-read calls, including the file reads inside them, so
		// subtracting readTime leaves the time spent outside file reads, in milliseconds.
		return decryptionTime - readTime;
	}

	/**
	 * Getter Method
	 * 
	 * @return long 파일 Read 시간
	 */
	public long getReadTime() {
		// Only the Java path updates this, so in native mode it stays 0.
		return readTime;
	}

	/**
	 * XSYNC_CTRL Context
	 */
	private XDRM_CTRL_CONTEXT crrContext = null;

	/**
	 * XSync FOR ANDROID
	 */
	 protected void finalize() throws Throwable {
	   // 컨텐츠 복호화에 사용한 리소스를 정리 한다.
		 if(XSyncCipher.RUNNING_NATIVE == this.cipherRunningMode)
		 {
	    // In native mode the context is released when the object is garbage-collected, as well as
	    // by close.
	    XSync20API.XSYNC_Close(crrContext);
		 }
	 }
	
	/**
	 * XSYNC FOR ANDROID
	 * 
	 * @param drmFile
	 *            암호화된 컨텐츠 파일
	 * @param cek
	 *            복호화에 사용할 CEK
	 * @param cipherOffset
	 *            Cipher 시작 위치
	 * @param cipherSkipOffset
	 *            Cipher Skip 구간 (Header 길이 포함)
	 * @param cipherMode
	 *            Cipher 모드 (0: RC4 64, 1: RC4 512)
	 * @param cipherRunningMode
	 *            복호화 방법 (C(API) 또는 Java)
	 * @param crrContext
	 *            XSYNC_CTRL Context
	 * @throws XSyncException
	 *             XSync 관련 exception
	 */
	XSyncInputStream(File drmFile, byte[] cek, int cipherOffset,
			int cipherSkipOffset, byte cipherMode, int cipherRunningMode,
			XDRM_CTRL_CONTEXT crrContext) throws XSyncException {
		// The context is stored before init; native read, available and close work on it. The
		// constructor without a context leaves it null, so those calls throw XSyncException.IO in
		// native mode.
		this.crrContext = crrContext;
		init(drmFile, cek, cipherOffset, cipherSkipOffset, cipherMode,
				cipherRunningMode);
	}

	/**
	 * Constructor
	 * 
	 * @param drmFile
	 *            암호화된 컨텐츠 파일
	 * @param cipherOffset
	 *            Cipher 시작 위치
	 * @param cipherMode
	 *            Cipher 모드 (0: RC4 64, 1: RC4 512)
	 * @param cipherRunningMode
	 *            복호화 방법 (C(API) 또는 Java)
	 * @throws XSyncException
	 *             XSync 관련 exception
	 */
	XSyncInputStream(File drmFile, byte[] cek, int cipherOffset,
			int cipherSkipOffset, byte cipherMode, int cipherRunningMode)
			throws XSyncException {
		init(drmFile, cek, cipherOffset, cipherSkipOffset, cipherMode,
				cipherRunningMode);
	}

	/**
	 * 초기화 메소드
	 * 
	 * @param drmFile
	 *            암호화된 컨텐츠 파일
	 * @param cek
	 *            복호화에 사용할 CEK
	 * @param cipherOffset
	 *            Cipher 시작 위치
	 * @param cipherSkipOffset
	 *            Cipher Skip 구간 (Header 길이 포함)
	 * @param cipherMode
	 *            Cipher 모드 (0: RC4 64, 1: RC4 512)
	 * @param cipherRunningMode
	 *            복호화 방법 (C(API) 또는 Java)
	 * @throws XSyncException
	 *             XSync 관련 exception
	 */
	private void init(File drmFile, byte[] cek, int cipherOffset,
			int cipherSkipOffset, byte cipherMode, int cipherRunningMode)
			throws XSyncException {
		this.cipherRunningMode = cipherRunningMode;
		// An unknown cipher mode is rejected before any file is opened.
		setCipherMode(cipherMode);
		// Splits the skip region into whole blocks and an in-block start: cipherSkipOffset 1300
		// gives cipherSkipBlock 2 and cipherStartPosition 276, so blocks 0 and 1 are returned as
		// read and decryption in every later block starts at byte 276.
		cipherSkipBlock = cipherSkipOffset / CIPHER_BLOCK_SIZE;
		cipherStartPosition = cipherSkipOffset % CIPHER_BLOCK_SIZE;

		// Content bytes after the header, for example a 10,000-byte file with cipherOffset 544
		// gives 9,456; this bounds both Java reads and skip.
		totalCipherSize = drmFile.length() - cipherOffset;

		// Only Java mode opens the file itself; native mode reads through the context.
		if (XSyncCipher.RUNNING_JAVA == cipherRunningMode) {
			rc4sd = new XSyncCipherState(cek);
			try {
				fis = new FileInputStream(drmFile);
				bis = new BufferedInputStream(fis);
				// Skipping the header makes block boundaries count from cipherOffset, so they line
				// up with cipherSkipBlock.
				bis.skip(cipherOffset);
			} catch (Exception e) {
				throw new XSyncException(XSyncException.XDRM_E_CNT_CANNOTSETKEY,
						"xsync content decryption initialize error.", e);
			}
		}
	}

	/**
	 * Buffering 메소드
	 * 
	 * @throws XSyncException
	 *             XSync exception
	 */
	private void makeBuffer() throws XSyncException {
		try {
			readBeginTime = System.currentTimeMillis();
			// readNum can be under 512 for the last block and is -1 at end of file.
			readNum = bis.read(data, 0, data.length);
			readTime += System.currentTimeMillis() - readBeginTime;

			// Post-decrement: while the counter is positive the block passes through untouched;
			// from the block where it reaches 0 onward, every block is decrypted. With 2, blocks 0
			// and 1 stay raw and block 2 is the first decrypted.
			if (cipherSkipBlock-- <= 0) {
				XSyncCipher.cipher(rc4sd.getState(), cipherSize,
						cipherStartPosition, data, XSyncCipher.RUNNING_NATIVE);
				// Resetting after every block makes each block start from the same cipher state
				// instead of continuing the stream, which is what lets skip jump over whole blocks
				// without processing them.
				rc4sd.reset();
			}
		} catch (Exception e) {
			throw new XSyncException(XSyncException.XDRM_E_CNT_CANNOTSETKEY,
					"xsync content decryption error.", e);
		}
	}

	/**
	 * byte단위 Read 메소드
	 * 
	 * @return 데이터
	 * @throws IOException
	 *             IO exception
	 */
	public int read() throws IOException {
		if (XSyncCipher.RUNNING_JAVA != cipherRunningMode) {
			byte[] one = new byte[1];
			// Non-Java modes reuse the array read with a single byte and map "nothing read" to -1.
			return read(one, 0, 1) > 0 ? (one[0] & 0xff) : -1;
		}
		// dataIdx 0 marks the buffer as used up, so the next block is loaded first.
		if (dataIdx == 0) {
			try {
				makeBuffer();
			} catch (XSyncException e) {
				throw new IOException(e.getMessage());
			}
		}
		if (readNum == -1) {
			return -1;
		}

		// On the last byte of the buffer dataIdx returns to 0 so the next call loads a new block.
		if (dataIdx == readNum - 1) {
			dataIdx = 0;
			pos++;
			return (data[readNum - 1] & 0xff);
		} else {
			pos++;
			return (data[dataIdx++] & 0xff);
		}
	}

	/**
	 * Skip Method
	 * 
	 * @param n
	 *            skip할 byte length
	 * @return 실제 skip된 byte length
	 * @throws IOException
	 *             IO exception
	 */
	public long skip(long n) throws IOException {
		long realSkipSize = n;
		// The skip is capped at the content left: pos 9,000 and n 1,000 with 9,456 total gives
		// 456.
		if (n > totalCipherSize - pos) {
			realSkipSize = totalCipherSize - pos;
		}

		if (realSkipSize == 0) {
			return 0;
		}

		// Bytes left before the next 512 boundary: pos 100 gives 412, and pos on a boundary gives
		// 0.
		int beforeAvailableByte = (int) (pos % CIPHER_BLOCK_SIZE);
		if (beforeAvailableByte != 0) {
			beforeAvailableByte = CIPHER_BLOCK_SIZE - beforeAvailableByte;
		}

		if (beforeAvailableByte > realSkipSize) {
			beforeAvailableByte = (int) realSkipSize;
		}

		int beforeSkipByte = 0;

		if (beforeAvailableByte <= n) {
			beforeSkipByte = beforeAvailableByte;
		} else {
			beforeSkipByte = (int) n;
		}

		// Example with pos 100 and realSkipSize 1000: 412 bytes finish the current block,
		// skipBlock = 588 / 512 = 1 whole block is jumped, and afterReadByte = 76 bytes are read
		// into the next block.
		long skipBlock = (realSkipSize - beforeSkipByte) / CIPHER_BLOCK_SIZE;
		int afterReadByte = (int) (realSkipSize - beforeSkipByte - skipBlock * CIPHER_BLOCK_SIZE);

		// Partial blocks are read and discarded rather than skipped so that dataIdx and the
		// decrypted buffer stay consistent with pos.
		read(new byte[beforeSkipByte], 0, beforeSkipByte);

		if (XSyncCipher.RUNNING_JAVA == cipherRunningMode) {
			// Java mode moves the file stream past the whole blocks; native mode asks the context
			// to move forward by the same byte count.
			skipInputStream(bis, skipBlock * CIPHER_BLOCK_SIZE);
		} else if (0 != XSync20API.XSYNC_fseek(crrContext, (int) (skipBlock * CIPHER_BLOCK_SIZE), 1)) {
			throw new XSyncException.IO(XSyncException.XDRM_E_INVALIDARG, "context seek error");
		}

		pos += skipBlock * CIPHER_BLOCK_SIZE;
		// Blocks jumped inside the untouched region still count down, so the switch from raw to
		// decrypted blocks stays at the same block of the file.
		cipherSkipBlock -= skipBlock;

		read(new byte[afterReadByte], 0, afterReadByte);

		return realSkipSize;
	}

	/**
	 * @param b
	 *            Buffer
	 * @return int 실제 Read 크기
	 * @throws IOException
	 *             IO Exception
	 * @throws XSyncException.IO
	 *             XSync IO Exception
	 */
	public int read(byte[] b) throws IOException, XSyncException.IO {
		return read(b, 0, b.length);
	}

	/**
	 * Read Method
	 * 
	 * @param b
	 *            Buffer
	 * @param off
	 *            Buffer Offset
	 * @param len
	 *            실제 Read 할 길이
	 * @return 처리 byte 길이
	 * @throws IOException
	 *             IO Exception
	 * @throws XSyncException.IO
	 *             XSync IO Exception
	 */
	public int read(byte[] b, int off, int len) throws IOException,
			XSyncException.IO {

		if (XSyncCipher.RUNNING_JAVA == cipherRunningMode) {
			beginTime = System.currentTimeMillis();

			if (b == null) {
				throw new NullPointerException();
			}

			// Same argument checks as the InputStream.read contract: null b, negative off or len,
			// or a range past the array end.
			if (off < 0 || len < 0 || len > b.length - off) {
				throw new IndexOutOfBoundsException();
			}

			if (len == 0) {
				return 0;
			}

			int actualLen = len;
			// Reads are capped at the content left, so 100 bytes left and len 512 returns 100;
			// with nothing left the call returns -1.
			if (actualLen > totalCipherSize - pos) {
				actualLen = (int) (totalCipherSize - pos);
			}

			int retLen = actualLen;
			int byteOffset = off;
			// 더 읽을 암호화 데이터가 남아있지 않음
			if (actualLen == 0) {
				return -1;
			}
			while (actualLen != 0) {

				// Each time dataIdx comes back to 0 a fresh block is loaded and decrypted.
				if (dataIdx == 0) {
					try {
						makeBuffer();
					} catch (XSyncException e) {
						throw new IOException(e.getMessage());
					}
				}
				if (readNum == -1) {
					return -1;
				}

				// The block's last byte is copied alone and dataIdx reset so the next pass loads a
				// new block.
				if (dataIdx == readNum - 1) {
					dataIdx = 0;
					pos++;
					actualLen--;
					b[byteOffset++] = data[readNum - 1];
				} else {
					// Copies whichever is smaller, bytes left in the buffer or bytes still wanted:
					// dataIdx 100, readNum 512 and actualLen 1000 copy 412, then dataIdx equals
					// readNum and wraps to 0 for a refill.
					int onetimeReadLength = readNum - dataIdx < actualLen ? readNum
							- dataIdx
							: actualLen;
					System.arraycopy(data, dataIdx, b, byteOffset,
							onetimeReadLength);
					pos += onetimeReadLength;
					byteOffset += onetimeReadLength;
					actualLen -= onetimeReadLength;
					dataIdx += onetimeReadLength;
					dataIdx = (dataIdx == readNum) ? 0 : dataIdx;
				}

			}
			decryptionTime += System.currentTimeMillis() - beginTime;
			// Returns the capped length, which can be less than len.
			return retLen;
		} else {

			int retval = 0;
			byte[] actualBuf = null;
			// The native path needs a context with a nonzero native pointer, otherwise it throws.
			if (null != crrContext && 0 != XDRM_CTRL_CONTEXT.getCPtr(crrContext)) {
				// When the caller's range is not the whole array, the native read goes into a
				// temporary array of exactly len bytes that is then copied to b at off; a
				// full-array request reads straight into b, and a negative off is rejected.
				if (off > 0 || (off == 0 && len < b.length)) {
					actualBuf = new byte[len];
				} else if (off == 0) {
					actualBuf = b;
				} else {
					throw new XSyncException.IO(XSyncException.XDRM_E_INVALIDARG,
							"offset < 0");
				}

				// The native call fills actualBuf and its return value is both the result and the
				// amount pos advances.
				retval = XSync20API.XSYNC_fread(crrContext, actualBuf,
						enXdrmEncryptMode.E_PARTIAL_ENCRYPTED);

				if (actualBuf != b) {
					System.arraycopy(actualBuf, 0, b, off, actualBuf.length);
				}

				pos += retval;
			} else {
				throw new XSyncException.IO(XSyncException.XDRM_E_INVALIDARG,
						"context is null or indicates 0 pointer");
			}
			return retval;
		}
	}

	/**
	 * Available Method
	 * 
	 * @return Stream에서 실제로 얻을수 있는 byte 길이
	 * @throws IOException
	 *             IO Exception
	 * @throws XSyncException.IO
	 *             XSync IO Exception
	 */
	public int available() throws IOException, XSyncException.IO {
		if (XSyncCipher.RUNNING_JAVA == cipherRunningMode) {
			// Java mode reports what the buffered file stream can supply; native mode returns
			// XSYNC_GetLength for the context.
			return bis.available();
		} else {
			if (null != crrContext && 0 != XDRM_CTRL_CONTEXT.getCPtr(crrContext)) {
				return XSync20API.XSYNC_GetLength(crrContext);
			} else {
				throw new XSyncException.IO(XSyncException.XDRM_E_INVALIDARG,
						"context is null or cptr is 0");
			}
		}
	}

	/**
	 * skip Method
	 * 
	 * @param is
	 *            InputStream
	 * @param skip
	 *            skip
	 * @return 실제 skip된 위치
	 * @throws IOException
	 *             입출력 예외
	 */
	private long skipInputStream(InputStream is, long skip) throws IOException {
		long remainSkip = skip;
		long skipByte = 0;
		// InputStream.skip may skip fewer bytes than asked, so this loops until done or until a
		// call skips nothing, and returns the count actually skipped.
		while (remainSkip != 0) {
			skipByte = is.skip(remainSkip);
			if (skipByte == 0) {
				break;
			}
			remainSkip -= skipByte;
		}

		return skip - remainSkip;
	}

	/**
	 * 복호화에 사용되는 Cipher 크기를 설정하는 메소드
	 * 
	 * @param cipherMode
	 *            0(64) 또는 1(512)
	 * @throws XSyncException
	 *             cipherMode가 0 또는 1이 아닌 경우
	 */
	void setCipherMode(byte cipherMode) throws XSyncException {
		// Maps the header's cipher mode byte to how many bytes per block are decrypted: 0 gives
		// 64, 1 gives 512.
		if (cipherMode == XSyncHeader.CIPHER_RC4_64) {
			cipherSize = 64;
		} else if (cipherMode == XSyncHeader.CIPHER_RC4_512) {
			cipherSize = 512;
		} else {
			throw new XSyncException(XSyncException.XDRM_E_CNT_CANNOTSETKEY,
					"invalid cipher mode");
		}
	}

	/**
	 * XSync InputStream 및 사용한 리소스 정리
	 */
	public void close() throws IOException {
		// In Java mode close errors are only logged, so the file stream is still closed even if
		// closing the buffered stream failed.
		if (XSyncCipher.RUNNING_JAVA == cipherRunningMode) {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					SimpleLogger log = SimpleLogger.getInstance();
					log.error(this, "cannot close inputstream. "
							+ e.getMessage());
				}
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					SimpleLogger log = SimpleLogger.getInstance();
					log.error(this, "cannot close inputstream. "
							+ e.getMessage());
				}
			}
		} else {
			if (null != crrContext && 0 != XDRM_CTRL_CONTEXT.getCPtr(crrContext)) {
				// 컨텐츠 복호화에 사용한 리소스를 정리 한다.
				int retval = XSync20API.XSYNC_Close(crrContext);
				try {
					XSyncException.checkError(retval);
				} catch (XSyncException e) {
					throw new XSyncException.IO(e);
				}
			} else {
				throw new XSyncException.IO(XSyncException.XDRM_E_INVALIDARG,
						"context is null or cptr is 0");
			}
		}
	}
}

/*
 * Applies an RC4-style keystream to part of a buffer, in place, using either the native routine or
 * the Java one, chosen by runningMode. Because the keystream is XORed in, the same call both
 * encrypts and decrypts.
 */
package com.talsara.xsync.core;

import com.talsara.xsync.XSyncException;

/**
 * The XSyncCipher class is an internal class related to encryption and decryption.<br>
 * <p> User can not perform encryption and decryption by calling this class directly.
 */
public class XSyncCipher {
	public static final int RUNNING_NATIVE = 0;
	public static final int RUNNING_JAVA = 1;
	
	protected static void cipher(byte[] rc4Status, int encSize, int encStartPosition, byte[] buff, int runningMode) throws XSyncException {
		if (runningMode == XSyncCipher.RUNNING_NATIVE) {
			cipherNative(rc4Status, encSize, encStartPosition, buff);
		} else if (runningMode == XSyncCipher.RUNNING_JAVA) {
			cipherJava(rc4Status, encSize, encStartPosition, buff);
		} else {
			throw new XSyncException(XSyncException.XDRM_E_FAIL, "invalid cipher mode", null);
		}
	}
	
	/**
	 * Runs the keystream over buff from encStartPosition for encSize bytes and changes rc4Status
	 * in place. The indices always start at 0 for each call, whatever indices the caller's state
	 * object holds. Any error, such as an index outside buff, is wrapped as an XSyncException.
	 */
	protected static void cipherJava(byte[] rc4Status, int encSize, int encStartPosition, byte[] buff) throws XSyncException {
		try {
			int stateIdx = 0;
			int moveStateIdx = 0;
			
			for (int i = encStartPosition; i < encStartPosition + encSize; i++) {
				stateIdx = (stateIdx + 0x01) & 0xFF;
				byte stateValue = rc4Status[stateIdx];	
				// Adding a signed byte and masking gives the same result as unsigned arithmetic
				// mod 256. For example, 200 + (byte)0xF0 = 200 - 16 = 184, and 200 + 240 = 440 &
				// 0xFF = 184.
				moveStateIdx = (moveStateIdx + stateValue) & 0xFF;
				rc4Status[stateIdx] = rc4Status[moveStateIdx];
				rc4Status[moveStateIdx] = stateValue;
				buff[i] = (byte) (buff[i] ^ rc4Status[(rc4Status[stateIdx] + stateValue) & 0xFF]);
			}
		} catch (Exception e) {
			throw new XSyncException(XSyncException.XDRM_E_CNT_CANNOTSETKEY, "decryption error!", e);
		}
	}
	
	protected native static void cipherNative(byte[] rc4Status, int encSize, int encStartPosition, byte[] buff);
}

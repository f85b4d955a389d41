/*
 * Wraps a native key-generation call: the public generateKey asks the native method for a 256-byte
 * key derived from the user info, then either returns the key field or turns the native return
 * code into an XSyncException.
 */
package com.talsara.xsync.core;

import com.talsara.xsync.XSyncException;

/** 
 * The KeyGenerator class is an internal class related to generating a key.
 */
public class KeyGenerator {
	private byte[] key = null;
	private static final int SUCCESS = 0;
	private static final int INVALID_KEY_SIZE = 1;
	private static final int LICENSE_KEY_SIZE = 256;
	private static final int IB1 = 1;
	private static final int IB2 = 2;
	private static final int IB3 = 4;
	private static final int IB4 = 8;
	private static final int IB6 = 32;
	private static final int IB10 = 512;
	private static final int IB11 = 1024;
	private static final int IB12 = 2048;
	
	/**
	 * This method generates key for locking and unlocking contents.<br>
	 * XSyncException is thrown when key size is invalid or the api has expired.
	 * @param userInfo (byte[]) User specified user info.
	 * @return (byte[]) Generated Key array. The size of key is 256 byte.
	 * @throws XSyncException Thrown when key cannot be generated.
	 */
	public byte[] generateKey(byte[] userInfo) throws XSyncException {
		// A return code of 0 means success and 1 means a bad key size. Any other code is reported
		// as expiry, and both failure branches carry the same numeric code.
		int retCode = generateKey(userInfo, LICENSE_KEY_SIZE);
		if (retCode == SUCCESS) {
			// Returns the array held in the key field as is, without copying it.
			return getKey();
		} else if (retCode == INVALID_KEY_SIZE) {
			throw new XSyncException(2147500037L, "invalid key size.");
		} else {
			throw new XSyncException(2147500037L, "xsync api expired.");
		}
	}
	
	protected native int generateKey(byte[] userInfo, int keySize);
	
	protected byte[] getKey() {
		return key;
	}
	
	protected void setKey(byte[] key) {
		this.key = key;
	}
	
	public static final int getTime() {
		// Counts time in units of 100 seconds (1000 * 100 ms). For example, 1,000,000 ms gives 10,
		// and integer division drops any remainder.
		return (int) (System.currentTimeMillis() / (1000 * 100));		
	}
}

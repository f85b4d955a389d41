/*
 * Keeps an encrypted record of the last access time on the device to detect the clock being set
 * backwards. Each public call opens the XSyncDbAdapter, works on row 1, and closes the adapter in
 * finally. A time is stored as its millisecond value in decimal text, ciphered with a key derived
 * from the device key, then hex-encoded. Reading decodes the hex, applies the same cipher call and
 * parses the digits. updateAccessTime rejects a time earlier than the stored one and otherwise
 * moves the stored time forward, while resetAccessTime overwrites it with no check.
 */
package com.talsara.xsync.core;

import android.content.Context;
import android.database.Cursor;

import com.talsara.xsync.Util;
import com.talsara.xsync.XSyncException;

import java.util.Date;

public class XSyncDbManager {

	private String deviceKey = null;
	private KeyGenerator keyGenerator = new KeyGenerator();
	private int cipherRunningMode = 0;

	public XSyncDbManager(String deviceKey, int cipherRunningMode) throws XSyncException {
		if (deviceKey == null) {
			throw new XSyncException(2147942487L, "device key is null");
		}

		// Length is counted in chars, but the key material used later is the byte form from
		// deviceKey.getBytes().
		if (deviceKey.length() > XSyncContent.MAX_DEVICE_KEY_SIZE) {
			throw new XSyncException(2147942487L, "too long device key.");
		}
		this.deviceKey = deviceKey;
		this.cipherRunningMode = cipherRunningMode;
	}

	
	/**
	 * This constructor skips the length check and leaves cipherRunningMode at 0.
	 */
	public XSyncDbManager(String deviceKey) throws XSyncException {
		if (deviceKey == null) {
			throw new XSyncException(2147942487L, "device key is null");
		}

		this.deviceKey = deviceKey;
	}
	
	public void resetAccessTime(Context ctx, Date nowDate)
			throws XSyncException {
		if (ctx == null) {
			throw new XSyncException(2147500037L, "android context is null.");
		}

		XSyncDbAdapter xSyncDbAdapter = null;

		try {
			xSyncDbAdapter = new XSyncDbAdapter(ctx);
			xSyncDbAdapter.open();
			// Deleting first keeps the fixed-id insert from failing when a row already exists.
			xSyncDbAdapter.deleteAccessTime();
			xSyncDbAdapter.createAccessTime(date2String(nowDate));
		} catch (XSyncException e) {
			throw e;
		} catch (Exception e) {
			throw new XSyncException(2147796743L, "xsync db reset error!", e);
		} finally {
			if (xSyncDbAdapter != null) {
				xSyncDbAdapter.close();
			}
		}
	}
	
	public void updateAccessTime(Context ctx, Date nowDate)
			throws XSyncException {
		if (ctx == null) {
			throw new XSyncException(2147500037L, "android context is null.");
		}

		XSyncDbAdapter xSyncDbAdapter = null;

		try {
			xSyncDbAdapter = new XSyncDbAdapter(ctx);
			xSyncDbAdapter.open();

			Cursor accessCur = xSyncDbAdapter.fetchAllAccessTime();

			// On first use there is no stored time, so the current time is recorded with no
			// rollback check.
			if (accessCur.getCount() == 0) {
				xSyncDbAdapter.createAccessTime(date2String(nowDate));
				accessCur.close();
			} else {
				accessCur.moveToFirst();
				Date dbDate = string2Date(accessCur.getString(1));
				accessCur.close();
				// For example, a stored 1000 ms and a current 900 ms throws, while equal times
				// pass and the stored value is then rewritten.
				if (dbDate.getTime() > nowDate.getTime()) {
					throw new XSyncException(2147796485L, "drm time rollback. license expire!");
				}
				xSyncDbAdapter.updateAccessTime(date2String(nowDate));
			}

		} catch (XSyncException e) {
			throw e;
		} catch (Exception e) {
			throw new XSyncException(2147796743L, "xsync db update error!", e);
		} finally {
			if (xSyncDbAdapter != null) {
				xSyncDbAdapter.close();
			}
		}
	}

	private String date2String(Date nowDate) throws XSyncException {
		// For example, 1000 ms becomes the four bytes of "1000", which are ciphered in place over
		// their whole length starting at offset 0.
		byte[] bytesOfDate = (nowDate.getTime() + "").getBytes();
		// A fresh cipher state is built on each call, so encoding and decoding both start from the
		// same state.
		XSyncCipherState cs = new XSyncCipherState(getLicenseKey());
		XSyncCipher.cipher(cs.getState(), bytesOfDate.length, 0, bytesOfDate,
				cipherRunningMode);

		return Util.dumpHex(bytesOfDate);
	}

	private Date string2Date(String nowDateString) throws XSyncException {
		byte[] bytesOfString = Util.parseHexaString(nowDateString);
		XSyncCipherState cs = new XSyncCipherState(getLicenseKey());
		XSyncCipher.cipher(cs.getState(), bytesOfString.length, 0,
				bytesOfString, cipherRunningMode);
		System.out.println("DATA STRING ::: [" + nowDateString + "]["
				+ new String(bytesOfString) + "]");

		// If the deciphered bytes are not decimal digits, parseLong throws, and updateAccessTime
		// wraps that as an XSyncException.
		return new Date(Long.parseLong(new String(bytesOfString)));
	}

	private byte[] getLicenseKey() throws XSyncException {
		// getBytes uses the platform default charset.
		return keyGenerator.generateKey(deviceKey.getBytes());
	}

}

/*
 * Converts between byte arrays and uppercase hex text or little-endian numbers, and closes streams
 * without throwing; each helper stands alone and keeps no state.
 */
package com.talsara.xsync;

import java.io.IOException;
import java.io.InputStream;

/**
 * Small helpers shared by the XSync classes: closing streams, hex strings and little-endian
 * lengths.
 */
public class Util {
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	public static void close(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				// A failed close is printed and swallowed, and a null stream is skipped, so
				// callers never see an exception from here.
				e.printStackTrace();
			}
		}
	}

	public static String dumpHex(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			// Masking with 0x0F undoes sign extension: byte -1 gives index 15 twice, so "FF".
			sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
		}
		return sb.toString();
	}

	/**
	 * Hex digits in either case, two per byte.
	 */
	public static byte[] parseHexaString(String hex) {
		hex = hex.trim();
		// An odd trailing digit is dropped by the halving, and a pair that is not hex makes
		// parseInt throw NumberFormatException.
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return data;
	}

	public static long byteToLittleEndian(byte[] data) {
		long value = 0;
		// Starting at the last byte puts data[0] lowest: {0x34, 0x12} gives 0x1234.
		for (int i = data.length - 1; i >= 0; i--) {
			value = (value << 8) | (data[i] & 0xFF);
		}
		return value;
	}

	public static byte[] longToLittleEndian(long value, int size) {
		byte[] data = new byte[size];
		for (int i = 0; i < size; i++) {
			data[i] = (byte) (value >> (8 * i));
		}
		return data;
	}
}

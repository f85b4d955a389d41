/*
 * Builds test files end to end: encryptedLicense writes license XML in euc-kr and ciphers it in
 * place with a key made from the device key, pack hands that license and the fixed CEK to
 * XSyncSimplePackager, and zip, readAll and read make and check the bodies.
 */
package com.talsara.xsync.core;

import com.talsara.xsync.Util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Random;
import java.util.zip.ZipOutputStream;

/**
 * Makes XSync content for the tests: a license encrypted with the device key, as nothing in the
 * library encrypts one, and a body packed by XSyncSimplePackager.
 */
public class TestContent {
	static {
		System.loadLibrary("xsync-keygen");
	}

	/**
	 * The same CEK goes to the packager and, as uppercase hex, into the license's PACKKEY, so the
	 * two agree.
	 */
	public static final byte[] CEK = Util.parseHexaString("00112233445566778899aabbccddeeff");
	public static final String COUNT_UNLIMITED = "<PERMISSION NAME=\"COUNT\" VALUE=\"-1\"/>";

	public static String subscription(String begin, String end) {
		return "<PERMISSION NAME=\"SUBSCRIPTION\" BEGINDATE=\"" + begin + "\" ENDDATE=\"" + end + "\"/>";
	}

	public static byte[] encryptedLicense(String deviceKey, String permissions) throws Exception {
		String xml = "<LICENSE TYPE=\"NORMAL\"><LID>L1</LID><WHEN>2024-01-01</WHEN><CID>C1</CID>"
				+ "<TITLE>test</TITLE><PACKKEY>" + Util.dumpHex(CEK) + "</PACKKEY>" + permissions
				+ "</LICENSE>";
		byte[] license = xml.getBytes("euc-kr");
		// The device key becomes bytes in the platform charset before the key is generated from
		// them.
		XSyncCipherState state = new XSyncCipherState(new KeyGenerator().generateKey(deviceKey.getBytes()));
		// The whole license is ciphered from offset 0 with the Java cipher, overwriting the plain
		// XML in the same array.
		XSyncCipher.cipher(state.getState(), license.length, 0, license, XSyncCipher.RUNNING_JAVA);
		return license;
	}

	public static File pack(File out, byte[] plain, String deviceKey, String permissions) throws Exception {
		return pack(out, plain, deviceKey, permissions, "", null);
	}

	public static File pack(File out, byte[] plain, String deviceKey, String permissions, String meta,
			String domainName) throws Exception {
		XSyncSimplePackager packager = new XSyncSimplePackager();
		packager.setDeviceKey(deviceKey);
		packager.setCek(CEK);
		packager.setRawEncLicense(encryptedLicense(deviceKey, permissions));
		packager.setMeta(meta);
		packager.setDomainName(domainName);
		// out needs a parent folder here, as every test's temporary folder gives it.
		out.getParentFile().mkdirs();
		packager.xsyncPack(out, new ByteArrayInputStream(plain));
		return out;
	}

	public static byte[] randomBytes(int size, long seed) {
		byte[] data = new byte[size];
		new Random(seed).nextBytes(data);
		return data;
	}

	/** A zip of name, data pairs; names ending in / are folders, odd pairs are stored. */
	public static byte[] zip(String charset, Object... nameData) throws IOException {
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(bytes, java.nio.charset.Charset.forName(charset));
		for (int i = 0; i < nameData.length; i += 2) {
			java.util.zip.ZipEntry entry = new java.util.zip.ZipEntry((String) nameData[i]);
			byte[] data = (byte[]) nameData[i + 1];
			// i steps by two, so i % 4 == 2 picks every second pair: for pairs a, b, c at i = 0,
			// 2, 4, only b is stored.
			if (i % 4 == 2) {
				java.util.zip.CRC32 crc = new java.util.zip.CRC32();
				crc.update(data);
				// A STORED entry needs its size and CRC before putNextEntry, or ZipOutputStream
				// throws ZipException.
				entry.setMethod(java.util.zip.ZipEntry.STORED);
				entry.setSize(data.length);
				entry.setCrc(crc.getValue());
			}
			zos.putNextEntry(entry);
			zos.write(data);
			zos.closeEntry();
		}
		zos.close();
		return bytes.toByteArray();
	}

	public static byte[] readAll(InputStream is) throws IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[700];
		int n;
		// Reads until -1 and then closes the stream, so callers must not use it again.
		while ((n = is.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		is.close();
		return out.toByteArray();
	}

	public static byte[] read(File file) throws IOException {
		return Files.readAllBytes(file.toPath());
	}

}

/*
 * Covers one support class per test: XSyncDetector on packed, plain and missing files,
 * XDRMInfoManager writing its info file into folders, XSyncDbManager refusing a clock set back,
 * XSyncCipherInputStream over a file ciphered in 512-byte blocks, and the code mapping of
 * XSyncException.checkError.
 */
package com.talsara.xsync.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.talsara.xsync.XSyncException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XSyncSupportTest {
	static {
		System.loadLibrary("xsync-keygen");
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void detectorTellsXSyncFilesFromPlainOnes() throws Exception {
		File xsync = TestContent.pack(new File(tmp.getRoot(), "x.xsync"), new byte[10], "dev", TestContent.COUNT_UNLIMITED);
		XSyncDetector detector = new XSyncDetector(xsync);
		assertTrue(detector.isXSyncFile());
		assertTrue(detector.isSupportedVersion());
		assertEquals("02.00.01.00", detector.getVersion());

		File plain = tmp.newFile("plain.txt");
		Files.write(plain.toPath(), "just some plain text, not protected".getBytes());
		// Both the instance check and the static one return false for plain text.
		assertFalse(new XSyncDetector(plain).isXSyncFile());
		assertFalse(XSyncDetector.isXSyncFile(plain));
		// A missing file gives false instead of an exception.
		assertFalse(XSyncDetector.isXSyncFile(new File(tmp.getRoot(), "missing")));
	}

	@Test
	public void xdrmInfoIsWrittenIntoEachDestination() throws Exception {
		File a = tmp.newFolder("a");
		File b = tmp.newFolder("b");
		// The six-argument form also writes the MTP IDs, and every listed folder gets its own copy
		// of FILE_NAME.
		XDRMInfoManager.createXDRMInfo("V1", "P1", "MV", "MP", "dev", new File[] { a, b });
		String info = new String(TestContent.read(new File(b, XDRMInfoManager.FILE_NAME)));
		assertTrue(info.contains("<VID>V1</VID>") && info.contains("<PID>P1</PID>"));
		assertTrue(info.contains("<MTP_VID>MV</MTP_VID>") && info.contains("<MTP_PID>MP</MTP_PID>"));
		assertTrue(info.contains("<DEVKEY>dev</DEVKEY>"));
		assertTrue(new File(a, XDRMInfoManager.FILE_NAME).exists());
		try {
			// The short form without MTP IDs must throw IOException when a destination folder does
			// not exist.
			XDRMInfoManager.createXDRMInfo("V1", "P1", "dev", new File[] { new File(tmp.getRoot(), "none") });
			fail("missing destination accepted");
		} catch (IOException expected) {
		}
	}

	@Test
	public void accessTimeRefusesAClockSetBack() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		XSyncDbManager db = new XSyncDbManager("dev0123456789", 1);
		db.resetAccessTime(context, new Date(2000000L));
		// Times are milliseconds; 3000000 follows 2000000 and is stored, so 2500000 next counts as
		// a clock set back.
		db.updateAccessTime(context, new Date(3000000L));
		try {
			db.updateAccessTime(context, new Date(2500000L));
			fail("time rollback accepted");
		} catch (XSyncException e) {
			assertEquals(2147796485L, e.getErrorCode());
		}
		// The reset lowers the stored time, so a fresh manager accepts 1500000 though it is before
		// 3000000.
		db.resetAccessTime(context, new Date(1000000L));
		new XSyncDbManager("dev0123456789", 1).updateAccessTime(context, new Date(1500000L));
		try {
			// A device key of 34 characters is refused already by the constructor.
			new XSyncDbManager("0123456789012345678901234567890123", 1);
			fail("long device key accepted");
		} catch (XSyncException e) {
			assertEquals(2147942487L, e.getErrorCode());
		}
	}

	@Test
	public void cipherInputStreamReadsAndSkips() throws Exception {
		byte[] plain = TestContent.randomBytes(2000, 9);
		byte[] encrypted = plain.clone();
		XSyncCipherState state = new XSyncCipherState(TestContent.CEK);
		// Each 512-byte block is ciphered from a reset state: 2000 bytes make blocks of 512, 512,
		// 512 and 464, and the stream must undo them the same way.
		for (int block = 0; block < encrypted.length; block += 512) {
			XSyncCipher.cipherJava(state.getState(), Math.min(512, encrypted.length - block), block, encrypted);
			state.reset();
		}
		File raw = tmp.newFile("raw.enc");
		Files.write(raw.toPath(), encrypted);

		XSyncCipherInputStream in = new XSyncCipherInputStream(raw, TestContent.CEK);
		byte[] head = new byte[100];
		assertEquals(100, in.read(head));
		assertArrayEquals(Arrays.copyOf(plain, 100), head);
		assertEquals(plain[100] & 0xFF, in.read());
		// After 100 bytes and one more the position is 101; skipping 1000 moves it to 1101, where
		// the rest starts.
		assertEquals(1000, in.skip(1000));
		ByteArrayOutputStream rest = new ByteArrayOutputStream();
		byte[] buf = new byte[300];
		int n;
		// Runs until read returns -1 or 0, collecting the last 899 bytes.
		while ((n = in.read(buf, 0, buf.length)) > 0) {
			rest.write(buf, 0, n);
		}
		in.close();
		assertArrayEquals(Arrays.copyOfRange(plain, 1101, 2000), rest.toByteArray());
	}

	@Test
	public void checkErrorMapsCodes() throws Exception {
		// 0 means success and must not throw.
		XSyncException.checkError(0);
		try {
			XSyncException.checkError(XSyncException.XDRM_E_FILENOTFOUND);
			fail();
		} catch (XSyncException e) {
			assertEquals(XSyncException.XDRM_E_FILENOTFOUND, e.getErrorCode());
		}
		try {
			// A code outside the known constants is reported as XDRM_E_FAIL.
			XSyncException.checkError(0x8004FFFFL);
			fail();
		} catch (XSyncException e) {
			assertEquals(XSyncException.XDRM_E_FAIL, e.getErrorCode());
		}
	}
}

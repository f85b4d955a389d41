/*
 * Runs the engine path with both native libraries loaded: each test packs a fresh file, creates
 * the key object for devn and opens the content in mode 0, and releaseKey drops the key object
 * after every test.
 */
package com.talsara.xsync.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import com.talsara.xsync.XSyncException;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Cipher running mode 0: the content is read through the native engine. */
@RunWith(RobolectricTestRunner.class)
public class XSyncEngineTest {
	static {
		System.loadLibrary("xsync-keygen");
		System.loadLibrary("XSync20Test");
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final Context context = RuntimeEnvironment.getApplication();
	private final byte[] plain = TestContent.randomBytes(3000, 10);

	@After
	public void releaseKey() {
		// Only one key object may exist at a time, so without this the next test's
		// initializeKeyObj would fail, as keyObjectMustBeReleasedBeforeANewOne shows.
		XSyncContent.uninitializeKeyObj();
	}

	private XSyncContent open(String permissions) throws Exception {
		File file = TestContent.pack(new File(tmp.getRoot(), "n.xsync"), plain, "devn", permissions);
		// The key object is created before the content, for the same device key the file was
		// packed with.
		XSyncContent.initializeKeyObj("devn", 0);
		return new XSyncContent(file, "devn", 0);
	}

	@Test
	public void streamReadsThePlainBody() throws Exception {
		assertArrayEquals(plain, TestContent.readAll(open(TestContent.COUNT_UNLIMITED).getInputStream(context)));
	}

	@Test
	public void streamReadsSingleBytesPartsOfABufferAndSkips() throws Exception {
		java.io.InputStream in = open(TestContent.COUNT_UNLIMITED).getInputStream(context);
		assertEquals(plain[0] & 0xFF, in.read());
		byte[] buf = new byte[100];
		// Ten bytes land at buf[5] to buf[14], taken from plain[1] to plain[10] after the
		// single-byte read.
		assertEquals(10, in.read(buf, 5, 10));
		assertArrayEquals(Arrays.copyOfRange(plain, 1, 11), Arrays.copyOfRange(buf, 5, 15));
		// After skipping 1500 the position is 1511, and reading that byte leaves it at 1512.
		assertEquals(1500, in.skip(1500));
		assertEquals(plain[1511] & 0xFF, in.read());
		// skip stops at the end and returns only the 3000 - 1512 = 1488 bytes left.
		assertEquals(1488, in.skip(5000));
		assertEquals(-1, in.read());
		in.close();
	}

	@Test
	public void randomAccessSeeksAndReads() throws Exception {
		XSyncRandomAccess ra = open(TestContent.COUNT_UNLIMITED).getRandomAccessFile(context);
		ra.seek(700);
		byte[] buf = new byte[1000];
		assertEquals(1000, ra.read(buf));
		assertArrayEquals(Arrays.copyOfRange(plain, 700, 1700), buf);
		assertEquals(1700, ra.getFilePointer());
		ra.seek(2500);
		assertEquals(500, ra.read(buf));
		assertArrayEquals(Arrays.copyOfRange(plain, 2500, 3000), Arrays.copyOf(buf, 500));
		ra.close();
	}

	@Test
	public void keyObjectMustBeReleasedBeforeANewOne() throws Exception {
		XSyncContent.initializeKeyObj("devn", 0);
		try {
			XSyncContent.initializeKeyObj("devn", 0);
			fail("second key object made");
		} catch (XSyncException e) {
			// The first key object is still held here, and releaseKey frees it after the test.
			assertEquals(2147795203L, e.getErrorCode());
		}
	}

	@Test
	public void engineRefusesAnExpiredLicense() throws Exception {
		try {
			// Whichever step of open throws, releaseKey still runs after the test.
			open(TestContent.subscription("2000-01-01-00-00-00", "2001-01-01-00-00-00"));
			fail("expired license opened");
		} catch (XSyncException e) {
			assertEquals(XSyncException.XDRM_E_FAIL, e.getErrorCode());
		}
	}
}

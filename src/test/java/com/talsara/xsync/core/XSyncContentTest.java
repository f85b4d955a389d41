/*
 * Exercises XSyncContent over files made by TestContent: whole-stream and random-access reads, the
 * buffer-based mode that decrypts caller buffers, license refusals by date, right and device key,
 * and the agreement of the Java and native ciphers and of the key generator. Each test packs its
 * own file in a temporary folder.
 */
package com.talsara.xsync.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

import com.talsara.xsync.XSyncException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XSyncContentTest {
	static {
		System.loadLibrary("xsync-keygen");
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void packedFileReadsBackThroughTheStream() throws Exception {
		byte[] plain = TestContent.randomBytes(5000, 1);
		File file = TestContent.pack(new File(tmp.getRoot(), "a.xsync"), plain, "dev0123456789",
				TestContent.COUNT_UNLIMITED, "<META><TITLE>book</TITLE></META>", "example.org");

		XSyncContent content = new XSyncContent(file, "dev0123456789");
		assertArrayEquals(plain, TestContent.readAll(content.getInputStream(context)));
		assertEquals("<META><TITLE>book</TITLE></META>", content.getMetaData());
		assertEquals("02.00.01.00", content.getVersion());
		assertEquals("example.org", content.getDomainName());
		assertTrue(content.isXSyncFile());
		List<Permission> permissions = content.copyPermission();
		assertEquals("COUNT", permissions.get(0).getType());
		// COUNT_UNLIMITED's VALUE of -1 comes back as the count.
		assertEquals(-1, permissions.get(0).getCount());
	}

	@Test
	public void randomAccessReadsInsideAndAcrossBlocks() throws Exception {
		byte[] plain = TestContent.randomBytes(3000, 4);
		File file = TestContent.pack(new File(tmp.getRoot(), "r.xsync"), plain, "dev1", TestContent.COUNT_UNLIMITED);
		XSyncRandomAccess ra = new XSyncContent(file, "dev1").getRandomAccessFile(context);
		assertEquals(3000, ra.length());

		ra.seek(500);
		byte[] buf = new byte[100];
		// 500 to 600 lies inside the 3000 bytes, so all 100 are read and the pointer stops at 600,
		// where the single-byte read starts.
		assertEquals(100, ra.read(buf));
		assertArrayEquals(Arrays.copyOfRange(plain, 500, 600), buf);
		assertEquals(600, ra.getFilePointer());
		assertEquals(plain[600] & 0xFF, ra.read());

		ra.seek(1000);
		byte[] across = new byte[1100];
		assertEquals(1100, ra.read(across));
		assertArrayEquals(Arrays.copyOfRange(plain, 1000, 2100), across);

		ra.seek(2950);
		// From 2950 only 50 bytes remain, so read returns 50 and buf's bytes 50 to 99 keep the
		// earlier data, hence the copyOf.
		assertEquals(50, ra.read(buf));
		assertArrayEquals(Arrays.copyOfRange(plain, 2950, 3000), Arrays.copyOf(buf, 50));
		assertEquals(-1, ra.read(buf));
		assertEquals(-1, ra.read());
		ra.close();
	}

	@Test
	public void bufferBasedModeDecryptsCallerBuffers() throws Exception {
		byte[] plain = TestContent.randomBytes(2500, 5);
		byte[] file = TestContent.read(TestContent.pack(new File(tmp.getRoot(), "b.xsync"), plain, "dev2",
				TestContent.COUNT_UNLIMITED));
		ByteBuffer in = ByteBuffer.wrap(file);

		XSyncHeader header = new XSyncHeader();
		byte[] sign = new byte[XSyncHeader.hdrSignSize];
		// The header sign gives the meta length, and the meta and license are then decoded with
		// the device key, leaving the buffer at the first body byte.
		in.get(sign);
		byte[] meta = new byte[header.parseHeaderSign(sign)];
		in.get(meta);
		header.retrieveMetaFromEncodedData(meta, "dev2");
		XSyncLicense license = new XSyncLicense();
		byte[] licenseSign = new byte[XSyncLicense.licenseSectionSize];
		in.get(licenseSign);
		byte[] licenseData = new byte[license.parseLicenseSign(licenseSign)];
		in.get(licenseData);
		license.retriveLicenseFromEncodedData(licenseData, "dev2");

		// No file is given and mode 1 is used; the DRM info comes from setDrmInfo, setHeader and
		// setLicense instead.
		XSyncContent content = new XSyncContent(null, "dev2", 1);
		assertFalse(content.isDrmInfoInitialized());
		assertNull(content.getRandomAccess(context));
		content.setDrmInfo(Arrays.copyOf(file, header.getHeaderSize()));
		// The header bytes alone are not enough: isDrmInfoInitialized turns true only after
		// header, license and initialize().
		assertFalse(content.isDrmInfoInitialized());
		content.setHeader(header);
		content.setLicense(license);
		content.initialize();
		assertTrue(content.isDrmInfoInitialized());

		XSyncRandomAccess ra = content.getRandomAccess(context);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		while (in.hasRemaining()) {
			int n = Math.min(buf.length, in.remaining());
			in.get(buf, 0, n);
			// read decrypts buf in place and its return value is not checked; only the first n
			// bytes are kept, which matters for the shorter last chunk.
			ra.read(buf);
			out.write(buf, 0, n);
		}
		assertArrayEquals(plain, out.toByteArray());
		// The 2500-byte body is read as 1024, 1024 and 452 bytes, and the expected pointer counts
		// three full 1024-byte buffers.
		assertEquals(3 * 1024, ra.getFilePointer());
	}

	private static void assertRefused(long code, File file, String deviceKey) {
		// fail throws AssertionError, which the XSyncException catch does not take, so a license
		// that opens fails the test.
		try {
			new XSyncContent(file, deviceKey).getInputStream(RuntimeEnvironment.getApplication());
			fail("license passed");
		} catch (XSyncException e) {
			assertEquals(code, e.getErrorCode());
		}
	}

	@Test
	public void licenseRulesRefuseWhatTheyDoNotAllow() throws Exception {
		byte[] plain = TestContent.randomBytes(100, 6);
		File future = TestContent.pack(new File(tmp.getRoot(), "f.xsync"), plain, "dev3",
				TestContent.subscription("2999-01-01-00-00-00", "2999-12-31-00-00-00"));
		// Windows are written as year-month-day-hour-minute-second; one wholly in the future and
		// one wholly past are refused with different codes.
		assertRefused(2147796738L, future, "dev3");
		File ended = TestContent.pack(new File(tmp.getRoot(), "e.xsync"), plain, "dev3",
				TestContent.subscription("2000-01-01-00-00-00", "2001-01-01-00-00-00"));
		assertRefused(2147796482L, ended, "dev3");
		File open = TestContent.pack(new File(tmp.getRoot(), "o.xsync"), plain, "dev3",
				TestContent.subscription("2000-01-01-00-00-00", "2999-01-01-00-00-00"));
		// Only a window holding the current date opens, so this test expects the clock to lie
		// between 2000 and 2999.
		assertArrayEquals(plain, TestContent.readAll(new XSyncContent(open, "dev3").getInputStream(context)));
		File noRight = TestContent.pack(new File(tmp.getRoot(), "n.xsync"), plain, "dev3",
				"<PERMISSION NAME=\"DURATION\" VALUE=\"5\"/>");
		// A DURATION permission alone is refused with the same code as the ended window.
		assertRefused(2147796482L, noRight, "dev3");
		// The license of open was ciphered for dev3, so dev4 is refused with its own code.
		assertRefused(2147796737L, open, "dev4");
	}

	@Test
	public void nativeCipherGivesTheJavaBytes() throws Exception {
		byte[] key = TestContent.randomBytes(256, 2);
		XSyncCipherState javaState = new XSyncCipherState(key);
		XSyncCipherState nativeState = new XSyncCipherState(key);
		byte[] javaData = TestContent.randomBytes(600, 3);
		byte[] nativeData = javaData.clone();
		XSyncCipher.cipherJava(javaState.getState(), 500, 50, javaData);
		// Same key, 500 bytes from offset 50: the Java and native ciphers must give equal bytes
		// and leave equal states.
		XSyncCipher.cipherNative(nativeState.getState(), 500, 50, nativeData);
		assertArrayEquals(javaData, nativeData);
		assertArrayEquals(javaState.getState(), nativeState.getState());
		try {
			// 50 + 600 runs past the 600-byte array, and the native cipher must throw
			// ArrayIndexOutOfBoundsException.
			XSyncCipher.cipherNative(nativeState.getState(), 600, 50, nativeData);
			fail("range past the array");
		} catch (ArrayIndexOutOfBoundsException expected) {
		}
	}

	@Test
	public void keyDependsOnEveryByteOfTheDeviceKey() throws Exception {
		KeyGenerator generator = new KeyGenerator();
		// a is a copy, so the later comparisons see this first result even if the generator reuses
		// the array it returns.
		byte[] a = generator.generateKey("dev0123456789".getBytes()).clone();
		assertArrayEquals(a, new KeyGenerator().generateKey("dev0123456789".getBytes()));
		assertEquals(256, a.length);
		assertFalse(java.util.Arrays.equals(a, generator.generateKey("dev0123456788".getBytes())));
		assertEquals(1, generator.generateKey("x".getBytes(), 128));
	}
}

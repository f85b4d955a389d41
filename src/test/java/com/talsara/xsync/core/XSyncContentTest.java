package com.talsara.xsync.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.List;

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

	static byte[] readAll(InputStream is) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[700];
		int n;
		while ((n = is.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		is.close();
		return out.toByteArray();
	}

	@Test
	public void packedFileReadsBackThroughTheStream() throws Exception {
		byte[] plain = TestContent.randomBytes(5000, 1);
		File file = TestContent.pack(new File(tmp.getRoot(), "a.xsync"), plain, "dev0123456789",
				TestContent.COUNT_UNLIMITED, "<META><TITLE>book</TITLE></META>", "example.org");

		XSyncContent content = new XSyncContent(file, "dev0123456789");
		assertArrayEquals(plain, readAll(content.getInputStream(context)));
		assertEquals("<META><TITLE>book</TITLE></META>", content.getMetaData());
		assertEquals("02.00.01.00", content.getVersion());
		assertEquals("example.org", content.getDomainName());
		assertTrue(content.isXSyncFile());
		List<Permission> permissions = content.copyPermission();
		assertEquals("COUNT", permissions.get(0).getType());
		assertEquals(-1, permissions.get(0).getCount());
	}

	@Test
	public void nativeCipherGivesTheJavaBytes() throws Exception {
		byte[] key = TestContent.randomBytes(256, 2);
		XSyncCipherState javaState = new XSyncCipherState(key);
		XSyncCipherState nativeState = new XSyncCipherState(key);
		byte[] javaData = TestContent.randomBytes(600, 3);
		byte[] nativeData = javaData.clone();
		XSyncCipher.cipherJava(javaState.getState(), 500, 50, javaData);
		XSyncCipher.cipherNative(nativeState.getState(), 500, 50, nativeData);
		assertArrayEquals(javaData, nativeData);
		assertArrayEquals(javaState.getState(), nativeState.getState());
		try {
			XSyncCipher.cipherNative(nativeState.getState(), 600, 50, nativeData);
			assertFalse("range past the array", true);
		} catch (ArrayIndexOutOfBoundsException expected) {
		}
	}

	@Test
	public void keyDependsOnEveryByteOfTheDeviceKey() throws Exception {
		KeyGenerator generator = new KeyGenerator();
		byte[] a = generator.generateKey("dev0123456789".getBytes()).clone();
		assertArrayEquals(a, new KeyGenerator().generateKey("dev0123456789".getBytes()));
		assertEquals(256, a.length);
		assertFalse(java.util.Arrays.equals(a, generator.generateKey("dev0123456788".getBytes())));
		assertEquals(1, generator.generateKey("x".getBytes(), 128));
	}
}

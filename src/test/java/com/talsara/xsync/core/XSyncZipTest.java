/*
 * Packs zip archives with euc-kr names as XSync content, then reads them back through XSyncZipFile
 * and extracts them with XSyncZipExtractor, which is given the txt extension to encrypt.
 * TestContent.zip alternates deflated and stored entries, so each archive mixes both methods.
 */
package com.talsara.xsync.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XSyncZipTest {
	static {
		System.loadLibrary("xsync-keygen");
	}

	/**
	 * A non-ASCII name checks that euc-kr names come back as written.
	 */
	private static final String KOREAN = "\uD55C\uAE00.txt";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final Context context = RuntimeEnvironment.getApplication();
	private final byte[] text = TestContent.randomBytes(1500, 7);
	private final byte[] stored = TestContent.randomBytes(1300, 8);
	private final byte[] page = "<html>page</html>".getBytes();

	private File zipContent(Object... nameData) throws Exception {
		// Every archive is packed to the same z.xsync for devz, with meta and no domain name.
		return TestContent.pack(new File(tmp.getRoot(), "z.xsync"), TestContent.zip("euc-kr", nameData), "devz",
				TestContent.COUNT_UNLIMITED, "<META>m</META>", null);
	}

	@Test
	public void zipFileGivesStoredAndDeflatedEntries() throws Exception {
		// At pair indexes 0, 2 and 4, a.txt is deflated, b.bin stored and the third entry
		// deflated.
		File file = zipContent("a.txt", text, "b.bin", stored, KOREAN, page);
		XSyncZipFile zip = new XSyncZipFile(new XSyncContent(file, "devz"), context);

		assertEquals(3, zip.size());
		List<String> names = new ArrayList<String>();
		for (Enumeration<ZipEntry> e = zip.entries(); e.hasMoreElements();) {
			names.add(e.nextElement().getName());
		}
		// Entries enumerate in archive order.
		assertEquals(List.of("a.txt", "b.bin", KOREAN), names);
		assertEquals(3, zip.getEntries().size());
		assertNull(zip.getEntry("missing"));

		ZipEntry deflated = zip.getEntry("a.txt");
		assertEquals(java.util.zip.ZipEntry.DEFLATED, deflated.getMethod());
		assertArrayEquals(text, TestContent.readAll(zip.getInputStream(deflated, context)));
		ZipEntry plain = zip.getEntry("b.bin");
		assertEquals(java.util.zip.ZipEntry.STORED, plain.getMethod());
		assertArrayEquals(stored, TestContent.readAll(zip.getInputStream(plain, context)));
		assertArrayEquals(page, TestContent.readAll(zip.getInputStream(zip.getEntry(KOREAN), context)));
	}

	private XSyncZipExtractor extractor(File file, File path) throws Exception {
		XSyncContent content = new XSyncContent(file, "devz");
		// Entries ending in txt are expected to come out as XSync files, the others as plain
		// bytes.
		return new XSyncZipExtractor(content, content.getInputStream(context), new String[] { "txt" }, path);
	}

	@Test
	public void extractorEncryptsTheGivenExtensions() throws Exception {
		// Here dir/a.txt and the non-ASCII entry are stored and the rest deflated; the two folder
		// entries carry no data.
		File file = zipContent("dir/", new byte[0], "dir/a.txt", text, "b.bin", stored, KOREAN, page,
				"deep/er/", new byte[0]);
		File out = new File(tmp.getRoot(), "out");
		extractor(file, out).extract();

		assertArrayEquals(stored, TestContent.read(new File(out, "b.bin")));
		// The nested folder entry deep/er/ is created along with its parent.
		assertTrue(new File(out, "deep/er").isDirectory());
		File encrypted = new File(out, "dir/a.txt");
		assertTrue(XSyncDetector.isXSyncFile(encrypted));
		assertArrayEquals(text, TestContent.readAll(new XSyncContent(encrypted, "devz").getInputStream(context)));
		assertArrayEquals(page,
				TestContent.readAll(new XSyncContent(new File(out, KOREAN), "devz").getInputStream(context)));

		XSyncZipExtractor again = extractor(file, out);
		// The first run left out and its folders in place, so a run that may not overwrite is
		// expected to stop with ALREADY_EXISTS_DIRECTORY.
		again.setOverWrite(XSyncZipExtractor.DO_NOT_OVERWITE);
		try {
			again.extract();
			fail("extracted over an existing folder");
		} catch (XSyncZipExtractException e) {
			assertEquals(XSyncZipExtractException.ALREADY_EXISTS_DIRECTORY, e.getErrorCode());
		}
	}

	@Test
	public void extractorRefusesAnEntryOutsideThePath() throws Exception {
		// ../evil.bin resolves to the folder above out.
		File file = zipContent("b.bin", stored, "../evil.bin", page);
		File out = new File(tmp.getRoot(), "out");
		try {
			extractor(file, out).extract();
			fail("entry outside the path extracted");
		} catch (XSyncZipExtractException e) {
			assertEquals(XSyncZipExtractException.CAN_NOT_CREATE_FILE, e.getErrorCode());
		}
		assertFalse(new File(tmp.getRoot(), "evil.bin").exists());
		// b.bin precedes the bad entry in the archive, yet it must not be on disk either.
		assertFalse(new File(out, "b.bin").exists());
	}
}

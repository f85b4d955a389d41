/*
 * Robolectric tests of performTest's buttons. Before each test, a small zip book is packed under a
 * device key into books/book.epub in temporary external storage, with a matching .devkey file
 * beside it. Each test launches the activity with that path as the "file" extra and clicks one
 * button. It then checks the log for "<name> Succeeded" and compares the files written under
 * JavaOut, NativeOut or zipPerformanceTest with the original bytes.
 */
package com.talsara.xsync20.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.talsara.xsync.core.TestContent;
import com.talsara.xsync.core.XSyncContent;
import com.talsara.xsync.core.XSyncDetector;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PerformTestActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final byte[] css = "body { color: black; }".getBytes();
	/**
	 * The entries have distinct sizes (3000, 2000 and the css's 22 bytes), so the logged total of
	 * 5022 is specific to this book.
	 */
	private final byte[] xhtml = TestContent.randomBytes(3000, 20);
	private final byte[] image = TestContent.randomBytes(2000, 21);
	private byte[] book;
	private File dir;
	private File content;

	@Before
	public void makeContent() throws Exception {
		ShadowEnvironment.setExternalStorageDirectory(tmp.getRoot().toPath());
		// Name/bytes pairs follow the first argument, and OEBPS/ with empty bytes is a directory
		// entry.
		book = TestContent.zip("euc-kr", "OEBPS/", new byte[0], "style.css", css, "OEBPS/ch1.xhtml", xhtml,
				"images/p.jpg", image);
		dir = new File(tmp.getRoot(), "books");
		// The key passed to pack must match the .devkey file written next, or decryption fails.
		content = TestContent.pack(new File(dir, "book.epub"), book, "dev0123456789", TestContent.COUNT_UNLIMITED);
		Files.write(new File(dir, "book.epub.devkey").toPath(), "dev0123456789".getBytes());
	}

	/**
	 * This returns the controller rather than the activity, so a test can drive more of the
	 * lifecycle, such as recreate.
	 */
	private ActivityController<performTest> launch() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), performTest.class).putExtra("file",
				content.getAbsolutePath());
		return Robolectric.buildActivity(performTest.class, intent).setup();
	}

	private performTest start() {
		return launch().get();
	}

	/**
	 * Each call builds a new activity, so tests that click twice share only the files on disk.
	 */
	private performTest click(int id, String testName) {
		performTest activity = start();
		activity.findViewById(id).performClick();
		assertTrue(testName + " did not succeed", logged(testName + " Succeeded"));
		return activity;
	}

	/**
	 * This is a substring match over every message logged under the activity's tag during the
	 * test.
	 */
	private static boolean logged(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(performTest.Tag)) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only the three file entries are compared; the OEBPS/ directory entry has no data to check.
	 */
	private void assertBookUnder(File folder) throws Exception {
		assertArrayEquals(css, TestContent.read(new File(folder, "style.css")));
		assertArrayEquals(xhtml, TestContent.read(new File(folder, "OEBPS/ch1.xhtml")));
		assertArrayEquals(image, TestContent.read(new File(folder, "images/p.jpg")));
	}

	@Test
	public void randomAccessButtonDecrypts() throws Exception {
		click(R.id.btnJavaInterfaceTest_RandomA, "JavaRandomAcessTest");
		assertArrayEquals(book, TestContent.read(new File(dir, "JavaOut/book_decrypt.epub")));
	}

	@Test
	public void wrongDeviceKeyFails() throws Exception {
		// The key file is overwritten before the activity starts, so the button works with a key
		// that does not match the pack key.
		Files.write(new File(dir, "book.epub.devkey").toPath(), "other".getBytes());
		start().findViewById(R.id.btnJavaInterfaceTest_RandomA).performClick();
		assertTrue(logged("JavaRandomAcessTest Failed"));
	}

	@Test
	public void streamButtonDecryptsAndUnzips() throws Exception {
		click(R.id.btnJavaInterfaceTest_Stream, "JavaStreamTest_JavaCipher");
		assertArrayEquals(book, TestContent.read(new File(dir, "JavaOut/book_decrypt.epub")));
		assertBookUnder(new File(dir, "JavaOut/dcomp_book_decrypt.epub"));
		// 22 + 3000 + 2000 gives the 5022 bytes that the extraction must report.
		assertTrue(logged("total written: " + (css.length + xhtml.length + image.length)));
	}

	@Test
	public void recreatedActivityKeepsItsContent() throws Exception {
		// recreate destroys and rebuilds the activity from the same intent, so success here shows
		// the "file" extra still reaches the new instance.
		performTest activity = launch().recreate().get();
		activity.findViewById(R.id.btnJavaInterfaceTest_RandomA).performClick();
		assertTrue(logged("JavaRandomAcessTest Succeeded"));
	}

	@Test
	public void bufferRandomButtonDecrypts() throws Exception {
		click(R.id.btnJavaInterfaceTest_BufRandom, "JavaRandomBufferAcessTest");
		assertArrayEquals(book, TestContent.read(new File(dir, "JavaOut/book_decrypt.epub")));
	}

	@Test
	public void bufferSeekButtonDecryptsItsFixedSource() throws Exception {
		byte[] plain = TestContent.randomBytes(6000, 22);
		// The seek button reads this fixed path under the storage root, which is separate from the
		// book and packed with its own key.
		TestContent.pack(new File(tmp.getRoot(), "XSyncTest/seekTest_enc"), plain, "cek012345",
				TestContent.COUNT_UNLIMITED);
		click(R.id.btnJavaInterfaceTest_BufRandomSeek, "JavaRandomBufferSeekAcessTest");
		byte[] out = TestContent.read(new File(tmp.getRoot(),
				"XSyncTest/JavaOut/JavaRandomBufferSeekAcessTest_seekTest_enc"));
		// Four reads are appended, 512 + 33 + 2048 + 128 = 2721 bytes; only the first three are
		// compared, at output offsets 0, 512 and 545.
		assertEquals(512 + 33 + 2048 + 128, out.length);
		// the block-aligned reads; the last one starts 41 bytes into a block
		assertArrayEquals(Arrays.copyOfRange(plain, 1024, 1536), Arrays.copyOfRange(out, 0, 512));
		assertArrayEquals(Arrays.copyOfRange(plain, 4096, 4129), Arrays.copyOfRange(out, 512, 545));
		assertArrayEquals(Arrays.copyOfRange(plain, 2048, 4096), Arrays.copyOfRange(out, 545, 2593));
	}

	@Test
	public void zipButtonExtractsEveryEntry() throws Exception {
		click(R.id.btnJavaInterfaceTest_ZipTest, "JavaZipTest");
		assertBookUnder(new File(dir, "zipPerformanceTest/bookXSyncTest"));
		assertTrue(logged("total written: " + (css.length + xhtml.length + image.length)));
	}

	@Test
	public void zipExtractorButtonEncryptsItsExtensions() throws Exception {
		click(R.id.btnJavaInterfaceTest_ZipExtractor, "JavaZipExtractorTest");
		File out = new File(dir, "JavaOut/bookXSyncTest.epub");
		// The image comes out as plain bytes, while the page must still carry the XSync format and
		// decrypt with the device key.
		assertArrayEquals(image, TestContent.read(new File(out, "images/p.jpg")));
		File page = new File(out, "OEBPS/ch1.xhtml");
		assertTrue(XSyncDetector.isXSyncFile(page));
		assertArrayEquals(xhtml, TestContent.readAll(
				new XSyncContent(page, "dev0123456789").getInputStream(RuntimeEnvironment.getApplication())));
	}

	@Test
	public void viewTestButtonStartsViewTest() throws Exception {
		performTest activity = click(R.id.btnViewTest, "viewTest");
		Intent started = shadowOf(activity).getNextStartedActivity();
		// The click's started intent is checked by component class name only.
		assertEquals(viewTest.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void nativeButtonsDecryptAndUnzip() throws Exception {
		click(R.id.btnNativeInterfaceTest, "NativeTest");
		assertArrayEquals(book, TestContent.read(new File(dir, "NativeOut/book_decrypt.epub")));
		click(R.id.btnNativeInterfaceZipTest, "NativeZipTest");
		// The zip button's output folder drops the .epub suffix used by the decrypted file.
		assertBookUnder(new File(dir, "NativeOut/book_decrypt"));
	}

	@Test
	public void jniButtonDecryptsThroughTheEngine() throws Exception {
		click(R.id.btnJNIInterfaceTest, "JniTest");
		// The JNI path writes to the same JavaOut file as the Java buttons.
		assertArrayEquals(book, TestContent.read(new File(dir, "JavaOut/book_decrypt.epub")));
	}
}

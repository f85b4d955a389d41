/*
 * Robolectric tests of viewTest's paging. pack builds, for one option name, an encrypted zip of
 * ten pages with ten images and a css file under XSyncTest/viewTest. The activity decrypts the
 * current page into viewTest_<option> and loads it in the WebView as a file URL. The tests check
 * wrap-around paging, switching options with the spinner, and removal of the extracted files once
 * the page has loaded.
 */
package com.talsara.xsync20.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.Spinner;

import com.talsara.xsync.core.TestContent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewTestActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final byte[] css = "p { margin: 0; }".getBytes();

	/**
	 * Each page holds its option and number, so an extracted file shows which zip and page it came
	 * from.
	 */
	private static byte[] page(String option, int n) {
		return ("<html>" + option + " " + n + "</html>").getBytes();
	}

	/**
	 * Entries alternate name and bytes. An extra ending in "/" is a directory, and any other extra
	 * holds its own name as content, which is why images/11.jpg is compared with its name's bytes.
	 */
	private File pack(String option, String... extraEntries) throws Exception {
		List<Object> entries = new ArrayList<Object>(List.of("css/", new byte[0], "css/default.css", css));
		for (String extra : extraEntries) {
			entries.add(extra);
			entries.add(extra.endsWith("/") ? new byte[0] : extra.getBytes());
		}
		for (int n = 1; n <= 10; n++) {
			entries.add(n + ".html");
			entries.add(page(option, n));
			entries.add("images/" + n + ".jpg");
			// The image seed equals the page number, so the expected bytes for page 1 can be
			// rebuilt with randomBytes(700, 1).
			entries.add(TestContent.randomBytes(700, n));
		}
		File folder = new File(tmp.getRoot(), "XSyncTest/viewTest");
		TestContent.pack(new File(folder, "viewTest_" + option + "_enc.zip"),
				TestContent.zip("euc-kr", entries.toArray()), "dev0123456789", TestContent.COUNT_UNLIMITED);
		// This returns the folder the activity is expected to extract into, not the zip itself.
		return new File(folder, "viewTest_" + option);
	}

	@Test
	public void pagesMoveWrapAndFollowTheSpinner() throws Exception {
		ShadowEnvironment.setExternalStorageDirectory(tmp.getRoot().toPath());
		File landscape = pack("landscape");
		File cartoon = pack("cartoon", "images/", "images/11.jpg", "images/12.jpg");

		// Only create() runs, and the first page must already be loaded by then.
		viewTest activity = Robolectric.buildActivity(viewTest.class).create().get();
		WebView web = activity.findViewById(R.id.testView);
		assertEquals("file://" + landscape + "/1.html", shadowOf(web).getLastLoadedUrl());
		assertArrayEquals(page("landscape", 1), TestContent.read(new File(landscape, "1.html")));
		assertArrayEquals(TestContent.randomBytes(700, 1), TestContent.read(new File(landscape, "images/1.jpg")));
		assertArrayEquals(css, TestContent.read(new File(landscape, "css/default.css")));

		// Previous from page 1 wraps to 10, and Next from 10 wraps back to 1.
		activity.findViewById(R.id.btnPrevious).performClick();
		assertEquals("file://" + landscape + "/10.html", shadowOf(web).getLastLoadedUrl());
		activity.findViewById(R.id.btnNext).performClick();
		assertEquals("file://" + landscape + "/1.html", shadowOf(web).getLastLoadedUrl());

		Spinner spinner = activity.findViewById(R.id.spnOptSelector);
		// Position 1 switches to the cartoon zip, and the page number is kept, so Next from page 1
		// loads cartoon page 2.
		spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 1, 1);
		activity.findViewById(R.id.btnNext).performClick();
		assertEquals("file://" + cartoon + "/2.html", shadowOf(web).getLastLoadedUrl());
		assertArrayEquals(page("cartoon", 2), TestContent.read(new File(cartoon, "2.html")));
		assertArrayEquals("images/11.jpg".getBytes(), TestContent.read(new File(cartoon, "images/11.jpg")));
	}

	@Test
	public void decodedPageStaysUntilTheShownViewHasLoadedIt() throws Exception {
		ShadowEnvironment.setExternalStorageDirectory(tmp.getRoot().toPath());
		File landscape = pack("landscape");
		viewTest activity = Robolectric.buildActivity(viewTest.class).setup().get();
		WebView web = activity.findViewById(R.id.testView);
		Spinner spinner = activity.findViewById(R.id.spnOptSelector);
		// Even after position 2 is selected, page 2 is still expected under the landscape folder.
		spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 2, 2);
		activity.findViewById(R.id.btnNext).performClick();
		File page = new File(landscape, "2.html");
		assertTrue(page.exists());
		// Reporting the load as finished is what removes the page, its image and the shared css.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		assertFalse(page.exists());
		assertFalse(new File(landscape, "images/2.jpg").exists());
		assertFalse(new File(landscape, "css/default.css").exists());
	}

	@Test
	public void missingContentLoadsNoPage() throws Exception {
		ShadowEnvironment.setExternalStorageDirectory(tmp.getRoot().toPath());
		viewTest activity = Robolectric.buildActivity(viewTest.class).setup().get();
		// With no zip packed, Next must leave no extracted page behind.
		activity.findViewById(R.id.btnNext).performClick();
		assertFalse(new File(tmp.getRoot(), "XSyncTest/viewTest/viewTest_landscape/2.html").exists());
	}
}

/*
 * Drives the app outside the normal tests. It builds a performTest activity from system
 * properties, then replays a click list against whichever activity is current. When a click starts
 * another activity, that activity replaces `current`, so later ids are looked up in it. Finally it
 * reports what `current`'s WebView loaded.
 */
package com.talsara.xsync20.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start, not part of the test run: Robolectric hosts performTest on the content file
 * -Dxsync.file with external storage at -Dxsync.storage, clicks the views named in -Dxsync.clicks
 * (comma-separated ids; id=N selects position N of a spinner), goes on in viewTest when a click
 * starts it, and prints the app's log and the WebView's last loaded URL.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
	@Test
	public void run() throws Exception {
		// Sending ShadowLog to stdout is what makes the app's log appear in the printed output.
		ShadowLog.stream = System.out;
		// This is set before the activity is built, so setup already sees the given storage
		// folder.
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(System.getProperty("xsync.storage")));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), performTest.class).putExtra("file",
				System.getProperty("xsync.file"));
		Activity current = Robolectric.buildActivity(performTest.class, intent).setup().get();

		// An unset property gives "", which splits into one empty token that is skipped; for
		// example "btnViewTest,spnOptSelector=1" is two clicks.
		for (String click : System.getProperty("xsync.clicks", "").split(",")) {
			if (click.isEmpty()) {
				continue;
			}
			String[] idAndPosition = click.split("=");
			// The id name is looked up by reflection on R.id, so an unknown name throws
			// NoSuchFieldException and ends the run.
			View view = current.findViewById(R.id.class.getField(idAndPosition[0]).getInt(null));
			if (idAndPosition.length > 1) {
				Spinner spinner = (Spinner) view;
				int position = Integer.parseInt(idAndPosition[1]);
				spinner.setSelection(position);
				// The listener is called directly after setSelection, so the activity's selection
				// handler has surely run before the next click.
				spinner.getOnItemSelectedListener().onItemSelected(spinner, spinner.getSelectedView(), position,
						spinner.getItemIdAtPosition(position));
			} else {
				view.performClick();
			}
			// Only one started intent is taken per click, and the new activity is built with that
			// same intent so it gets its extras.
			Intent started = shadowOf(current).getNextStartedActivity();
			if (started != null) {
				Class<? extends Activity> next = Class.forName(started.getComponent().getClassName())
						.asSubclass(Activity.class);
				current = Robolectric.buildActivity(next, started).setup().get();
			}
		}

		// Nothing is printed unless the final activity has a WebView under that id.
		View web = current.findViewById(R.id.testView);
		if (web instanceof WebView) {
			System.out.println("WebView last loaded URL: " + shadowOf((WebView) web).getLastLoadedUrl());
		}
	}
}

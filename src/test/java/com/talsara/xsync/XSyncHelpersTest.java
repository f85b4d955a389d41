/*
 * Checks PerformanceMeasurement's logging and unit choice under Robolectric, whose ShadowLog
 * captures android.util.Log output, and checks that unit conversions and a PartialInputStream read
 * return instead of running on.
 */
package com.talsara.xsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talsara.xsync.PerformanceMeasurement.DataUnit;
import com.talsara.xsync.PerformanceMeasurement.TimeUnit;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class XSyncHelpersTest {

	@Test
	public void displayResultGivesSizeAndSpeedWithTheirUnits() {
		PerformanceMeasurement measurement = new PerformanceMeasurement();
		measurement.startTime(0);
		measurement.endTime(3 * 1024 * 1024);
		// Clearing first makes log indexes 1 and 2 refer to lines of this displayResult call.
		ShadowLog.clear();
		measurement.displayResult("copy");

		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("--XSync20Test--");
		// The 3 * 1024 * 1024 given to endTime is logged as the data size: 3145728 / 1024 = 3072
		// kiloByte.
		assertEquals("copy Processed data size: 3072 kiloByte", logs.get(1).msg);
		assertTrue(logs.get(2).msg, logs.get(2).msg.endsWith(" megaByte/ milliSec"));
	}

	@Test
	public void speedTakesTheLargestUnitEachValueReaches() {
		PerformanceMeasurement.Speed speed = new PerformanceMeasurement.Speed(3000, 90000);
		assertEquals(DataUnit.kiloByte, speed.setDataUnit(DataUnit.automatic));
		assertEquals(TimeUnit.miniute, speed.setTimeUnit(TimeUnit.automatic));
		assertEquals(2, speed.getScaledSpeed());
	}

	/** Runs the work on a daemon thread, so a loop that never ends fails the test. */
	private static void assertEnds(Runnable work) throws InterruptedException {
		// An exception thrown by the work ends the thread and is not rethrown here, so a test that
		// needs a result stores it and asserts on it afterwards.
		Thread thread = new Thread(work);
		// A daemon thread still looping after the join cannot keep the test JVM alive.
		thread.setDaemon(true);
		thread.start();
		thread.join(10000);
		assertFalse("still running", thread.isAlive());
	}

	@Test
	public void unitConversionsEnd() throws Exception {
		final PerformanceMeasurement measurement = new PerformanceMeasurement();
		assertEnds(() -> {
			measurement.convertUnits(0, 0, DataUnit.Byte, TimeUnit.miniute, 10L, 30L);
			measurement.convertUnits(1, 0, DataUnit.Byte, TimeUnit.milliSec, 10L, 30L);
			measurement.convertUnits(0, 0, DataUnit.Byte, TimeUnit.miniute, 120000L);
			measurement.convertUnits(0, 1, DataUnit.Byte, TimeUnit.milliSec, 5L);
		});
	}

	@Test
	public void partialStreamStartingPastTheEndIsEmpty() throws Exception {
		// A one-element array lets the lambda hand the read result back to the test thread.
		final int[] read = new int[1];
		assertEnds(() -> {
			try {
				// With 20 past the 10 source bytes, the first read is expected to report end of
				// stream, -1.
				read[0] = new PartialInputStream(new ByteArrayInputStream(new byte[10]), 20, 5).read(new byte[5]);
			} catch (java.io.IOException e) {
				throw new RuntimeException(e);
			}
		});
		assertEquals(-1, read[0]);
	}
}

/*
 * Extends the JDK entry with an offset that only classes of this package can write, and sets the
 * time from a packed MS-DOS stamp.
 */
package com.talsara.xsync.core;

/**
 * A zip entry that also keeps the offset of its local header, so that XSyncZipFile can find the
 * entry's data inside the decrypted content.
 */
public class ZipEntry extends java.util.zip.ZipEntry implements ZipConstants {
	int offset = -1;

	public ZipEntry(String name) {
		super(name);
	}

	public ZipEntry(java.util.zip.ZipEntry entry) {
		super(entry);
	}

	public int getOffset() {
		return offset;
	}

	/**
	 * @param dosTime date and time in MS-DOS format, as the central directory holds them
	 */
	public void setDOSTime(int dosTime) {
		// Bits 0 to 4 hold the seconds halved, so shifting left by one doubles them: a low field
		// of 15 gives 30 seconds.
		int sec = (dosTime << 1) & 0x3e;
		int min = (dosTime >> 5) & 0x3f;
		int hour = (dosTime >> 11) & 0x1f;
		int day = (dosTime >> 16) & 0x1f;
		// MS-DOS months run from 1 to 12, but Calendar months start at 0.
		int month = ((dosTime >> 21) & 0x0f) - 1;
		int year = ((dosTime >> 25) & 0x7f) + 1980;
		java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.clear();
		cal.set(year, month, day, hour, min, sec);
		setTime(cal.getTimeInMillis());
	}
}

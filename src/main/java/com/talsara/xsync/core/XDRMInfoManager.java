/*
 * Writes a small XML descriptor holding the vendor ID, product ID, optional MTP vendor and product
 * IDs, and the device key into XDRMINFO.SYS. The file is written into every given directory. The
 * shorter overload passes null for both MTP values. The XML text is built and encoded to bytes
 * once, and the same bytes are written to each destination in array order.
 */
package com.talsara.xsync.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * XDRMInfoManager Class is for creating xdrminfo.sys file.<br>
 * xdrminfo.sys contains vid, pid, MTP vid, MTP pid, device key.
 */
public class XDRMInfoManager {
	public static final String FILE_NAME = "XDRMINFO.SYS";
	
	/**
	 * This method creates xdrminfo.sys file.<br>
	 * vid, pid, device key are requried args.
	 * @param vid (String) Vendor ID.
	 * @param pid (String) Product ID.
	 * @param devKey (String) Device key.
	 * @param dest (File[]) Destinations of xdrminfo.sys file.
	 * @throws IOException When destination directory is invalid.
	 */
	public static void createXDRMInfo(String vid, String pid, String devKey, File[] dest) throws IOException {
		createXDRMInfo(vid, pid, null, null, devKey, dest);
	}
	
	/**
	 * This method creates xdrminfo.sys file.<br>
	 * vid, pid, device key are requried args; mtpVid and mtpPid may be null.
	 * @param vid (String) Vendor ID.
	 * @param pid (String) Product ID.
	 * @param mtpVid (String) MTP Vendor ID.
	 * @param mtpPid (String) MTP Product ID.
	 * @param devKey (String) Device key.
	 * @param dest (File[]) Destinations of xdrminfo.sys file.
	 * @throws IOException When destination directory is invalid.
	 */
	public static void createXDRMInfo(String vid, String pid, String mtpVid, String mtpPid, String devKey, File[] dest) throws IOException {
		// Values are joined into the markup exactly as given, and a null vid, pid or devKey
		// becomes the text "null".
		StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"euc-kr\"?>\n"); 
		sb.append("<XSYNC_DRM Version=\"02.00.01.00\">\n"); 
		sb.append("\t<DEVICE>\n"); 
		sb.append("\t\t<VID>" + vid + "</VID>\n"); 
		sb.append("\t\t<PID>" + pid + "</PID>\n"); 
		// A null MTP value leaves its element out entirely rather than writing an empty element.
		if (mtpVid != null) sb.append("\t\t<MTP_VID>" + mtpVid + "</MTP_VID>\n");
		if (mtpPid != null) sb.append("\t\t<MTP_PID>" + mtpPid + "</MTP_PID>\n");
		sb.append("\t\t<DEVKEY>" + devKey + "</DEVKEY>\n"); 
		sb.append("\t</DEVICE>\n"); 
		sb.append("</XSYNC_DRM>\n");
		
		byte[] xdrmInfo = sb.toString().getBytes();
		
		// Destinations are written in order. The first failure throws, so files already written
		// stay in place and later directories are not written.
		for (int i = 0; i < dest.length; i++) {
			createFile(xdrmInfo, dest[i]);
		}
	}
	
	private static void createFile(byte[] buf, File dest) throws IOException {
		// Checks that the directory exists and is writable before opening, so the IOException
		// message can name the directory that failed.
		if (! dest.exists()) throw new IOException("NOT exists directory. [" + dest.getAbsolutePath() + "]");
		if (! dest.canWrite()) throw new IOException("NOT writable directory. [" + dest.getAbsolutePath() + "]");
		
		FileOutputStream fos = null;
		
		try {
			// FileOutputStream opens in overwrite mode, so an existing XDRMINFO.SYS is replaced.
			fos = new FileOutputStream(dest.getAbsolutePath() + "/" + FILE_NAME);
			fos.write(buf);
		} finally {
			close(fos);
		}
	}
	
	/**
	 * Close errors are printed rather than thrown, so a failure while closing inside finally
	 * cannot hide the exception from write.
	 */
	private static void close(OutputStream os) {
		try {
			if (os != null) os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

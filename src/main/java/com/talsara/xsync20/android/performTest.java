/*
 * Android activity that benchmarks several ways of decrypting an encrypted content file with a
 * device key: a native JNI call, the XSync stream and random-access readers, hand-parsed header
 * and license blocks, and zip extraction of the decrypted archive. onCreate takes the source path
 * from the launching intent and attaches one listener to each test button. Most listeners call
 * initDefaultDecryptInfo to derive output paths and load the device key into shared fields, log
 * them, then time a test method with the shared PerformanceMeasurement. Most test methods return 0
 * on success and -1 on failure, catching and logging exceptions. In RUNNING_NATIVE mode the global
 * key object is initialized before use and released in a finally block.
 */
package com.talsara.xsync20.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.talsara.xsync.PerformanceMeasurement;
import com.talsara.xsync.XSyncException;
import com.talsara.xsync.core.XSyncCipher;
import com.talsara.xsync.core.XSyncContent;
import com.talsara.xsync.core.XSyncHeader;
import com.talsara.xsync.core.XSyncLicense;
import com.talsara.xsync.core.XSyncRandomAccess;
import com.talsara.xsync.core.XSyncZipExtractor;
import com.talsara.xsync.core.XSyncZipFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class performTest extends Activity {
	/**
	 * Log tag on every message this activity writes; filter on it to see test results and timings.
	 */
	public static final String Tag = "--XSync20Test--";

	static {
		// Both native libraries are loaded once when the class is initialized, before any instance
		// can call nativeExternalCall; xsync-keygen is loaded ahead of the test library.
		try {
			System.loadLibrary("xsync-keygen");
			System.loadLibrary("XSync20Test");
			Log.d(Tag, "-- XSync20 Native Libray Loaded --");
		} catch (Exception loadLibErr) {
			Log.e(Tag, "system laod libray err: " + loadLibErr.getMessage());
		}
	}

	/**
	 * @param srcContentPath
	 *            src file path
	 * @param decOutPath
	 *            dec out path
	 * @param deviceKey
	 *            device key string.
	 * @return retval : 0 success ; -1 error (decrypted through the JNI interface, mode 0)
	 * @throws Exception
	 */
	public int deryptContent(String srcContentPath, String decOutPath,
			String deviceKey) throws Exception {
		// Delegates to the three-argument streamTest, which selects the native cipher mode and so
		// wraps decryption in initializeKeyObj and uninitializeKeyObj.
		return streamTest(srcContentPath, decOutPath, deviceKey);
	}

	/**
	 * Single timer shared by every listener; each listener brackets its test with startTime and
	 * endTime and then logs the result under the test name.
	 */
	PerformanceMeasurement speedChecker = new PerformanceMeasurement();
	/**
	 * Root of external storage, read once when the activity object is created; only the buffered
	 * seek test builds its paths from it.
	 */
	String externalStorageRoot = Environment.getExternalStorageDirectory().getPath();

	/**
	 * These fields are shared mutable state: most listeners rewrite them through
	 * initDefaultDecryptInfo, the buffered seek listener overwrites them with fixed values, and
	 * the view listener passes them as left by whichever test ran before, so the order of button
	 * presses matters.
	 */
	String srcDir = null;
	String srcContentName = null;
	String srcContentPath = null;
	String srcExt = "";
	/**
	 * Replaced by initDefaultDecryptInfo with the source directory plus the requested subfolder.
	 */
	String outDir = "decOut";

	String decOutName = null;
	String decOutPath = null;

	/**
	 * Suffix appended to the full source file name to find the device key file beside it.
	 */
	String devKeyExt = ".devkey";
	/**
	 * Filled from the key file by initDefaultDecryptInfo; a failed read leaves the previous value,
	 * which is null on the first run.
	 */
	String deviceKey = null;

	/**
	 * Splits the srcContentPath field, not the first parameter, into directory, base name and
	 * extension, builds the output path, reads the device key file and creates the output
	 * directory; the first parameter is the suffix placed before the extension. Example:
	 * /sdcard/x/book.epub with suffix null and folder JavaOut gives decOutPath
	 * /sdcard/x/JavaOut/book_decrypt.epub and key file /sdcard/x/book.epub.devkey.
	 */
	private void initDefaultDecryptInfo(String srcFilePath, String outDirName) {
		// A null suffix defaults to _decrypt, so the decrypted file is not named like the source.
		if (null == srcFilePath) {
			srcFilePath = "_decrypt";
		}

		int srcDotPos = srcContentPath.lastIndexOf('.');
		// lastIndexOf gives -1 when there is no dot; that case and index 0 count as no extension,
		// so the position moves to the end, srcExt becomes empty and the name takes the rest of
		// the path.
		if (0 >= srcDotPos) {
			srcDotPos = srcContentPath.length();
		}
		int srcPathEndPos = srcContentPath.lastIndexOf('/');
		// srcDir excludes the trailing slash, srcContentName runs from after the slash up to the
		// dot, and srcExt keeps the dot.
		srcDir = srcContentPath.substring(0, srcPathEndPos);
		srcContentName = srcContentPath.substring(srcPathEndPos + 1, srcDotPos);
		srcExt = srcContentPath.substring(srcDotPos);
		outDir = srcDir;
		// With a null folder name the output goes straight into the source directory.
		if (null != (outDirName)) {
			outDir += '/' + outDirName;
		}
		decOutName = srcContentName + srcFilePath + srcExt;
		decOutPath = outDir + '/' + decOutName;

		// The key file sits beside the source and is named after the full source file name,
		// extension included, plus .devkey.
		File devkeyFile = new File(srcDir + '/' + srcContentName + srcExt
				+ devKeyExt);
		FileInputStream devkeyFileIstream = null;
		int devKeyLen = 0, readLen = 0;
		byte[] devKeyBuf = null;
		try {
			devkeyFileIstream = new FileInputStream(devkeyFile);
			// available() on a local file stream is taken as the whole file length, and the key is
			// then read with a single read call.
			devKeyLen = devkeyFileIstream.available();
			devKeyBuf = new byte[devKeyLen];
			readLen = devkeyFileIstream.read(devKeyBuf);
			// A short read or an empty file is thrown into the catch below, which only prints the
			// trace, so deviceKey keeps its earlier value and the derived output paths are still
			// used.
			if (readLen != devKeyLen) {
				throw (new Exception("readLen != devKeyLen"));
			}
			if (readLen == 0) {
				throw (new Exception("devKeyLen length is 0"));
			}
			// Bytes become the key string using the platform default charset, with any trailing
			// newline in the file kept as part of the key.
			deviceKey = new String(devKeyBuf);
			devKeyBuf = null;
			devkeyFileIstream.close();
			devkeyFileIstream = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// mkdirs creates every missing parent, so a nested output folder needs no separate step;
		// its result is not checked.
		File decOutDir = new File(outDir);
		if (false == decOutDir.exists()) {
			decOutDir.mkdirs();
		}
		decOutDir = null;
	}

	/**
	 * Logs only whether a key is set, never the key itself, along with the source and output paths
	 * under the given index.
	 */
	private void displayDecryptInfo(int index) {
		Log.d(Tag, "deviceKey: " + (null != deviceKey ? "[set]" : "null"));
		Log.d(Tag, "testContentPath [" + index + "]: " + srcContentPath
				+ "\n\t\t\t" + decOutPath);
	}

	Button btnNativeInterfaceTest = null;
	Button btnNativeInterfaceZipTest = null;
	Button btnJNIInterfaceTest = null;
	Button btnJavaInterfaceTest_RandomA = null;
	Button btnJavaInterfaceTest_Stream = null;
	Button btnJavaInterfaceTest_BufRandom = null;
	Button btnJavaInterfaceTest_BufRandomSeek = null;
	Button btnJavaInterfaceTest_ZipTest = null;
	Button btnJavaInterfaceTest_ZipExtractor = null;
	Button btnViewTest = null;

	/**
	 * Reads the content path from the launching intent's file extra and attaches one listener per
	 * test button; the layout must define every id used here, since each findViewById result is
	 * dereferenced at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.performtest);

		// Get file path
		Bundle b = this.getIntent().getExtras();
		// On a fresh start, or when the saved state holds no "file" entry (nothing saves one), the
		// content path comes from the launching intent's extras.
		if (savedInstanceState == null || !savedInstanceState.containsKey("file")) {
			savedInstanceState = b;
		}
		// The cast assumes the extra was stored as a String; from here the path reaches every test
		// through the field.
		srcContentPath = (String) savedInstanceState.get("file");

		btnNativeInterfaceTest = (Button) findViewById(R.id.btnNativeInterfaceTest);
		btnNativeInterfaceZipTest = (Button) findViewById(R.id.btnNativeInterfaceZipTest);
		btnJNIInterfaceTest = (Button) findViewById(R.id.btnJNIInterfaceTest);
		btnJavaInterfaceTest_RandomA = (Button) findViewById(R.id.btnJavaInterfaceTest_RandomA);
		btnJavaInterfaceTest_Stream = (Button) findViewById(R.id.btnJavaInterfaceTest_Stream);
		btnJavaInterfaceTest_BufRandom = (Button) findViewById(R.id.btnJavaInterfaceTest_BufRandom);
		btnJavaInterfaceTest_BufRandomSeek = (Button) findViewById(R.id.btnJavaInterfaceTest_BufRandomSeek);
		btnJavaInterfaceTest_ZipTest = (Button) findViewById(R.id.btnJavaInterfaceTest_ZipTest);
		btnJavaInterfaceTest_ZipExtractor = (Button) findViewById(R.id.btnJavaInterfaceTest_ZipExtractor);
		btnViewTest = (Button) findViewById(R.id.btnViewTest);

		// The listener fields are initialized with the object, before onCreate runs, so they
		// already exist when attached here.
		btnNativeInterfaceTest.setOnClickListener(btnNativeInterfaceTestListener);
		btnNativeInterfaceZipTest.setOnClickListener(btnNativeInterfaceZipTestListener);
		btnJNIInterfaceTest.setOnClickListener(btnJNIInterfaceTestListener);
		btnJavaInterfaceTest_RandomA.setOnClickListener(btnJavaInterfaceTest_RandomAListener);
		btnJavaInterfaceTest_Stream.setOnClickListener(btnJavaInterfaceTest_StreamListener);
		btnJavaInterfaceTest_BufRandom.setOnClickListener(btnJavaInterfaceTest_RandomBufListener);
		btnJavaInterfaceTest_BufRandomSeek.setOnClickListener(btnJavaInterfaceTest_RandomBufSeekListener);
		btnJavaInterfaceTest_ZipTest.setOnClickListener(btnJavaInterfaceTest_ZipTestListener);
		btnJavaInterfaceTest_ZipExtractor.setOnClickListener(btnJavaInterfaceTest_ZipExtractorListener);
		btnViewTest.setOnClickListener(btnViewTest_Listener);
	}

	/**
	 * Runs the native decryption with testNumber 0 and times the call; output goes to a NativeOut
	 * folder beside the source.
	 */
	View.OnClickListener btnNativeInterfaceTestListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String testName = "NativeTest";
			Log.d(Tag, "\n\n\n\n" + testName + " Start");
			initDefaultDecryptInfo(null, "NativeOut");
			displayDecryptInfo(0);
			int retval;
			try {
				speedChecker.startTime();
				Log.d(Tag, testName + ": " + decOutPath);
				// The native call returns 0 on success; any other value is logged as failure and
				// the timer still reports the elapsed time.
				retval = nativeExternalCall(srcContentPath, decOutPath,
						deviceKey, 0);
				if (0 == retval) {
					Log.d(Tag, testName + " Succeeded Result : " + retval);
				} else {
					Log.d(Tag, testName + " Failed Result : " + retval);
				}
				speedChecker.endTime();
				speedChecker.displayResult(testName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Same as the native test but passes testNumber 1; it derives the same output path, so the two
	 * native tests write to the same file.
	 */
	View.OnClickListener btnNativeInterfaceZipTestListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String testName = "NativeZipTest";
			Log.d(Tag, "\n\n\n\n" + testName + " Start");
			initDefaultDecryptInfo(null, "NativeOut");
			displayDecryptInfo(0);
			int retval;
			try {
				speedChecker.startTime(); 
				Log.d(Tag, testName + ": " + decOutPath);
				retval = nativeExternalCall(srcContentPath, decOutPath,
						deviceKey, 1);
				if (0 == retval) {
					Log.d(Tag, testName + " Succeeded Result : " + retval);
				} else {
					Log.d(Tag, testName + " Failed Result : " + retval);
				}
				speedChecker.endTime();
				speedChecker.displayResult(testName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Times deryptContent, the stream reader in native cipher mode, writing into the JavaOut
	 * folder.
	 */
	View.OnClickListener btnJNIInterfaceTestListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String testName = "JniTest";
			Log.d(Tag, "\n\n\n\n" + testName + " Start");
			initDefaultDecryptInfo(null, "JavaOut");
			displayDecryptInfo(0);

			int retval;
			speedChecker.startTime();
			try {
				Log.d(Tag, testName + ": " + decOutPath);
				retval = deryptContent(srcContentPath, decOutPath, deviceKey);
				if (0 == retval) {
					Log.d(Tag, testName + " Succeeded Result : " + retval);
				} else {
					Log.d(Tag, testName + " Failed Result : " + retval);
				}
				speedChecker.endTime();
				speedChecker.displayResult(testName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Times randomAccessTest in Java cipher mode, so no global key object is created or released.
	 */
	View.OnClickListener btnJavaInterfaceTest_RandomAListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String testName = "JavaRandomAcessTest";
			Log.d(Tag, "\n\n\n\n" + testName + " Start");
			initDefaultDecryptInfo(null, "JavaOut");
			displayDecryptInfo(0);

			int retval;
			speedChecker.startTime();
			Log.d(Tag, testName + ": " + decOutPath);
			retval = randomAccessTest(srcContentPath, decOutPath, deviceKey, XSyncCipher.RUNNING_JAVA);
			if (0 == retval) {
				Log.d(Tag, testName + " Succeeded Result : " + retval);
			} else {
				Log.d(Tag, testName + " Failed Result : " + retval);
			}
			speedChecker.endTime();
			speedChecker.displayResult(testName);
		}
	};

	/**
	 * Decrypts with the stream reader in Java cipher mode, then opens the decrypted file as an
	 * ordinary zip and extracts it; a local checker times decryption and extraction while the
	 * shared checker times the whole run.
	 */
	View.OnClickListener btnJavaInterfaceTest_StreamListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int retval;
			boolean decompression = true;
			PerformanceMeasurement localChecker = null;
			String testName = "JavaStreamTest";
			Log.d(Tag, "\n\n\n\n" + testName + " Start");
			// A separate checker is used because normalZipDecomp calls startTime and endTime on
			// the checker it receives; handing it the shared one would mix its marks into the
			// outer measurement.
			localChecker = new PerformanceMeasurement();
			initDefaultDecryptInfo(null, "JavaOut");
			testName += "_JavaCipher";
			Log.d(Tag, "\n\n\n\n" + testName + " Start");
			displayDecryptInfo(0);

			speedChecker.startTime();
			Log.d(Tag, testName + ": " + decOutPath);
			localChecker.startTime();
			retval = streamTest(srcContentPath, decOutPath, deviceKey, XSyncCipher.RUNNING_JAVA);
			localChecker.endTime();
			localChecker.displayResult(decOutPath);
			if (decompression) {
				// srcFile is the decrypted output; the extraction directory is a sibling named
				// dcomp_ plus that file name, e.g. JavaOut/dcomp_book_decrypt.epub.
				File srcFile = new File(decOutPath); 
				File decOutFile = new File(srcFile.getParent() + "/dcomp_"
						+ srcFile.getName());
				try {
					// Extraction errors are printed but leave retval alone, so the logged result
					// reflects only the decryption step.
					normalZipDecomp(srcFile, decOutFile, localChecker);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (0 == retval) {
					Log.d(Tag, testName + " Succeeded Result : " + retval);
				} else {
					Log.d(Tag, testName + " Failed Result : " + retval);
				}
			}

			speedChecker.endTime();
			speedChecker.displayResult(testName);

		}
	};

	/**
	 * Times the hand-parsed header and license path in Java cipher mode, writing into JavaOut.
	 */
	View.OnClickListener btnJavaInterfaceTest_RandomBufListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String testName = "JavaRandomBufferAcessTest";
			Log.d(Tag, "\n\n\n\n" + testName + " Start");
			initDefaultDecryptInfo(null, "JavaOut");
			displayDecryptInfo(0);

			int retval;
			speedChecker.startTime();
			Log.d(Tag, testName + ": " + decOutPath);
			retval = randomBufAccessTest(srcContentPath, decOutPath, deviceKey);
			if (0 == retval) {
				Log.d(Tag, testName + " Succeeded Result : " + retval);
			} else {
				Log.d(Tag, testName + " Failed Result : " + retval);
			}
			speedChecker.endTime();
			speedChecker.displayResult(testName);
		}
	};

	/**
	 * Ignores the launching path: uses XSyncTest/seekTest_enc under external storage as the source
	 * and writes inside XSyncTest/JavaOut, overwriting the shared path and key fields that later
	 * tests without initDefaultDecryptInfo will see.
	 */
	View.OnClickListener btnJavaInterfaceTest_RandomBufSeekListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String testName = "JavaRandomBufferSeekAcessTest";
			Log.d(Tag, "\n\n\n\n" + testName + " Start");
			int retval;
			srcContentName = "seekTest_enc";
			srcContentPath = externalStorageRoot + "/" + "XSyncTest";
			decOutPath = srcContentPath + "/JavaOut";
			srcContentPath += "/" + srcContentName;

			// The output directory is created before the file name is appended, so mkdirs receives
			// the folder and not the file path.
			File decOutDir = new File(decOutPath);
			if (false == decOutDir.exists()) {
				decOutDir.mkdirs();
			}
			decOutDir = null;

			// Example: with root /sdcard the source is /sdcard/XSyncTest/seekTest_enc and the
			// output /sdcard/XSyncTest/JavaOut/JavaRandomBufferSeekAcessTest_seekTest_enc.
			decOutPath += "/" + testName + "_" + srcContentName;

			deviceKey = "cek012345";
			speedChecker.startTime();
			retval = randomBufAccessSeekTest(srcContentPath, decOutPath,
					deviceKey);
			if (0 == retval) {
				Log.d(Tag, testName + " Succeeded Result : " + retval);
			} else {
				Log.d(Tag, testName + " Failed Result : " + retval);
			}
			speedChecker.endTime();
			speedChecker.displayResult(testName);
		}
	};

	/**
	 * Decrypts and fully extracts the content as an XSync zip; the XSyncTest suffix shapes the
	 * output path, and its part before the last dot becomes the extraction directory.
	 */
	View.OnClickListener btnJavaInterfaceTest_ZipTestListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int retval;
			String testName = "JavaZipTest";

			Log.d(Tag, "\n\n\n\n" + testName + " Start");
			initDefaultDecryptInfo("XSyncTest", "zipPerformanceTest");
			displayDecryptInfo(0);

			speedChecker.startTime();
			Log.d(Tag, testName + ": " + decOutPath);
			retval = zipExtractTest(srcContentPath, decOutPath, deviceKey);
			if (0 == retval) {
				Log.d(Tag, testName + " Succeeded Result : " + retval);
			} else {
				Log.d(Tag, testName + " Failed Result : " + retval);
			}
			speedChecker.endTime();
			speedChecker.displayResult(testName);
		}
	};

	/**
	 * Runs XSyncZipExtractor over the decrypted stream into the derived output path.
	 */
	View.OnClickListener btnJavaInterfaceTest_ZipExtractorListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int retval;
			String testName = "JavaZipExtractorTest";
			Log.d(Tag, "\n\n\n\n" + testName + " Start");
			initDefaultDecryptInfo("XSyncTest", "JavaOut");
			displayDecryptInfo(0);
			speedChecker.startTime();
			Log.d(Tag, testName + ": " + decOutPath);
			retval = zipExtractorTest(srcContentPath, decOutPath, deviceKey);
			if (0 == retval) {
				Log.d(Tag, testName + " Succeeded Result : " + retval);
			} else {
				Log.d(Tag, testName + " Failed Result : " + retval);
			}
			speedChecker.endTime();
			speedChecker.displayResult(testName);
		}
	};

	/**
	 * Opens the viewTest activity; no paths are derived and no timing is taken.
	 */
	View.OnClickListener btnViewTest_Listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int retval;
			String testName = "viewTest";

			Log.d(Tag, "\n\n\n\n" + testName + " Start");
			retval = viewTest(srcContentPath, decOutPath, deviceKey);
			if (0 == retval) {
				Log.d(Tag, testName + " Succeeded Result : " + retval);
			} else {
				Log.d(Tag, testName + " Failed Result : " + retval);
			}
		}
	};

	/**
	 * @param srcContentPath
	 *            src file path
	 * @param decOutPath
	 *            dec out path.
	 * @param deviceKey
	 *            device key string.
	 * @return retval : 0 success ; -1 error();
	 */
	public int randomAccessTest(String srcContentPath, String decOutPath,
			String deviceKey) {
		// The three-argument form uses cipher running mode 0, which needs the global key object set
		// up.
		return randomAccessTest(srcContentPath, decOutPath, deviceKey, XSyncCipher.RUNNING_NATIVE);
	}

	/**
	 * Decrypts the whole source through XSyncRandomAccess in 512-byte reads from offset 0 until
	 * read returns 0 or less, writing each chunk to decOutPath. In native mode the global key
	 * object is set up first and released in finally, even when decryption throws.
	 */
	public int randomAccessTest(String srcContentPath, String decOutPath,
			String deviceKey, int cipherRunningMode) {
		int retval = 0;
		boolean seekTest = false;
		try {
			if (XSyncCipher.RUNNING_NATIVE == cipherRunningMode) {
				XSyncContent.initializeKeyObj(deviceKey, 0);
			}
			File drmFile = new File(srcContentPath);
			XSyncContent testContent = new XSyncContent(drmFile, deviceKey,
					cipherRunningMode);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.parse("2010-04-20 12:12:30");
			XSyncRandomAccess randomAccess = testContent
					.getRandomAccessFile(this);

			FileOutputStream fos = new FileOutputStream(decOutPath);
			byte[] buf512 = new byte[512];
			byte[] buf10 = new byte[10];
			int readNum = 0;
			int total = 0;

			Log.d(Tag, "- Start writing -");
			if (false == seekTest) {
				// Starting at 0 makes the output the full plaintext in order.
				randomAccess.seek(0L);
				while ((readNum = randomAccess.read(buf512)) > 0) {
					fos.write(buf512, 0, readNum);
					total += readNum;
				}
			} else {
				// simple seek test
				int crrPos = 0;
				readNum = randomAccess.read(buf512);
				fos.write(buf512, 0, readNum);

				randomAccess.seek(256L);
				crrPos = 256;
				readNum = randomAccess.read(buf512);
				fos.write(buf512, 0, readNum);
				crrPos += readNum;

				randomAccess.seek(crrPos + 1024);
				crrPos = (crrPos + 1024);
				readNum = randomAccess.read(buf512);
				fos.write(buf512, 0, readNum);
				crrPos += readNum;

				randomAccess.seek(crrPos + 256 - 5);
				crrPos += 251;
				readNum = randomAccess.read(buf10);
				fos.write(buf10, 0, readNum);
				crrPos += readNum;

				randomAccess.seek(0L);
				crrPos = 0;
				for (int i = 0; i <= 9; i++) {
					readNum = randomAccess.read(buf10);
					fos.write(buf10, 0, readNum);
					crrPos += 512;
					randomAccess.seek(crrPos);
				}
			}
			// total counts plaintext bytes written, for comparison with the source size.
			Log.d(Tag, "- End writing - total: " + total);
			fos.close();
			randomAccess.close();
		} catch (XSyncException xse) {
			// XSyncException is caught before Exception so the library error code gets logged;
			// both paths return -1.
			xse.printStackTrace();
			Log.e(Tag, "XSync ERROR CODE :: [" + xse.getErrorCode() + "]");
			Log.e(Tag, "XSync ERROR MESSAGE :: [" + xse.getMessage() + "]");
			retval = -1;
		} catch (Exception e) {
			e.printStackTrace();
			retval = -1;
		} finally {
			// Pairs with the initialization at the top; running it in finally keeps the global key
			// object from outliving this call.
			if (XSyncCipher.RUNNING_NATIVE == cipherRunningMode) {
				XSyncContent.uninitializeKeyObj();
			}
		}
		return retval;
	}

	/**
	 * @param srcContentPath
	 *            src enc path
	 * @param decOutPath
	 *            dec out path
	 * @param deviceKey
	 *            device key string
	 * @return
	 */
	private int streamTest(String srcContentPath, String decOutPath,
			String deviceKey) {
		return streamTest(srcContentPath, decOutPath, deviceKey, XSyncCipher.RUNNING_NATIVE);
	}

	/**
	 * Streams the content through the InputStream from XSyncContent in 2560-byte chunks into
	 * decOutPath until read returns 0 or less; native mode brackets the work with the global key
	 * object, released in finally.
	 */
	private int streamTest(String srcContentPath, String decOutPath,
			String deviceKey, int cipherRunningMode) {
		int retval = 0;
		try {
			if (XSyncCipher.RUNNING_NATIVE == cipherRunningMode) {
				XSyncContent.initializeKeyObj(deviceKey, 0);
			}
			File drmFile = new File(srcContentPath);
			XSyncContent testContent = new XSyncContent(drmFile, deviceKey,
					cipherRunningMode);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.parse("2010-04-20 12:12:30");
			InputStream is = testContent.getInputStream(this);
			byte[] buf = new byte[2560];
			int readNum = 0;
			FileOutputStream fos = new FileOutputStream(decOutPath);
			Log.d(Tag, "- Start writing -");
			int total = 0;
			while ((readNum = is.read(buf)) > 0) {
				fos.write(buf, 0, readNum);
				total += readNum;
			}
			Log.d(Tag, "- End writing - total: " + total);
			fos.close();
			is.close();
		} catch (XSyncException xse) {
			xse.printStackTrace();
			Log.e(Tag, "XSync ERROR CODE :: [" + xse.getErrorCode() + "]");
			Log.e(Tag, "XSync ERROR MESSAGE :: [" + xse.getMessage() + "]");
			retval = -1;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(Tag, e.getMessage());
			Log.e(Tag, "cause: "
					+ (null != e.getCause() ? e.getCause().getMessage() : null));
			retval = -1;
		} finally {
			if (XSyncCipher.RUNNING_NATIVE == cipherRunningMode) {
				XSyncContent.uninitializeKeyObj();
			}
		}
		return retval;
	}

	/**
	 * @param srcContentPath
	 *            src enc file path
	 * @param decOutPath
	 *            dec out path
	 * @param deviceKey
	 *            device key string
	 * @return
	 */
	public int randomBufAccessTest(String srcContentPath, String decOutPath,
			String deviceKey) {
		return randomBufAccessTest(srcContentPath, decOutPath, deviceKey, XSyncCipher.RUNNING_JAVA);
	}

	/**
	 * Only a nonzero cipherRunningMode is handled; running mode 0 returns -1. Header and license
	 * are parsed by hand from the raw file instead of by XSyncContent.
	 */
	public int randomBufAccessTest(String srcContentPath, String decOutPath,
			String deviceKey, int cipherRunningMode) {
		int retval = 0;
		XSyncRandomAccess randomAccess = null;
		try {
			if (XSyncCipher.RUNNING_NATIVE != cipherRunningMode) {
				// The content object gets no file; the header and license parsed below are
				// attached by hand, so setHeader and setLicense must come before initialize.
				XSyncContent testContent = new XSyncContent(null, deviceKey,
						cipherRunningMode);
				byte[] buf = new byte[2560];
				int readNum = 0;
				int decRead = 0;
				FileOutputStream fos = null;
				int total = 0;

				File encodedSrcFile = new File(srcContentPath);
				FileInputStream encodedStream = new FileInputStream(
						encodedSrcFile);
				fos = new FileOutputStream(decOutPath);
				// Blocks are read in order: a 32-byte header signature giving the metadata length,
				// that many metadata bytes, a 4-byte license signature giving the license length,
				// then the license bytes; afterwards the stream sits at the encrypted payload.
				XSyncHeader xSyncHeader = new XSyncHeader();
				byte[] hdrSign = new byte[32];
				readNum = encodedStream.read(hdrSign);
				int metaLen = xSyncHeader.parseHeaderSign(hdrSign);

				Log.d(Tag, "Meta Length : " + metaLen);
				byte[] metaData = new byte[metaLen];
				readNum = encodedStream.read(metaData);
				// The device key is needed to decode the metadata as well as the license.
				xSyncHeader.retrieveMetaFromEncodedData(metaData, deviceKey);

				XSyncLicense xSyncLicense = new XSyncLicense();
				byte[] licenseSign = new byte[4];
				readNum = encodedStream.read(licenseSign);
				int licLen = xSyncLicense.parseLicenseSign(licenseSign);

				Log.d(Tag, "License Length : " + licLen
						+ "\n-- Parse license --");
				byte[] licenseData = new byte[licLen];
				readNum = encodedStream.read(licenseData);
				xSyncLicense.retriveLicenseFromEncodedData(licenseData,
						deviceKey);

				testContent.setHeader(xSyncHeader);
				testContent.setLicense(xSyncLicense);
				testContent.initialize();

				// A random-access reader is created only once initialization succeeds; otherwise
				// the output stream is closed and -1 returned.
				if (testContent.isDrmInfoInitialized()) {
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					sdf.parse("2010-04-20 12:12:30");
					randomAccess = testContent.getRandomAccess(this);

					// real decryption part
					Log.d(Tag, "- Start writing -");
					// Each 2560-byte block of payload read from the file is passed to
					// randomAccess.read in the same buffer, and readNum bytes of that buffer are
					// then written.
					while ((readNum = encodedStream.read(buf)) > 0) {
						decRead = randomAccess.read(buf);
						fos.write(buf, 0, readNum);
						total += readNum;
					}
					Log.d(Tag, "- End writing - total: " + total);
					fos.close();
					randomAccess.close();
				} else {
					Log.e(Tag, "-- Drm Info not initialized ERR --");
					fos.close();
					retval = -1;
				}
				encodedStream.close();
			} else {
				retval = -1;
			}
		} catch (XSyncException xse) {
			xse.printStackTrace();
			Log.e(Tag, "XSync ERROR CODE :: [" + xse.getErrorCode() + "]");
			Log.e(Tag, "XSync ERROR MESSAGE :: [" + xse.getMessage() + "]");
			retval = -1;
		} catch (Exception e) {
			e.printStackTrace();
			retval = -1;
		}
		return retval;
	}

	/**
	 * @param srcContentPath
	 *            src enc file path
	 * @param decOutPath
	 *            dec out path
	 * @param deviceKey
	 *            device key string
	 * @return
	 */
	public int randomBufAccessSeekTest(String srcContentPath, String decOutPath,
			String deviceKey) {
		return randomBufAccessSeekTest(srcContentPath, decOutPath, deviceKey, XSyncCipher.RUNNING_JAVA);
	}

	/**
	 * Same header and license parsing as randomBufAccessTest, but over a RandomAccessFile so it
	 * can jump to fixed payload offsets, pass each read to randomAccess.read and write the buffer.
	 */
	public int randomBufAccessSeekTest(String srcContentPath,
			String decOutPath, String deviceKey, int cipherRunningMode) {
		int retval = 0;
		XSyncRandomAccess randomAccess = null;
		try {
			if (XSyncCipher.RUNNING_NATIVE != cipherRunningMode) {
				XSyncContent testContent = new XSyncContent(null, deviceKey,
						cipherRunningMode);
				byte[] buf33 = new byte[33];
				byte[] buf512 = new byte[512];
				byte[] buf2048 = new byte[2048];
				byte[] buf128 = new byte[128];
				int readNum = 0;
				int decRead = 0;
				FileOutputStream fos = null;
				int total = 0;

				File encodedSrcFile = new File(srcContentPath);
				RandomAccessFile encodedStream = new RandomAccessFile(
						encodedSrcFile, "r");

				fos = new FileOutputStream(decOutPath);

				XSyncHeader xSyncHeader = new XSyncHeader();
				byte[] hdrSign = new byte[32];
				readNum = encodedStream.read(hdrSign);
				int metaLen = xSyncHeader.parseHeaderSign(hdrSign);

				Log.d(Tag, "Meta Length : " + metaLen);
				byte[] metaData = new byte[metaLen];
				readNum = encodedStream.read(metaData);
				xSyncHeader.retrieveMetaFromEncodedData(metaData, deviceKey);

				XSyncLicense xSyncLicense = new XSyncLicense();
				byte[] licenseSign = new byte[4];
				readNum = encodedStream.read(licenseSign);
				int licLen = xSyncLicense.parseLicenseSign(licenseSign);

				Log.d(Tag, "License Length : " + licLen
						+ "\n-- Parse license --");
				byte[] licenseData = new byte[licLen];
				readNum = encodedStream.read(licenseData);
				xSyncLicense.retriveLicenseFromEncodedData(licenseData,
						deviceKey);

				testContent.setHeader(xSyncHeader);
				testContent.setLicense(xSyncLicense);
				testContent.initialize();

				if (testContent.isDrmInfoInitialized()) {
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					sdf.parse("2010-04-20 12:12:30");
					randomAccess = testContent.getRandomAccess(this);

					// real decryption part: reads at fixed offsets past header and license
					Log.d(Tag, "- Start writing -");

					// Relative seeks from the end of the license: with P as that position, 512
					// bytes come from P+1024, leaving the pointer at P+1536; the next seek adds
					// 2560, so 33 bytes come from P+4096.
					encodedStream.seek(encodedStream.getFilePointer() + 1024);
					readNum = encodedStream.read(buf512);
					decRead = randomAccess.read(buf512);
					fos.write(buf512, 0, readNum);

					encodedStream.seek(encodedStream.getFilePointer() + 2560);
					readNum = encodedStream.read(buf33);
					decRead = randomAccess.read(buf33);
					fos.write(buf33, 0, readNum);

					// Absolute seeks take the header and license sizes reported by the library as
					// the payload start, so the last two reads begin 2048 and 4649 (4608 + 41)
					// bytes into the payload.
					encodedStream
							.seek(xSyncHeader.getHeaderSize()
									+ xSyncLicense.getLicenseBlockSize() + 2048);
					readNum = encodedStream.read(buf2048);
					decRead = randomAccess.read(buf2048);
					fos.write(buf2048, 0, readNum);

					encodedStream.seek(xSyncHeader.getHeaderSize()
							+ xSyncLicense.getLicenseBlockSize() + 4608 + 41);
					readNum = encodedStream.read(buf128);
					decRead = randomAccess.read(buf128);
					fos.write(buf128, 0, readNum);

					Log.d(Tag, "- End writing - total: " + total);
					fos.close();
					randomAccess.close();
				} else {
					Log.e(Tag, "-- Drm Info not initialized ERR --");
					fos.close();
					retval = -1;
				}
				encodedStream.close();
			} else {
				retval = -1;
			}
		} catch (XSyncException xse) {
			xse.printStackTrace();
			Log.e(Tag, "XSync ERROR CODE :: [" + xse.getErrorCode() + "]");
			Log.e(Tag, "XSync ERROR MESSAGE :: [" + xse.getMessage() + "]");
			retval = -1;
		} catch (Exception e) {
			e.printStackTrace();
			retval = -1;
		}
		return retval;
	}

	/**
	 * @param crrEntry
	 *            zip entry for display entry info.
	 */
	private void displayEntryInfo(ZipEntry crrEntry) {
		// Logs name, uncompressed size, CRC and method of a java.util.zip entry; size and CRC read
		// -1 when the entry does not record them.
		Log.d(Tag, "EntryName: " + crrEntry.getName());
		Log.d(Tag, "EntrySize: " + crrEntry.getSize());
		Log.d(Tag, "EntryCrc: " + crrEntry.getCrc());
		Log.d(Tag, "EntryMethod: " + crrEntry.getMethod());
	}

	/**
	 * @param crrEntry
	 *            xsync zip entry for display entry info.
	 */
	private void displayEntryInfo(com.talsara.xsync.core.ZipEntry crrEntry) {
		// Overload for the library's own entry type, which also reports the entry offset and
		// compressed size.
		Log.d(Tag, "EntryName: " + crrEntry.getName());
		Log.d(Tag, "EntryOffset: " + crrEntry.getOffset());
		Log.d(Tag, "EntrySize: " + crrEntry.getSize());
		Log.d(Tag, "EntryEncSize: " + crrEntry.getCompressedSize());
		Log.d(Tag, "EntryCrc: " + crrEntry.getCrc());
		Log.d(Tag, "EntryMethod: " + crrEntry.getMethod());
	}

	/**
	 * @param baseDir
	 *            output directory.
	 * @param entryName
	 *            zip entry name.
	 * @return output file for the entry inside baseDir.
	 * @throws IOException
	 */
	private static File entryOutputFile(File baseDir, String entryName)
			throws IOException {
		// Resolves entryName under baseDir and rejects names whose canonical path leaves it.
		// Example: base /sdcard/out with entry ../x canonicalizes to /sdcard/x, which lacks the
		// /sdcard/out/ prefix, so IOException is thrown; entry a/b.txt gives /sdcard/out/a/b.txt
		// and passes.
		File outFile = new File(baseDir, entryName);
		String basePath = baseDir.getCanonicalPath();
		String outPath = outFile.getCanonicalPath();
		// The separator is appended so a sibling such as /sdcard/outX cannot match by prefix; a
		// base already ending in it, like a root directory, is used as is.
		String prefix = basePath.endsWith(File.separator) ? basePath
				: basePath + File.separator;
		// Equality with the base itself is allowed, which covers an entry name that resolves to
		// the directory.
		if (!outPath.equals(basePath) && !outPath.startsWith(prefix)) {
			throw new IOException("zip entry outside output directory: "
					+ entryName);
		}
		return outFile;
	}

	/**
	 * @param srcFile
	 *            source file for normal zip extraction.
	 * @param decOutDirPath
	 *            dec output directory path.
	 * @throws ZipException
	 * @throws IOException
	 */
	public int normalZipDecomp(File srcFile, File decOutDirPath,
			PerformanceMeasurement speedChecker) throws ZipException,
			IOException {
		// Extracts every entry of an ordinary zip into decOutDirPath, timing the building of a
		// name-to-entry map apart from the extraction. Entries sharing a name collapse to the last
		// one put in the map. Returns 0; failures reach the caller as exceptions.
		int retval = 0;
		ZipFile zipTestContent = new ZipFile(srcFile);
		speedChecker.startTime();
		@SuppressWarnings("rawtypes")
		Enumeration testContentZipEntries = zipTestContent.entries();
		HashMap<String, ZipEntry> testContentZipEntryMap = new HashMap<String, ZipEntry>();
		ZipEntry crrEntry = null;
		long entryCount = 0;
		if (null != testContentZipEntries) {
			while (testContentZipEntries.hasMoreElements()) {
				crrEntry = (ZipEntry) testContentZipEntries.nextElement();
				testContentZipEntryMap.put(crrEntry.getName(), crrEntry);
			}
		}
		speedChecker.endTime();
		speedChecker.displayResult("making full entry map - normal zip");

		// The output root is created if missing; the parent loop below handles nested entry
		// folders.
		if (false == decOutDirPath.exists()) {
			decOutDirPath.mkdirs();
		}
		InputStream crrEntryStream = null;
		String crrEntryFileName = null;
		FileOutputStream fos = null;
		int readBytes = 0;
		int totalBytes = 0;

		// full traverse part
		byte[] buf = new byte[1024];
		File decOutFile = null;
		File parentDir = null;
		// startTime(0) and endTime(totalBytes) hand a byte count to the checker, unlike the plain
		// calls used for the map timing.
		speedChecker.startTime(0);
		@SuppressWarnings("rawtypes")
		Set testContentEntryKeySet = testContentZipEntryMap.keySet();
		// Iteration follows HashMap key order, not the order entries appear in the archive.
		for (Object crrKey : testContentEntryKeySet) {
			crrEntry = testContentZipEntryMap.get(crrKey);
			crrEntryStream = zipTestContent.getInputStream(crrEntry);
			crrEntryFileName = crrEntry.getName();
			// Every entry path is checked against the output directory before anything is created.
			decOutFile = entryOutputFile(decOutDirPath, crrEntryFileName);

			// directory creation.
			parentDir = decOutFile.getParentFile();
			// Walks upward creating missing parents; mkdirs already creates the whole chain, so
			// the loop stops once the next parent exists.
			while (null != parentDir && false == parentDir.exists()) {
				parentDir.mkdirs();
				parentDir = parentDir.getParentFile();
			}
			// Directory entries only get a folder; file entries are copied 1024 bytes at a time
			// until read returns -1.
			if (true == crrEntry.isDirectory()) {
				decOutFile.mkdir();
			} else {
				decOutFile.createNewFile();
				fos = new FileOutputStream(decOutFile);
				while (-1 != (readBytes = crrEntryStream.read(buf))) {
					fos.write(buf, 0, readBytes);
					totalBytes += readBytes;
				}
				fos.close();
			}
			crrEntryStream.close();
		}
		zipTestContent.close();
		// totalBytes sums the uncompressed bytes written across all entries, held in an int.
		speedChecker.endTime(totalBytes);
		speedChecker.displayResult("fullDecompression - normal zip");
		Log.d(Tag, "total written: " + totalBytes);
		return retval;
	}

	/**
	 * zip extract with xsynccontent.
	 * 
	 * @param srcContentPath
	 *            src enc file path.
	 * @param decOutPath
	 *            dec out path.
	 * @param deviceKey
	 *            device key.
	 * @return
	 */
	public int zipExtractTest(String srcContentPath, String decOutPath,
			String deviceKey) {
		return zipExtractTest(srcContentPath, decOutPath, deviceKey, XSyncCipher.RUNNING_JAVA);
	}

	/**
	 * zip extract with xsynccontent.
	 * 
	 * @param srcContentPath
	 *            src enc file path.
	 * @param decOutPath
	 *            dec out path.
	 * @param deviceKey
	 *            device key.
	 * @return
	 */
	public int zipExtractTest(String srcContentPath, String decOutPath,
			String deviceKey, int cipherRunningMode) {
		// Opens the decrypted content as an XSyncZipFile, builds its entry map and extracts every
		// entry under decOutPath minus its extension, timing map building and extraction on the
		// shared checker; only Java cipher mode is handled.
		int retval = 0;
		try {
			if (XSyncCipher.RUNNING_NATIVE != cipherRunningMode) {
				boolean specificEntryExtractTest = false;
				boolean fullDecompression = true;
				// An alias, not a copy: its start and end calls act on the same object the
				// listener uses for its overall timing.
				PerformanceMeasurement zipTestSpeedChecker = speedChecker;

				File drmFile = new File(srcContentPath);
				XSyncContent testContent = new XSyncContent(drmFile, deviceKey,
						cipherRunningMode);
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				sdf.parse("2010-04-20 12:12:30");

				XSyncZipFile zipTestContent = new XSyncZipFile(testContent,
						this);
				com.talsara.xsync.core.ZipEntry crrEntry = null;
				String crrEntryFileName = null;
				// The extraction directory is decOutPath cut at its last dot, e.g.
				// .../zipPerformanceTest/book_XSyncTest.epub becomes
				// .../zipPerformanceTest/book_XSyncTest.
				int endIdxOfDecOutPath = decOutPath.lastIndexOf('.',
						decOutPath.length() - 1);
				String decOutDirPath = decOutPath.substring(0,
						endIdxOfDecOutPath);
				long entriesCount = 0;

				InputStream crrEntryStream = null;
				FileOutputStream fos = null;
				int readBytes = 0;
				int totalBytes = 0;

				// full traverse part
				byte[] buf = new byte[1024];
				File decOutFile = null;
				File parentDir = null;
				zipTestSpeedChecker.startTime();
				// getEntries returns every entry keyed by name; its cost is timed as the map
				// building step.
				HashMap<String, com.talsara.xsync.core.ZipEntry> xsyncContentEntryMap = zipTestContent
						.getEntries();
				zipTestSpeedChecker.endTime();
				zipTestSpeedChecker.displayResult("Making Full Entry Map");
				entriesCount = xsyncContentEntryMap.size();
				Log.d(Tag, "EntryMap size: " + entriesCount);

				if (specificEntryExtractTest) {
					crrEntry = xsyncContentEntryMap.get("soo.jpg");
					crrEntryFileName = crrEntry.getName();
					Log.d(Tag, "file name of retrieved entry: "
							+ crrEntryFileName);
					crrEntryStream = zipTestContent.getInputStream(crrEntry,
							this);
					fos = new FileOutputStream(entryOutputFile(new File(
							decOutDirPath), crrEntryFileName));
					while (-1 != (readBytes = crrEntryStream.read(buf))) {
						fos.write(buf, 0, readBytes);
						totalBytes += readBytes;
					}
					Log.d(Tag, "totalByte written: " + totalBytes);

					crrEntry = xsyncContentEntryMap.get("seekTest");
					crrEntryFileName = crrEntry.getName();
					Log.d(Tag, "file name of retrieved entry: "
							+ crrEntryFileName);
					crrEntryStream = zipTestContent.getInputStream(crrEntry,
							this);
					fos = new FileOutputStream(entryOutputFile(new File(
							decOutDirPath), crrEntryFileName));
					while (-1 != (readBytes = crrEntryStream.read(buf))) {
						fos.write(buf, 0, readBytes);
						totalBytes += readBytes;
					}
					Log.d(Tag, "totalByte written: " + totalBytes);
				}

				if (fullDecompression) {
					zipTestSpeedChecker.startTime(0);
					@SuppressWarnings("rawtypes")
					Set xsyncEntryKeySet = xsyncContentEntryMap.keySet();
					// Reset so the reported total covers only the full extraction.
					totalBytes = 0;
					for (Object crrKey : xsyncEntryKeySet) {
						crrEntry = xsyncContentEntryMap.get(crrKey);
						crrEntryStream = zipTestContent.getInputStream(
								crrEntry, this);
						crrEntryFileName = crrEntry.getName();
						// Each name passes the same directory check as in the plain zip path
						// before files are created.
						decOutFile = entryOutputFile(new File(decOutDirPath),
								crrEntryFileName);
						parentDir = decOutFile.getParentFile();
						while (null != parentDir
								&& false == parentDir.exists()) {
							parentDir.mkdirs();
							parentDir = parentDir.getParentFile();
						}
						// Directories become folders; files are copied 1024 bytes at a time from
						// the entry's decrypting stream until read returns -1.
						if (true == crrEntry.isDirectory()) {
							decOutFile.mkdir();
						} else {
							decOutFile.createNewFile();
							fos = new FileOutputStream(decOutFile);
							while (-1 != (readBytes = crrEntryStream.read(buf))) {
								fos.write(buf, 0, readBytes);
								totalBytes += readBytes;
							}
							fos.close();
						}
						crrEntryStream.close();

					}
					zipTestSpeedChecker.endTime(totalBytes);
					zipTestSpeedChecker.displayResult("fullDecompression");
					Log.d(Tag, "total written: " + totalBytes);
				}
			} else {
				return -1;
			}
		} catch (XSyncException xse) {
			xse.printStackTrace();
			Log.e(Tag, "XSync ERROR CODE :: [" + xse.getErrorCode() + "]");
			Log.e(Tag, "XSync ERROR MESSAGE :: [" + xse.getMessage() + "]");
			retval = -1;
		} catch (Exception e) {
			e.printStackTrace();
			retval = -1;
		} finally {
			if (XSyncCipher.RUNNING_NATIVE == cipherRunningMode) {
				return -1;
			}
		}
		return retval;
	}

	/**
	 * FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing viewTest instance in the task to the front
	 * instead of starting another; the method always returns 0.
	 */
	public int viewTest(String srcContentPath, String decOutPath,
			String deviceKey) {
		int retval = 0;
		Intent launchingViewTest = new Intent(this.getBaseContext(),
				viewTest.class);
		launchingViewTest.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(launchingViewTest);
		return retval;
	}

	/**
	 * zip extract with zipextractor in xsynccontent.
	 * 
	 * @param srcContentPath
	 *            src enc file path.
	 * @param decOutPath
	 *            dec out path.
	 * @param deviceKey
	 *            device key.
	 * @return
	 */
	public int zipExtractorTest(String srcContentPath, String decOutPath,
			String deviceKey) {
		return zipExtractorTest(srcContentPath, decOutPath, deviceKey, XSyncCipher.RUNNING_JAVA);
	}

	/**
	 * zip extract with zipextractor in xsynccontent.
	 * 
	 * @param srcContentPath
	 *            src enc file path.
	 * @param decOutPath
	 *            dec out path.
	 * @param deviceKey
	 *            device key.
	 * @return
	 */
	public int zipExtractorTest(String srcContentPath, String decOutPath,
			String deviceKey, int cipherRunningMode) {
		// Starts at -1 and becomes 0 only after extract returns, so any exception or the native
		// mode leaves the failure value.
		int retval = -1;
		Log.d(Tag, "zipExtractTest start " + decOutPath);
		try {

			if (XSyncCipher.RUNNING_NATIVE != cipherRunningMode) {
				File drmFile = new File(srcContentPath);
				File decOutPathFile = new File(decOutPath);
				XSyncContent testContent = new XSyncContent(drmFile, deviceKey,
						cipherRunningMode);
				// The extractor receives the content, its decrypting stream, the extensions xhtml
				// and css, and the output location.
				InputStream xIs = testContent.getInputStream(this);
				String exts[] = { "xhtml", "css" };
				XSyncZipExtractor zipExtractorTest = new XSyncZipExtractor(
						testContent, xIs, exts, decOutPathFile);
				zipExtractorTest.extract();
				retval = 0;
			} else {
				retval = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retval;
	}

	/**
	 * Implemented in the loaded native library; the listeners treat 0 as success and pass
	 * testNumber 0 or 1 from the two native buttons.
	 */
	public native int nativeExternalCall(String srcContentPath,
			String decOutPath, String deviceKey, int testNumber);

}

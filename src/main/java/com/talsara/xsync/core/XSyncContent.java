/*
 * Wraps one protected content file, or header and license data supplied by the caller, and turns
 * it into a license-checked decrypting stream or random-access reader. The constructor picks file
 * mode or buffer mode from whether a file is given. initialize then either parses the header and
 * license from the file and works out where the encrypted data starts, or, in buffer mode, only
 * records whether both parts were already set. In native running mode, a process-wide key object
 * set up by initializeKeyObj must exist before an instance is built, and each instance opens its
 * own native context once. The reader methods check the version and the license against a date
 * before building anything, and drmInfoInitialized is the readiness flag shared by the setters and
 * the readers.
 */
package com.talsara.xsync.core;

import android.content.Context;

import com.talsara.xsync.SimpleLogger;
import com.talsara.xsync.Util;
import com.talsara.xsync.XSyncException;
import com.talsara.xsync20.android.api.XDRM_CTRL_CONTEXT;
import com.talsara.xsync20.android.api.XDRM_KEYOBJ;
import com.talsara.xsync20.android.api.XSync20API;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.List;

/**
 * 
 * XSync Content의 역할을 한다. 하나의 XSync파일에 대한 처리를 담당하는 것으로, 라이센스체크 및 입출력스트림생성에 대한 일들을 맡는다.
 * 
 * 
 */

public class XSyncContent {
	/**
	 * A null file selects buffer-based mode in the constructor, and this value is still passed as
	 * is to every reader built later.
	 */
	private File drmFile = null;
	private String deviceKey = null;

	private XSyncHeader xSyncHeader = null;
	private XSyncLicense xSyncLicense = null;

	private SimpleLogger log = SimpleLogger.getInstance();

	/**
	 * Position of the first encrypted byte. It stays 0 in buffer mode and for files that are not
	 * supported XSync files.
	 */
	private int cipherOffset = 0;
	private int cipherRunningMode;
	/**
	 * Only read and written through isAntiRollbackTime and setAntiRollbackTime in this class.
	 */
	private boolean antiRollbackTime = true;

	/**
	 * XSyncDbManager checks device key length against this limit, counted in characters.
	 */
	public static final int MAX_DEVICE_KEY_SIZE = 32;

	private boolean bufferBasedMode = false;
	/**
	 * getRandomAccess refuses to build a reader while this flag is false.
	 */
	private boolean drmInfoInitialized = false;

	/**
	 * Per-instance native context, opened in initialize in native mode. A nonzero pointer means it
	 * is already open.
	 */
	private XDRM_CTRL_CONTEXT crrContext = new XDRM_CTRL_CONTEXT();
	/**
	 * Static, so one key object is shared by every instance in the process, and initializeKeyObj
	 * must run before any native-mode instance is constructed.
	 */
	private static XDRM_KEYOBJ crrKeyObj = new XDRM_KEYOBJ();

	/*
	 * 키 객체를 초기화한다. 이전 키 객체가 남아 있으면 예외를 던진다.
	 */
	public static int initializeKeyObj(String uniqeID, int uniqeIDType) throws XSyncException {
		int rtn = -1;
		// A zero native pointer means no key is loaded yet. Any other value is treated as a
		// leftover key and rejected.
		if ( 0 == crrKeyObj.getCPtr(crrKeyObj) ) {
			rtn = XSync20API.XDRM_Initialize(uniqeID, crrKeyObj, 0);
			XSyncException.checkError(rtn);
		} else {
			throw new XSyncException(XSyncException.XDRM_E_KEY_NOTINITED, "previous key remains as uninitialized");
		}
		
		return rtn;
	}

	public static int uninitializeKeyObj() {
		int rtn = -1;
		// crrKeyObj is created at class load and never reassigned here, so in practice the native
		// uninitialize result is returned rather than -1.
		if (null != crrKeyObj) {
			rtn = XSync20API.XDRM_UnInitialize(crrKeyObj);
		}
		
		return rtn;
	}

	/**
	 * 해당 파일과 라이센스 파일을 읽어들여 사용 가능한 상태로 만들어 준다.
	 * 
	 * @param drmFile
	 *            :drm파일
	 * @param deviceKey
	 *            :기기에 등록된 고유값
	 */
	public XSyncContent(File drmFile, String deviceKey,
			int cipherRunningMode) throws XSyncException {
		this.drmFile = drmFile;
		this.deviceKey = deviceKey;
		this.cipherRunningMode = cipherRunningMode;
		// With no file, header and license must come from setHeader and setLicense, or from
		// setDrmInfo, before readers can be built.
		if (null == drmFile) {
			log.debug(this, "Buffer-based Mode :: ON");
			this.bufferBasedMode = true;
		} else {
			log.debug(this, "DRM FILE :: [" + drmFile.getAbsolutePath() + "]");
			log.debug(this, "Buffer-based Mode :: OFF");
			this.bufferBasedMode = false;
		}
		initialize();
	}

	public boolean isBufferBasedMode() {
		return bufferBasedMode;
	}

	private void setBufferBasedMode(boolean bufferBased) {
		this.bufferBasedMode = bufferBased;
	}

	public XSyncContent(File drmFile, String deviceKey) throws XSyncException {
		// Defaults to Java running mode, so this path needs no native key object or context.
		this(drmFile, deviceKey, XSyncCipher.RUNNING_JAVA);
	}

	/**
	 * 헤더와 라이센스 정보를 읽어 DRM 정보를 초기화한다.
	 * 
	 * @throws XSyncException
	 */
	public void initialize() throws XSyncException {

		FileInputStream fis = null;
		BufferedInputStream bis = null;

		try {
			// Buffer mode reads nothing and only marks the content ready if both header and
			// license were supplied before this call.
			if (true == bufferBasedMode) {
				if (xSyncHeader == null || xSyncLicense == null) {
					drmInfoInitialized = false;
				} else {
					if (xSyncHeader.isXsyncFile()) {
						if (xSyncHeader.isSupportedVersion()) {
							cipherOffset = 0;
						}
					}
					drmInfoInitialized = true;
				}
			} else {
				if (null == drmFile) {
					throw new XSyncException(
							XSyncException.XDRM_E_INVALIDARG,
							"drmFile is null.");
				}

				// File.length is 0 for a missing file as well, so this single test rejects both
				// absent and empty files.
				if (drmFile.length() == 0) {
					throw new XSyncException(
							XSyncException.XDRM_E_INVALIDARG,
							"drm file doesn not exist or empty. - "
									+ drmFile.getAbsolutePath());
				}

				if (null == deviceKey) {
					throw new XSyncException(
							XSyncException.XDRM_E_INVALIDARG,
							"device key is null.");
				}
				fis = new FileInputStream(drmFile);
				bis = new BufferedInputStream(fis);
				log.debug(this,
						"START INITIALIZE DRM FILE :: ["
								+ drmFile.getAbsolutePath() + "]");
				// The header is parsed in Java mode regardless of cipherRunningMode, from the
				// first bytes of the buffered stream.
				xSyncHeader = new XSyncHeader(bis, deviceKey,
						XSyncCipher.RUNNING_JAVA);
				if (xSyncHeader.isXsyncFile()) {
					if (xSyncHeader.isSupportedVersion()) {
						// The license is read from the same stream right after the header, so the
						// order of these two reads must follow the file layout.
						xSyncLicense = new XSyncLicense(bis, deviceKey,
								0);
						// For example, a 100-byte header followed by a 60-byte license block gives
						// an offset of 160.
						cipherOffset = xSyncHeader.getHeaderSize()
								+ xSyncLicense.getLicenseBlockSize();
					}
				}

				// Mode 0 needs the shared key object already initialized and this instance's
				// native context not yet opened; it then opens the context.
				if (cipherRunningMode == XSyncCipher.RUNNING_NATIVE) {
					// Native mode needs the shared key object already loaded and this instance's
					// context still unopened. On success, XSYNC_Open fills the context.
					if (0 == crrKeyObj.getCPtr(crrKeyObj)) {
						throw new XSyncException(
								XSyncException.XDRM_E_CNT_CANNOTSETKEY,
								"Key Object is unavailable");
					}
					if (0L != crrContext.getCPtr(crrContext)) {
						throw new XSyncException(
								XSyncException.XDRM_E_FILEOPEN,
								"Double opened, or Context is not initialized correctly");
					}
					XSyncException.checkError(XSync20API.XSYNC_Open(crrKeyObj,
							drmFile.getAbsolutePath(), crrContext));
				}

				// This line is also reached for non-XSync or unsupported files, where no license
				// was read. The version check in each reader method throws before the missing
				// license is touched.
				drmInfoInitialized = true;
			} // if(src is File)
		} catch (NullPointerException ne) {
			if (!ne.equals(drmFile)) {
				log.error(this, "[Err null pointer exception ]");
				throw ne;
			} else {
				log.error(this, "[Buffer Based - no src DRM File ]");
			}
		} catch (XSyncException e) {
			// An XSyncException passes through unchanged, while any other failure, such as an
			// IOException, is wrapped with XDRM_E_FAIL.
			throw e;
		} catch (Exception e) {
			throw new XSyncException(XSyncException.XDRM_E_FAIL,
					"xsync initialize error.", e);
		} finally {
			// Header and license are fully read during this call, so the streams are closed here.
			// Readers receive the File, not these streams.
			Util.close(bis);
			Util.close(fis);
		}
	}

	public void setHeader(XSyncHeader headBytes) {
		this.xSyncHeader = headBytes;
	}

	public void setLicense(XSyncLicense licenseInfo) {
		this.xSyncLicense = licenseInfo;
	}

	/**
	 * XSync파일 헤더 영역의 데이터를 직접 넘긴다.
	 * 
	 * @param infoData
	 *            :XSync 파일의 헤더 데이터
	 */
	public boolean setDrmInfo(byte[] infoData) throws XSyncException {
		// isChange is never reassigned, so both overloads return false on every path that returns.
		boolean isChange = false;

		ByteArrayInputStream ips = new ByteArrayInputStream(infoData);
		try {
			// Only the header is replaced. A failed parse leaves drmInfoInitialized false, and so
			// does a missing license.
			xSyncHeader = new XSyncHeader(ips, deviceKey, cipherRunningMode);

		} catch (XSyncException e) {
			drmInfoInitialized = false;
			throw e;
		}
		// Readiness also requires a license already set through setLicense, because replacing the
		// header never touches the license.
		drmInfoInitialized = null != xSyncLicense;

		return isChange;
	}

	/**
	 * Works like the byte-array version, but reads from the stream's current position and does not
	 * close it.
	 */
	public boolean setDrmInfo(InputStream infoData) throws XSyncException {
		boolean isChange = false;

		try {
			xSyncHeader = new XSyncHeader(infoData, deviceKey,
					cipherRunningMode);
		} catch (XSyncException e) {
			drmInfoInitialized = false;
			throw e;
		}
		drmInfoInitialized = null != xSyncLicense;

		return isChange;
	}

	/**
	 * 해당 컨텐츠의 입력스트림을 얻는다.
	 * 
	 * @return 입력스트림
	 * @throws XSyncException
	 */
	public InputStream getInputStream(Context appContext)
			throws XSyncException {
		// Uses the current time as the date for the license check.
		return getInputStream(new Date(), appContext);
	}

	/**
	 * 유효한 라이센스인지 검사 후 유효한 라이센스이면 입력스트림을 생성해 보낸다.
	 * 
	 * @param nowDate
	 *            유효기간 체크를 위한 시간값,보통 현재시간을 넣어준다.
	 * @return 유효한 라이센스에 의해서 만들어진 입력스트림
	 * @throws XSyncException
	 */
	public InputStream getInputStream(Date nowDate, Context appContext)
			throws XSyncException {

		if (nowDate == null) {
			throw new XSyncException(2147500037L,
					"now date value is null.");
		}

		// The version check must run first, because a file that is not XSync or not a supported
		// version has no license object.
		checkXSyncVersion(); // if version 불일치 시 XSync Exception
		xSyncLicense.usable(nowDate); // if license 유효하지 않을 경우 XSync Exception

		// Java mode hands the content key from the license to the stream so decryption happens in
		// Java.
		if (cipherRunningMode == XSyncCipher.RUNNING_JAVA) {
			return new XSyncInputStream(drmFile, xSyncLicense.getCek(),// encrytionKey
					cipherOffset, xSyncHeader.getSkipOffset(),
					xSyncHeader.getCipherMode(), // cipherType
					cipherRunningMode);
		}

		// Native mode passes no key and decrypts through the context opened in initialize. A zero
		// pointer means that open never happened.
		if (0L == crrContext.getCPtr(crrContext)) {
			throw new XSyncException(XSyncException.XDRM_E_INVALIDARG,
					"Context is null");
		}
		return new XSyncInputStream(drmFile, null, cipherOffset,
				xSyncHeader.getSkipOffset(), xSyncHeader.getCipherMode(), // cipherType
				cipherRunningMode, crrContext);
	}

	public XSyncRandomAccess getRandomAccessFile(Context appContext)
			throws XSyncException {
		// Goes straight to the Date overload and skips the null check in getRandomAccess(Context),
		// so it throws rather than returning null when DRM info is not initialized.
		return getRandomAccess(new Date(), appContext);
	}

	/**
	 * XsyncHeader/License 정보가 미리 존재해야 한다. 없으면 null을 반환한다.
	 * 
	 * @param appContext
	 * @return XSyncRandomAccess
	 * @throws XSyncException
	 */
	public XSyncRandomAccess getRandomAccess(Context appContext)
			throws XSyncException {
		// Returns null instead of throwing when either the header or the license is missing.
		if (null != xSyncHeader && null != xSyncLicense) {
			return getRandomAccess(new Date(), appContext);
		}

		return null;
	}

	public XSyncRandomAccess getRandomAccessFile(Date nowDate, Context appContext)
			throws XSyncException {
		return getRandomAccess(nowDate, appContext);
	}

	public XSyncRandomAccess getRandomAccess(Date nowDate, Context appContext)
			throws XSyncException {
		if (null == nowDate) {
			throw new XSyncException(2147500037L,
					"now date value is null.");
		}

		// Stops buffer-mode content from being read before the header and license have been
		// supplied.
		if (false == isDrmInfoInitialized()) {
			throw new XSyncException(XSyncException.XDRM_E_KEY_NOTINITED,
					"drm info hasn't been initialized.");
		}

		checkXSyncVersion();
		xSyncLicense.usable(nowDate);
		if (XSyncCipher.RUNNING_JAVA == cipherRunningMode) {
			return new XSyncRandomAccess(drmFile, xSyncLicense.getCek(),
					cipherOffset, xSyncHeader.getSkipOffset(),
					xSyncHeader.getCipherMode(), cipherRunningMode);
		}

		if (0L == crrContext.getCPtr(crrContext)) {
			throw new XSyncException(XSyncException.XDRM_E_INVALIDARG,
					"Context is null");
		} else {

			return new XSyncRandomAccess(drmFile, null, cipherOffset,
					xSyncHeader.getSkipOffset(), xSyncHeader.getCipherMode(),
					cipherRunningMode, crrContext);
		}
	}

	// XSync 파일 여부와 지원 버전을 확인한다.
	private void checkXSyncVersion() throws XSyncException {
		// The prefix is checked first, so a non-XSync file reports "not protected" rather than
		// "not supported".
		if (xSyncHeader.isXsyncFile() == false) {
			throw new XSyncException(XSyncException.XDRM_ERR_NOTPROTECTED,
					"not xsync file");
		}

		if (xSyncHeader.isSupportedVersion() == false) {
			throw new XSyncException(XSyncException.XDRM_ERR_NOTSUPPORTED,
					"not supported xsync version file. Xsync ["
							+ XSyncHeader.CURRENT_VERSION
							+ "] Input XSync File ["
							+ xSyncHeader.getVersion() + "]");
		}
	}

	/**
	 * These accessors dereference the header directly, so they need one from initialize, setHeader
	 * or setDrmInfo.
	 */
	public boolean isXSyncFile() {
		return xSyncHeader.isXsyncFile();
	}

	public boolean isSupportedVersion() {
		return xSyncHeader.isSupportedVersion();
	}

	/**
	 * Only the prefix is checked, so this still returns the version of an XSync file whose version
	 * is unsupported.
	 */
	public String getVersion() throws XSyncException {
		if (xSyncHeader.isXsyncFile() == false) {
			throw new XSyncException(XSyncException.XDRM_ERR_NOTPROTECTED,
					"not xsync file");
		}

		return xSyncHeader.getVersion();
	}

	public String getMetaData() throws XSyncException {
		checkXSyncVersion();

		return xSyncHeader.getMeta();
	}

	public boolean isDrmInfoInitialized() {
		return drmInfoInitialized;
	}

	public List<Permission> copyPermission() throws XSyncException {
		checkXSyncVersion();
		return xSyncLicense.copyPermission();
	}

	public int getCipherRunningMode() {
		return cipherRunningMode;
	}

	private void setCipherRunningMode(int cipherRunningMode) {
		this.cipherRunningMode = cipherRunningMode;
	}

	public boolean isAntiRollbackTime() {
		return antiRollbackTime;
	}

	public void setAntiRollbackTime(boolean antiRollbackTime) {
		this.antiRollbackTime = antiRollbackTime;
	}

	public File getDrmFile() {
		return this.drmFile;
	}

	/**
	 * These package-private accessors read the license directly with no version check.
	 */
	byte[] getRawEncLicense() {
		return xSyncLicense.getRawEncLicense();
	}

	String getDeviceKey() {
		return deviceKey;
	}

	byte[] getCek() {
		return xSyncLicense.getCek();
	}

	public String getDomainName() {
		return xSyncHeader.getDomainName();
	}

}

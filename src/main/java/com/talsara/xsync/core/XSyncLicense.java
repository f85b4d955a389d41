/*
 * Reads and decrypts the license block, a 4-byte little-endian length followed by that many
 * encrypted bytes. parseLicense gets the length from parseLicenseSign, which stores it in
 * licenseSize, then reads the body and hands it to retriveLicenseFromEncodedData. That method
 * keeps an encrypted copy, decrypts with a key derived from the device key, parses the XML, turns
 * the hex PACKKEY into the CEK and builds a LicenseInfo. usable and copyPermission read
 * licenseInfo, so they need a successful parse first.
 */
package com.talsara.xsync.core;

import com.talsara.xsync.SimpleLogger;
import com.talsara.xsync.Util;
import com.talsara.xsync.XMLUtil;
import com.talsara.xsync.XSyncException;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Document;

/**
 * XSync 라이센스 파싱
 *
 *
 */
public class XSyncLicense {
	
	/**
	 * XSYNC 라이센스
	 */
	private String license = null;
	
	/**
	 * XSYNC 라이센스 사이즈
	 */
	private int licenseSize = 0;
	
	/**
	 * CEK 키
	 */
	private byte[] cek = null;
	
	/**
	 * 라이센스 정보
	 */
	private LicenseInfo licenseInfo = null;
	
	/**
	 * 원본 라이센스 (암호화)
	 */
	private byte[] rawEncLicense = null;
	
	
	/**
	 * 라이센스 블록 정보
	 */
	public static final int licenseSectionSize = 4;
	
	/**
	 * 라이센스 블록 내용 파싱 여부
	 */
	private boolean licenseChecked = false;
	
	/**
	 * 생성자
	 */
	public XSyncLicense() {
	}
	
	/**
	 * @param is XSyncInputStream
	 * @param deviceKey 디바이스Key
	 * @throws XSyncException
	 */
	public XSyncLicense(InputStream is, String deviceKey) throws XSyncException {
		// Passes the literal running mode 0, while the two-argument retriveLicenseFromEncodedData
		// passes 1.
		parseLicense(is, deviceKey, 0);
	}

	/**
	 * @param is XSyncInputStream
	 * @param deviceKey 디바이스Key
	 * @param cipherRunningMode 남겨둠
	 * @throws XSyncException
	 */
	public XSyncLicense(InputStream is, String deviceKey,
			int cipherRunningMode) throws XSyncException {
		parseLicense(is, deviceKey, cipherRunningMode);
	}
	
	
	/**
	 * parseLicenseSign
	 */
	public int parseLicenseSign(byte[] licSectionByteArray) {
		ByteBuffer licSectionBuffer = ByteBuffer.wrap(licSectionByteArray);
		
		byte[] licSectionSizeBuf = new byte[licenseSectionSize];
		
		licSectionBuffer.get(licSectionSizeBuf, 0, licenseSectionSize);	
		
		// Bytes 10 01 00 00 give 272. retriveLicenseFromEncodedData sizes its copy from this
		// field, so this must run first; otherwise licenseSize is 0 and the kept copy is empty.
		licenseSize = (int) Util.byteToLittleEndian(licSectionSizeBuf);
		
		return licenseSize;
	}
	
	
	
	
	/**
	 * @param licenseByte 라이센스 블록 (암호화)
	 * @param deviceKey 디바이스Key
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws XSyncException
	 */
	public boolean retriveLicenseFromEncodedData(byte[] licenseByte, String deviceKey)
			throws UnsupportedEncodingException, XSyncException {
		return retriveLicenseFromEncodedData(licenseByte, deviceKey, 1);
	}
	
	/**
	 * @param licenseByte
	 * @param deviceKey
	 * @param cipherRunningMode
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws XSyncException
	 */
	public boolean retriveLicenseFromEncodedData(byte[] licenseByte, String deviceKey,
			int cipherRunningMode) throws UnsupportedEncodingException, XSyncException {
		SimpleLogger log = SimpleLogger.getInstance();
		
		// The first licenseSize bytes are copied before in-place decryption overwrites
		// licenseByte; an array shorter than licenseSize throws ArrayIndexOutOfBoundsException.
		rawEncLicense = new byte[licenseSize];
		for (int i = 0; i < rawEncLicense.length; i++) {
			rawEncLicense[i] = licenseByte[i];
		}
		
		KeyGenerator keyGenerator = new KeyGenerator();
		byte[] licenseKey = keyGenerator.generateKey(deviceKey.getBytes());
		
		XSyncCipherState state = new XSyncCipherState(licenseKey);
		licenseKey = null;
		// The whole array is decrypted in place, so the caller's licenseByte holds plaintext
		// afterwards.
		XSyncCipher.cipher(state.getState(), licenseByte.length, 0, licenseByte, cipherRunningMode);
		
		license = new String(new String(licenseByte, "euc-kr").getBytes()).trim();
		
		// Quotes the bare attribute value so the text is well-formed XML before parsing.
		license = license.replaceAll("TYPE=NORMAL", "TYPE=\"NORMAL\"");
		
		license = "<?xml version=\"1.0\" encoding=\"euc-kr\" ?>\n" + license;
		
		Document doc = XMLUtil.generateLicenseDoc(license.getBytes("euc-kr"));
		
		String strCek = XMLUtil.getElementValue(doc.getDocumentElement(), "PACKKEY");

		// A missing or blank PACKKEY stops parsing before cek or licenseInfo are set.
		if (strCek == null || strCek.trim().length() == 0) {
			throw new XSyncException(2147796481L, "not exists cek in license.");
		}

		cek = Util.parseHexaString(strCek);
		log.debug(this, "cek extract done.");
		
		licenseInfo = new LicenseInfo(doc);
		log.info(this, "***** XSYNC LICENSE PARSING DONE *****");
		
		licenseChecked = true;
		return licenseChecked;
	}
	
	
	private void parseLicense(InputStream is, String deviceKey, int cipherRunningMode) throws XSyncException {
		byte[] buf4 = new byte[licenseSectionSize];
		byte[] licenseByte = null;
		try {
			is.read(buf4);
			int licenseSize = parseLicenseSign(buf4);
			
			// A zero or negative length skips decryption, leaving cek and licenseInfo null.
			if (licenseSize > 0) {
				licenseByte = new byte[licenseSize];
				is.read(licenseByte);
				retriveLicenseFromEncodedData(licenseByte, deviceKey, cipherRunningMode);
			}
		} 
		catch (IOException e) {
			throw new XSyncException(2147500037L, "license read error.", e);
		}
		catch (XSyncException e) {
			throw e;
		}
		catch (Exception e) {
			throw new XSyncException(2147500037L, "license parsing error.", e);
		}
	}
	
	
	/**
	 * 라이선스 블록(license section block) 전체 사이즈 반환
	 * 
	 * @return
	 */
	public int getLicenseBlockSize() {
		// Whole block size including the length prefix, for example 272 + 4 = 276.
		return licenseSize + licenseSectionSize;
	}
	
	/**
	 * 라이선스 블록에서 추출한 CEK 반환
	 * @return
	 */
	byte[] getCek() {
		return this.cek;
	}
	
	/**
	 * 날짜를 체크하는 메소드
	 * 
	 * @param date 유효성을 확인을 위한 날짜
	 * @throws XSyncException 라이센스를 사용할수 없는 경우 예외 발생
	 */
	protected void usable(Date date) throws XSyncException {
		// A SUBSCRIPTION permission takes precedence: the date must not be before beginDate nor
		// after endDate, both bounds inclusive, and a missing bound is open. Without it, only a
		// COUNT permission whose count is -1 passes; anything else is reported as expired.
		Permission count = licenseInfo.getPermission("COUNT");
		
		Permission subscription = licenseInfo.getPermission("SUBSCRIPTION");
		
		
		if (subscription != null) {
			// subscription permission 사용
			Date beginDate = subscription.getBeginDate();
			Date endDate = subscription.getEndDate();
			
			if (beginDate != null)
				if (beginDate.getTime() > date.getTime())
					throw new XSyncException(2147796738L, "license not yet valid. begin date("
							+ beginDate + ")");
			
			if (endDate != null)
				if (endDate.getTime() < date.getTime()) {
					throw new XSyncException(2147796482L, "license expired. end date(" + endDate + ")");
				}
			
		} else if (count != null && count.getCount() == -1) {
			// COUNT permission 사용
		} else {
			throw new XSyncException(2147796482L, "license expired. not exists subscription permission.");
		}
	}
	
	/**
	 * Permission 객체의 deep copy 를 제공하는 메소드
	 * 
	 * @return 새 Permission이 담겨 있는 Permission 객체
	 */
	protected List<Permission> copyPermission() {
		return licenseInfo.copyPermission();
	}
	
	/**
	 * Holds the license bytes as read, before decryption; null until retriveLicenseFromEncodedData
	 * has run.
	 */
	byte[] getRawEncLicense() {
		return rawEncLicense;

	}
}

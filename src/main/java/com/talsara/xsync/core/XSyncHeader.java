/*
 * Parses the fixed 32-byte header sign at the start of an XSYNC file and then the encrypted meta
 * block that follows it. parseHeader reads the sign from the stream and hands it to
 * parseHeaderSign, which checks the prefix and version, records the cipher mode and returns the
 * meta length. Only a positive length leads to reading that many bytes and passing them to
 * retrieveMetaFromEncodedData. That method derives a key from the device key, decrypts the block
 * in place, checks the meta prefix tag and pulls the skip id, skip offset and domain name out of
 * the XML. Results live in fields read through getters, so they only mean something after parsing
 * has run.
 */
package com.talsara.xsync.core;

import com.talsara.xsync.SimpleLogger;
import com.talsara.xsync.Util;
import com.talsara.xsync.XMLUtil;
import com.talsara.xsync.XSyncException;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

import org.w3c.dom.Document;

/**
 * XSync File Header Parsing 클래스
 * <p>
 * Header 및 Meta, License 파싱 및 클래스 invoke 을 위한 data 추출 기능 제공
 *
 */
public class XSyncHeader {
	
	/**
	 * Prefix 멤버 변수
	 */
	private String prefix = null;
	
	/**
	 * XSYNC Prefix 상수
	 */
	public final static String XSYNC_PREFIX = "XsYnCdRm";
	
	/**
	 * Version 멤버 변수
	 */
	private String version = null;
	
	/**
	 * META PREFIX 상수
	 */
	public final static String META_PREFIX_TAG = "<MADRMCONTENT>";
	
	/**
	 * 현재 버전 상수 (ex. ver 1.5.0.3 -> CURRENT_VERSION=01.05.00.03)
	 */
	public final static String CURRENT_VERSION = "02.00.01.00";
	
	/**
	 * Meta 멤버 변수
	 */
	private String meta = null;
	
	/**
	 * Skip Id 멤버 변수
	 */
	private String skipId = null;
	
	/**
	 * DomainName 멤버 변수
	 */
	private String domainName = null;
	
	/**
	 * Skip offset 멤버 변수
	 */
	private int skipOffset = 0;
	
	/**
	 * Header size 멤버 변수
	 */
	private int headerSize = 0;
	
	/**
	 * XSYNC File 여부 멤버 변수
	 */
	private boolean xsyncFile = false;
	
	/**
	 * 지원가능한 XSYNC File 여부 멤버 변수
	 */
	private boolean supportedVersion = false;
	
	/**
	 * CIPHER RC4 64byte mode 상수
	 */
	protected static final byte CIPHER_RC4_64 = 0;
	
	/**
	 * CIPHER RC4 512byte mode 상수
	 */
	protected static final byte CIPHER_RC4_512 = 1;
	
	/**
	 * CIPHER 모드 멤버 변수
	 */
	private byte cipherMode = CIPHER_RC4_64;
	
	/**
	 * Meta 영역 Parsing 유무 멤버 변수
	 */
	private boolean headerChecked = false;
	
	/**
	 * Prefix 영역 Size 정보 상수
	 */
	private final static int prefixSectionSize = 8;
	
	/**
	 * Version 영역 Size 정보 상수
	 */
	private final static int versionSectionSize = 20;
	
	/**
	 * Meta 영역 Size 정보 상수
	 */
	private final static int metaSectionSize = 4;
	
	/**
	 * Header Sign 영역 Size 정보 상수
	 */
	public final static int hdrSignSize = prefixSectionSize + versionSectionSize + metaSectionSize;
	
	/**
	 * Header Sign 영역 검사 Getter
	 * 
	 * @return boolean Meta 영역 Parsing 유무
	 */
	boolean isHeaderChecked() {
		// Becomes true only at the end of a successful retrieveMetaFromEncodedData; a zero meta
		// length or a rejected prefix or version leaves it false.
		return headerChecked;
	}

	/**
	 * 기본 생성자
	 */
	public XSyncHeader() {
	}

	/**
	 * XSYNC File 생성자 (cipherRunningMode 기본값 0)
	 * 
	 * @param is XSYNC File의 InputStream
	 * @param deviceKey DeviceKey
	 * @throws XSyncException XSYNC Exception
	 */
	public XSyncHeader(InputStream is, String deviceKey) throws XSyncException {
		// This constructor defaults to RUNNING_NATIVE, while the two-argument
		// retrieveMetaFromEncodedData defaults to RUNNING_JAVA, so the same bytes can go through
		// different cipher paths depending on the entry point.
		parseHeader(is, deviceKey, XSyncCipher.RUNNING_NATIVE);
	}

	/**
	 * XSYNC File에서 호출하기 위한 생성자
	 * 
	 * @param is XSYNC File의 InputStream
	 * @param deviceKey DeviceKey
	 * @param cipherRunningMode
	 * @throws XSyncException XSYNC Exception
	 */
	public XSyncHeader(InputStream is, String deviceKey,
			int cipherRunningMode) throws XSyncException {
		parseHeader(is, deviceKey, cipherRunningMode);
	}

	/**
	 * Meta 정보 추출 method (cipherRunningMode 기본값 1)
	 * 
	 * @param metaDataByte Meta 영역의 byte data
	 * @param deviceKey 복호화를 위한 DeviceKey
	 * @return boolean 성공 유무
	 * @throws XSyncException XSYNC Exception
	 * @throws UnsupportedEncodingException 지원하지 않는 Encoding 
	 */
	public boolean retrieveMetaFromEncodedData(byte[] metaDataByte, String deviceKey)
			throws XSyncException, UnsupportedEncodingException {
		return retrieveMetaFromEncodedData(metaDataByte, deviceKey, XSyncCipher.RUNNING_JAVA);
	}

	/**
	 * Meta 정보 추출 method (Cipher mode 설정)
	 * 
	 * @param metaDataByte Meta 영역의 byte data
	 * @param deviceKey 복호화를 위한 DeviceKey
	 * @param cipherRunningMode 복호화 방법 (Native, Java)
	 * @return boolean 성공 유무
	 * @throws XSyncException XSYNC Exception
	 * @throws UnsupportedEncodingException 지원하지 않는 Encoding
	 */
	public boolean retrieveMetaFromEncodedData(byte[] metaDataByte, String deviceKey, 
			int cipherRunningMode) throws XSyncException, UnsupportedEncodingException {
		
		SimpleLogger log = SimpleLogger.getInstance();
		
		KeyGenerator keyGenerator = new KeyGenerator();

		// deviceKey is encoded with the platform default charset; a null device key fails here
		// with a NullPointerException.
		byte[] licenseKey = keyGenerator.generateKey(deviceKey.getBytes());
		
		XSyncCipherState state = new XSyncCipherState(licenseKey);
		
		// Drops the local reference once the cipher state has been built; from here on only the
		// state object is used for decryption.
		licenseKey = null;
		
		// Decrypts the whole array in place starting at offset 0, so the caller's metaDataByte
		// holds plaintext afterwards.
		XSyncCipher.cipher(state.getState(), metaDataByte.length, 0, metaDataByte, cipherRunningMode);
		
		// The bytes are decoded as EUC-KR, re-encoded and decoded with the platform default
		// charset, then trimmed; if the trimmed text is shorter than the 14-character tag, the
		// substring below throws, and parseHeader reports it as a header parsing error.
		String metaData = new String(new String(metaDataByte, "euc-kr").getBytes()).trim();

		String metaPrefix = metaData.substring(0, META_PREFIX_TAG.length());
		
		log.debug(this, "META DATA PREFIX:: [" + metaPrefix + "]");
		
		// A wrong device key decrypts to unrelated bytes, so a prefix that does not match the tag
		// is reported as an invalid device key.
		if (!META_PREFIX_TAG.equals(metaPrefix))
			throw new XSyncException(2147796737L, "invalid device key!");
		
		// The XML declaration is prepended so the parser decodes the bytes produced below as
		// EUC-KR.
		metaData = "<?xml version=\"1.0\" encoding=\"euc-kr\" ?>\n" + metaData;
		
		int metaBeginIdx = metaData.indexOf("<META>");
		int metaEndIdx = metaData.lastIndexOf("</META>");
		
		// meta keeps the text from the first <META> through the end of the last </META>; if either
		// tag is missing or they are out of order, meta is left unchanged.
		if (metaBeginIdx != -1 && metaEndIdx != -1 && metaBeginIdx < metaEndIdx)
			meta = metaData.substring(metaBeginIdx, metaEndIdx + "</META>".length());
		
		Document doc = XMLUtil.generateMetaDataDoc(metaData.getBytes("euc-kr"));
		
		// SKIPID is looked up with getElementValue, while DOMAINNAME below uses
		// getChildElementValue, a different lookup on the same root.
		skipId = XMLUtil.getElementValue(doc.getDocumentElement(), "SKIPID");
		
		String strSkipOffset = XMLUtil.getElementValue(doc.getDocumentElement(), "SKIPOFFSET");
		domainName = XMLUtil.getChildElementValue(doc.getDocumentElement(), "DOMAINNAME");
		
		// Without a SKIPOFFSET element skipOffset keeps its previous value (0 on a new object);
		// text that is not an integer, such as "12a", is wrapped as XDRM_E_FAIL.
		if (strSkipOffset != null) {
			try {
				skipOffset = Integer.parseInt(strSkipOffset);
			} catch (Exception e) {
				throw new XSyncException(XSyncException.XDRM_E_FAIL, "invalid skip offset.", e);
			}
		}

		log.info(this, "SKIP ID :: [" + skipId + "]");
		log.info(this, "SKIP OFFSET :: [" + skipOffset + "]");
		
		headerChecked = true;
		return headerChecked;
	}

	/**
	 * Header Parsing method(Meta 정보 추출)
	 * 
	 * @param hdrSignByteArray Header panting 된 byte 배열
	 * @return int meta 영역의 size
	 * @throws XSyncException XSYNC Exception
	 */
	public int parseHeaderSign(byte[] hdrSignByteArray) throws XSyncException {
		int metaLen = -1;

		SimpleLogger log = SimpleLogger.getInstance();
		
		// Only lengths 1 to 32 pass; the four gets below consume 8 + 11 + 9 + 4 = 32 bytes, so an
		// array shorter than that makes ByteBuffer.get throw BufferUnderflowException.
		if (hdrSignByteArray.length > hdrSignSize || hdrSignByteArray.length <= 0)
			throw new XSyncException(XSyncException.XDRM_E_INVALIDARG, "Invalid hdrSize( " + hdrSignByteArray.length + " )");
		
		ByteBuffer hdrSignBuf = ByteBuffer.wrap(hdrSignByteArray);
		
		byte[] prefixBuf = new byte[prefixSectionSize];
		// The 20-byte version section is split into 11 bytes of version text and 9 bytes of which
		// only the first is read, as the cipher mode.
		byte[] versionBuf = new byte[11];
		byte[] cipherModeBuf = new byte[9];
		byte[] metaLenBuf = new byte[metaSectionSize];
		
		hdrSignBuf.get(prefixBuf, 0, prefixSectionSize);
		hdrSignBuf.get(versionBuf, 0, 11);
		hdrSignBuf.get(cipherModeBuf, 0, 9);
		hdrSignBuf.get(metaLenBuf, 0, metaSectionSize);
		
		// The prefix is not trimmed, so all 8 bytes must match XSYNC_PREFIX exactly.
		prefix = new String(prefixBuf);
		version = new String(versionBuf).trim();
		
		log.info(this, "FILE PREFIX :: [" + prefix + "]");
		log.info(this, "VERSION :: [" + version + "]");
		
		if (!XSYNC_PREFIX.equals(prefix))
			return -1;
		else
			xsyncFile = true;
		
		if (CURRENT_VERSION.compareTo(version) < 0)
			return -1;
		else
			supportedVersion = true;
		
		// Only the first byte counts; it is validated later by XSyncInputStream.setCipherMode,
		// which accepts only 0 or 1.
		cipherMode = cipherModeBuf[0];
		
		log.info(this, "CIPHER MODE :: [" + (cipherMode & 0xff) + "]");
		
		// The 4 length bytes are read little-endian, so bytes 00 02 00 00 give a meta length of
		// 512.
		if (xsyncFile && supportedVersion)
			metaLen = (int)Util.byteToLittleEndian(metaLenBuf);
		else {
			log.info(this, "XSYNC FILE [" + xsyncFile + "]");
			log.info(this, "SUPPORTRF XSYNC FILE [" + supportedVersion + "]");
			metaLen = -1;
		}
		
		// Total bytes the header takes in the file, for example 32 + 512 = 544.
		headerSize = hdrSignSize + metaLen;
		
		return metaLen;
	}

	/**
	 * XSYNC Header 파싱 주요 메서드(버전 및 Meta 정보 추출)
	 * 
	 * @param is XSYNC File의 InpuStream
	 * @param deviceKey Header 복호화를 위한 DeviceKey
	 * @param cipherRunningMode Cipher 알고리즘(Java or Native)
	 * @return int Meta 영역 size
	 * @throws XSyncException XSYNC Exception
	 */
	public int parseHeader(InputStream is, String deviceKey,
			int cipherRunningMode) throws XSyncException {
		byte[] metaDataByte = null;
		int metaSize = 0;
		
		SimpleLogger log = SimpleLogger.getInstance();
		
		byte[] hdrSignBuf = new byte[hdrSignSize]; // 32Byte
		try {
			is.read(hdrSignBuf);
			// parseHeaderSign returns -1 without throwing for a foreign prefix or a newer version,
			// so callers must check the returned size or isXsyncFile and isSupportedVersion.
			metaSize = parseHeaderSign(hdrSignBuf);
			
			if (metaSize > 0) {
				metaDataByte = new byte[metaSize];
				// readFully either fills all metaSize bytes or throws EOFException, which becomes
				// "header data read error".
				new DataInputStream(is).readFully(metaDataByte);

				retrieveMetaFromEncodedData(metaDataByte, deviceKey, cipherRunningMode);
			}
		}
		catch (IOException e) {
			throw new XSyncException(XSyncException.XDRM_E_FAIL, "header data read error.", e);
		}
		catch (XSyncException e) {
			// XSyncException is rethrown unchanged to keep its error code; any other failure, such
			// as from substring or XML parsing, is wrapped as XDRM_E_FAIL.
			throw e;
		}
		catch (Exception e) {
			throw new XSyncException(XSyncException.XDRM_E_FAIL, "header parsing error.", e);
		}
		log.info(this, "***** XSYNC HEADER PARSING DONE *****");
		return metaSize;
	}

	/**
	 * Getter Method
	 * 
	 * @return String prefix
	 */
	protected String getPrefix() {
		return prefix;
	}

	/**
	 * Getter Method
	 * 
	 * @return String version
	 */
	protected String getVersion() {
		return version;
	}

	/**
	 * Getter Method
	 * 
	 * @return String Meta
	 */
	protected String getMeta() {
		// Stays null unless the decrypted meta contained a <META> ... </META> pair.
		return meta;
	}
	
	/**
	 * Getter Method
	 * 
	 * @return String SkipId
	 */
	protected String getSkipId() {
		return skipId;
	}
	
	/**
	 * Getter Method
	 * 
	 * @return int offset
	 */
	protected int getSkipOffset() {
		return skipOffset;
	}
	
	/**
	 * Getter Method
	 * 
	 * @return int size
	 */
	public int getHeaderSize() {
		// Remains 0 until parseHeaderSign has accepted both prefix and version.
		return headerSize;
	}
	
	/**
	 * XsyncFile 인지 파악하기 위한 Getter Method
	 * 
	 * @return boolean
	 */
	protected boolean isXsyncFile() {
		return xsyncFile;
	}

	/**
	 * 지원가능 한 XSyncFile 인지 파악하기 위한 Getter Method
	 * 
	 * @return boolean
	 */
	protected boolean isSupportedVersion() {
		return supportedVersion;
	}
	
	/**
	 * Cipher Mode를 리턴하기 위한 Getter Method
	 * 
	 * @return Cipher Mode
	 */
	protected byte getCipherMode() {
		// Holds CIPHER_RC4_64 until a header sign has been accepted.
		return cipherMode;
	}
	
	/**
	 * DOMAINNAME을 리턴하기 위한 Getter Method
	 * 
	 * @return domainName
	 */
	protected String getDomainName() {
		return domainName;
	}
}

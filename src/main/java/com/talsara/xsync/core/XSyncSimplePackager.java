/*
 * Writes a packaged content file: prefix, version and cipher-mode byte, eight zero bytes, a header
 * block encrypted with a key that KeyGenerator derives from the device key, the license bytes,
 * then the source stream encrypted in chunks with the CEK. Header and license are each preceded by
 * a length from Util.longToLittleEndian. deviceKey, rawEncLicense and cek must be set before
 * xsyncPack; meta and domainName are optional. XSyncZipExtractor uses this class to store matching
 * zip entries.
 */
package com.talsara.xsync.core;

import com.talsara.xsync.Util;
import com.talsara.xsync.XSyncException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class XSyncSimplePackager {

	private String xSyncPrefix = XSyncHeader.XSYNC_PREFIX;
	private String version = XSyncHeader.CURRENT_VERSION;	
	/**
	 * Inserted verbatim between the opening tag line and the CRYPTOINFO block.
	 */
	private String meta = "";
	private byte[] rawEncLicense = null;
	private String deviceKey = null;
	private byte[] cek = null;
	private String domainName = null;
	
	public XSyncSimplePackager(){}
	
	/**
	 * The order of writes below is the file layout. The source stream is read to its end but never
	 * closed; only the output streams are closed in finally.
	 */
	public void xsyncPack(File outputFile, InputStream sourceFile) throws XSyncException{
		
		FileOutputStream fos = null;
		BufferedOutputStream os = null;
		BufferedInputStream bis = null;		
		
		try {
			fos = new FileOutputStream(outputFile); 
			os = new BufferedOutputStream(fos);			
			
			os.write(xSyncPrefix.getBytes());
			os.write(version.getBytes());
			
			// The cipher mode is fixed here; no setter changes it.
			os.write(XSyncHeader.CIPHER_RC4_512);
			os.write(new byte[8]);
			
			StringBuffer sbHeader = new StringBuffer(XSyncHeader.META_PREFIX_TAG + "\r\n");
			
			sbHeader.append(meta);
			sbHeader.append("\r\n<CRYPTOINFO>\r\n");			
			sbHeader.append("\t<XDRMCONTENTINFO>\r\n");
			sbHeader.append("\t\t<SKIPID>ID3</SKIPID>\r\n");
			sbHeader.append("\t\t<SKIPOFFSET>0</SKIPOFFSET>\r\n");
			sbHeader.append("\t</XDRMCONTENTINFO>\r\n");
			sbHeader.append("</CRYPTOINFO>\r\n");
			
			if (domainName != null) {
				// Inserted without escaping, so its text becomes part of the markup.
				sbHeader.append("<DOMAINNAME>"+domainName+"</DOMAINNAME>\r\n");
			}
			
			sbHeader.append("</MADRMCONTENT>");
			
			// Encoded as EUC-KR, so the length written below counts bytes, not characters.
			byte[] header = sbHeader.toString().getBytes("euc-kr");
			
			KeyGenerator keyGen = new KeyGenerator();
			
			// A missing deviceKey throws NullPointerException here, which the generic catch wraps
			// as a packaging error.
			XSyncCipherState rc4Status = new XSyncCipherState(keyGen.generateKey(deviceKey.getBytes()));
			
			// The whole header is encrypted in place in one call before its length and bytes are
			// written.
			XSyncCipher.cipher(rc4Status.getState(), header.length, 0, header, XSyncCipher.RUNNING_NATIVE);
			
			os.write(Util.longToLittleEndian(header.length, 4));			
			os.write(header);			
			
			// Written as given; a null license fails the same way as a null device key.
			os.write(Util.longToLittleEndian(rawEncLicense.length, 4));
			
			os.write(rawEncLicense);
			
			XSyncCipherState rc4sd = new XSyncCipherState(cek);
			
			bis = new BufferedInputStream(sourceFile);			
			
			byte[] buf = new byte[512];
			int readNum = -1;
			
			while ( (readNum = bis.read(buf)) != -1){
				// Each chunk is encrypted from the state rc4sd was built with, then reset;
				// XSyncRandomAccess likewise resets after every 512-byte block it decrypts.
				XSyncCipher.cipher(rc4sd.getState(), readNum, 0, buf, XSyncCipher.RUNNING_NATIVE);
				rc4sd.reset();
				os.write(buf, 0, readNum);
			}
			
		} catch (IOException ioe){
			throw new XSyncException(XSyncException.XDRM_ERR_PACKAGING, "packaging error :: "+ioe.getMessage(), ioe);			
		} catch (XSyncException xe) {
			throw xe;
		} catch (Exception e){
			throw new XSyncException(XSyncException.XDRM_ERR_PACKAGING, "packaging error :: "+e.getMessage(), e);
		} finally {
			close(os);
			close(fos);
		}		
	}

	public String getxSyncPrefix() {
		return xSyncPrefix;
	}

	public void setxSyncPrefix(String xSyncPrefix) {
		this.xSyncPrefix = xSyncPrefix;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getMeta() {
		return meta;
	}

	public void setMeta(String meta) {
		this.meta = meta;
	}

	public String getDeviceKey() {
		return deviceKey;
	}

	public void setDeviceKey(String deviceKey) {
		this.deviceKey = deviceKey;
	}

	public byte[] getCek() {
		return cek;
	}

	public void setCek(byte[] cek) {
		this.cek = cek;
	}

	public byte[] getRawEncLicense() {
		return rawEncLicense;
	}

	public void setRawEncLicense(byte[] rawEncLicense) {
		this.rawEncLicense = rawEncLicense;
	}

	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}	
	
	/**
	 * Close errors are printed, not thrown, so they cannot hide an exception from the try block.
	 */
	private void close(OutputStream o){
		if (o != null){
			try {
				o.close();
			} catch (IOException e){
				e.printStackTrace();
			}
		}
	}
}

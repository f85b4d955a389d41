/*
 * Checked exception that carries a numeric error code, plus a nested IOException subtype with the
 * same code for stream methods that can only throw IOException. Every constructor of both classes
 * logs its message at error level through the SimpleLogger singleton, so creating one writes a log
 * line whenever that level is enabled. checkError turns a status code into a thrown exception.
 * Zero returns normally, a listed code throws with that code and a fixed message, and any other
 * nonzero code throws with XDRM_E_FAIL.
 */
package com.talsara.xsync;

import java.io.IOException;

public class XSyncException extends Exception {
	/**
	 * Each constant is a 32-bit value held in a long with its high bit set, so cast to int it is
	 * negative.
	 */
	public final static long XDRM_E_KEY_GENERATIONFAIL = 0x8004C101L;
	public final static long XDRM_E_KEY_NOTSUPPORTLENGTH = 0x8004C102L;	
	public final static long XDRM_E_KEY_NOTINITED = 0x8004C103L;	
	public final static long XDRM_E_CNT_CANNOTSETKEY = 0x8004C401L;
	public final static long XDRM_E_DST_DSSEEKERROR = 0x8004C707L;
	public final static long XDRM_E_FILENOTFOUND = 0x80030002L;
	public final static long XDRM_E_FILEOPEN = 0x8004C501L;
	public final static long XDRM_E_FILEREAD = 0x8004C502L;
	public final static long XDRM_E_FILEWRITE = 0x8004C503L;
	public final static long XDRM_E_FILESEEK = 0x8004C504L;
	
	public final static long XDRM_ERR_NOTPROTECTED = 0x8004C301L;
	public final static long XDRM_ERR_NOTSUPPORTED = 0x8004C302L;

	public final static long XDRM_ERR_LIC_INVALIDRIGHT = 0x8004C601L;
	public final static long XDRM_ERR_LIC_EXPIRED = 0x8004C602L;
	public final static long XDRM_ERR_LIC_ROLLBACK = 0x8004C605L;

	public final static long XDRM_INVALID_DEVICEKEY = 0x8004C701L;
	public final static long XDRM_ERR_LIC_NOT_YET_VALID = 0x8004C702L;
	public final static long XDRM_ERR_PACKAGING = 0x8004C703L;
	
	public final static long XDRM_E_FAIL = 0x80004005L;	
	public final static long XDRM_E_INVALIDARG = 0x80070057L;	
	public final static long XDRM_E_OUTOFMEMORY = 0x80000002L;
	public final static long XDRM_E_BUFFERTOOSMALL = 0x8007007AL;
	
	public static class IO extends IOException {
		/**
		 * Same value as the outer XDRM_E_CNT_CANNOTSETKEY.
		 */
		public final static long XDRM_E_CNT_CANNOTSETKEY = 0x8004C401L;
		/**
		 * -1 means no code; each constructor overwrites it.
		 */
		private long errorCode = -1;
		public IO(long errorCode, String message) {
			super(message);
			this.errorCode  = errorCode;
			SimpleLogger.getInstance().error(this, message);
		}
		
		/**
		 * Copies the code and message of the XSyncException but does not attach it as the cause.
		 */
		public IO(XSyncException xe) {
			super(xe.getMessage());
			this.errorCode = xe.errorCode;
			SimpleLogger.getInstance().error(this, xe.getMessage());
		}
		
		public long getErrorCode() {
			return errorCode;
		}
	}
	private static final long serialVersionUID = -8024808106501824567L;
	/**
	 * -1 means no code; each constructor overwrites it.
	 */
	private long errorCode = -1;
	public XSyncException(long errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
		SimpleLogger.getInstance().error(this, message);
	}
	/**
	 * The logged text appends the cause's message, so a null superException throws
	 * NullPointerException after super has run.
	 */
	public XSyncException(long errorCode, String message,Exception superException) {
		super(message,superException);
		this.errorCode = errorCode;
		SimpleLogger.getInstance().error(this, message + " : " + superException.getMessage());
	}

	public long getErrorCode() {
		return errorCode;
	}
	/**
	 * Codes that are defined here but not listed in the switch, such as XDRM_ERR_LIC_EXPIRED and
	 * XDRM_ERR_PACKAGING, reach default and are thrown as XDRM_E_FAIL, so their own value is not
	 * kept.
	 */
	public static void checkError(long errCode) throws XSyncException {
		// The cast keeps the low 32 bits, so each case label is the signed int of a constant. A
		// code passed as a sign-extended negative long maps the same way.
		int localErrCode =  (int)errCode;
		switch( localErrCode ) {
		
			case (int) XDRM_E_KEY_GENERATIONFAIL:
				throw new XSyncException(XDRM_E_KEY_GENERATIONFAIL,"decrypt key generation failed");
			case (int) XDRM_E_KEY_NOTSUPPORTLENGTH:
				throw new XSyncException(XDRM_E_KEY_NOTSUPPORTLENGTH,"unsupported length for key");
			case (int) XDRM_E_KEY_NOTINITED:
				throw new XSyncException(XDRM_E_KEY_NOTINITED,"key not initialized");
			case (int) XDRM_E_OUTOFMEMORY:
				throw new XSyncException(XDRM_E_OUTOFMEMORY,"out of memory");		
			case (int) XDRM_E_CNT_CANNOTSETKEY:
				throw new XSyncException(XDRM_E_CNT_CANNOTSETKEY,"unable to set key");
			case (int) XDRM_ERR_NOTPROTECTED:
				throw new XSyncException(XDRM_ERR_NOTPROTECTED,"not a xsync file - not a xdrm format");
			case (int) XDRM_ERR_NOTSUPPORTED:
				throw new XSyncException(XDRM_ERR_NOTSUPPORTED,"not a xsync file - MADRM format");
			case (int) XDRM_E_DST_DSSEEKERROR:
				throw new XSyncException(XDRM_E_DST_DSSEEKERROR,"SQlite3 error");
			case (int) XDRM_E_INVALIDARG:
				throw new XSyncException(XDRM_E_INVALIDARG,"invalid arg");
			case (int) XDRM_E_FILENOTFOUND:
				throw new XSyncException(XDRM_E_FILENOTFOUND,"file not found");
			case (int) XDRM_E_BUFFERTOOSMALL:
				throw new XSyncException(XDRM_E_BUFFERTOOSMALL,"bufefr is too small");
			case (int) XDRM_E_FILEOPEN:
				throw new XSyncException(XDRM_E_FILEOPEN,"file open err");
			case (int) XDRM_E_FILEREAD:
				throw new XSyncException(XDRM_E_FILEREAD,"file read err");
			case (int) XDRM_E_FILEWRITE:
				throw new XSyncException(XDRM_E_FILEWRITE,"file write err");
			case (int) XDRM_E_FILESEEK:
				throw new XSyncException(XDRM_E_FILESEEK,"file seek err");
			case (int) XDRM_INVALID_DEVICEKEY:
				throw new XSyncException(XDRM_INVALID_DEVICEKEY,"invalid device key");
			default:
				if( localErrCode != 0 )
					throw new XSyncException(XDRM_E_FAIL,"unkown reason failed");
				break;
		} //end of switch
		
	}
}

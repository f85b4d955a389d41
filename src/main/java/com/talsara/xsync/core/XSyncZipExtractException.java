/*
 * Checked exception for zip extraction that carries one of the codes below, read back through
 * getErrorCode.
 */
package com.talsara.xsync.core;

public class XSyncZipExtractException extends Exception {

	private static final long serialVersionUID = -6480190346534143443L;
	
	public final static int ALREADY_EXISTS_DIRECTORY = 1000;
	public final static int ALREADY_EXISTS_FILE = 1001;
	public final static int CAN_NOT_CREATE_DIRECTORY = 1002;
	public final static int CAN_NOT_CREATE_FILE = 1003;
	/**
	 * XSyncZipExtractor uses this for unexpected failures, keeping the message but not the cause.
	 */
	public final static int INTERNAL_ERROR = 1100;
	
	private int errorCode = 0;
	
	public XSyncZipExtractException(int errorCode, String message){
		super(message);
		this.errorCode = errorCode;
	}
	
	public int getErrorCode(){
		return errorCode;
	}
}

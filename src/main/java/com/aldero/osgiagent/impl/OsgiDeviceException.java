package com.aldero.osgiagent.impl;

/**
 * Failed device request; the error code and message are what the facade returns in its Result.
 */
public class OsgiDeviceException extends Exception {
	
	private final int errorCode;
	
	public OsgiDeviceException(int errorCode, String errorMsg) {
		super(errorMsg);
		this.errorCode = errorCode;
	}
	
	public int getErrorCode() {
		return errorCode;
	}
	
	public String getErrorMsg() {
		return getMessage();
	}
}

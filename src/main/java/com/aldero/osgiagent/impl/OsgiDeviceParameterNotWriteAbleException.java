/*
 * Device exception with error code 3, for a parameter that cannot be written.
 */
package com.aldero.osgiagent.impl;

public class OsgiDeviceParameterNotWriteAbleException extends OsgiDeviceException {
	
	public OsgiDeviceParameterNotWriteAbleException(String errorMsg) {
		super(3, errorMsg);
	}
}

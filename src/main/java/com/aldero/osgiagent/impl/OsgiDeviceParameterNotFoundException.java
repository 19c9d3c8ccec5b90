/*
 * Device exception with error code 2, for a parameter that isn't found.
 */
package com.aldero.osgiagent.impl;

public class OsgiDeviceParameterNotFoundException extends OsgiDeviceException {
	
	public OsgiDeviceParameterNotFoundException(String errorMsg) {
		super(2, errorMsg);
	}
}

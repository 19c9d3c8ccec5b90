package com.aldero.osgiagent.impl;

import com.aldero.osgiagent.model.Device;
import com.aldero.osgiagent.model.Parameter;

import java.util.Collection;

/**
 * Device view used by the OSGi facade. Calls may throw OsgiDeviceException, whose error code is
 * passed back to facade callers.
 */
public interface OsgiApiDevice {
	boolean isActive();
	
	// methods that do not require direct communication to the device
	Device getOsgiDevice();
	
	// methods that need to communicate to the device
	
	Collection<Parameter> osgiGetAllParameters() throws OsgiDeviceException;
	Parameter osgiGetParameter(int parameterId) throws OsgiDeviceException;
	void osgiSetParameter(Parameter parameter) throws OsgiDeviceException;
	void osgiSetParameters(Collection<Parameter> parameters) throws OsgiDeviceException;
}

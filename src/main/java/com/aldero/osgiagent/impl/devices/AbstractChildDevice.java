package com.aldero.osgiagent.impl.devices;

import com.aldero.osgiagent.api.DevicesFacade;
import com.aldero.osgiagent.impl.OsgiApiDevice;
import com.aldero.osgiagent.impl.OsgiDeviceException;
import com.aldero.osgiagent.impl.OsgiDeviceParameterNotFoundException;
import com.aldero.osgiagent.impl.OsgiDeviceParameterNotWriteAbleException;
import com.aldero.osgiagent.model.Device;
import com.aldero.osgiagent.model.Parameter;

import java.util.Collection;
import java.util.Collections;

/**
 * A child device. Each kind of device implements the parameter I/O; the checks for unknown and
 * read-only parameters and the update notification are made here.
 */
public abstract class AbstractChildDevice implements OsgiApiDevice {
	
	private final String deviceId;
	private volatile boolean active;
	
	/** Set by DevicesManager when the device is added. */
	DevicesFacade facade;
	
	protected AbstractChildDevice(String deviceId, boolean active) {
		this.deviceId = deviceId;
		this.active = active;
	}
	
	/** All parameters with their current values. */
	protected abstract Collection<Parameter> readParameters();
	
	/** The parameter with its current value, or null when the device has no such parameter. */
	protected abstract Parameter readParameter(int parameterId);
	
	protected abstract boolean isWriteable(int parameterId);
	
	protected abstract void writeParameter(Parameter parameter);
	
	public String getDeviceId() {
		return deviceId;
	}
	
	@Override
	public boolean isActive() {
		return active;
	}
	
	public void setActive(boolean active) {
		this.active = active;
	}
	
	@Override
	public Device getOsgiDevice() {
		return new Device(deviceId);
	}
	
	@Override
	public Collection<Parameter> osgiGetAllParameters() {
		return readParameters();
	}
	
	@Override
	public Parameter osgiGetParameter(int parameterId) throws OsgiDeviceException {
		Parameter param = readParameter(parameterId);
		if (param == null) {
			throw new OsgiDeviceParameterNotFoundException("Parameter not found: " + parameterId);
		}
		return param;
	}
	
	@Override
	public void osgiSetParameter(Parameter parameter) throws OsgiDeviceException {
		osgiSetParameters(Collections.singletonList(parameter));
	}
	
	/** Nothing is written unless every parameter exists and is writeable. */
	@Override
	public synchronized void osgiSetParameters(Collection<Parameter> parameters) throws OsgiDeviceException {
		for (Parameter p : parameters) {
			osgiGetParameter(p.parameterId);
			if (isWriteable(p.parameterId) == false) {
				throw new OsgiDeviceParameterNotWriteAbleException("Parameter not writeable: " + p.parameterId);
			}
		}
		for (Parameter p : parameters) {
			writeParameter(p);
		}
		facade.notifDevParametersUpdated(getOsgiDevice(), parameters);
	}
}

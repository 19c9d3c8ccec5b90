/*
 * Identity of a child device, as handed to facade callers and notification receivers.
 */
package com.aldero.osgiagent.model;

public class Device {
	public final String deviceId;
	
	public Device(String deviceId) {
		this.deviceId = deviceId;
	}
	
	@Override
	public String toString() {
		return "Device " + deviceId;
	}
}

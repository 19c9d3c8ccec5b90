package com.aldero.osgiagent.impl.devices;

import com.aldero.osgiagent.api.DevicesFacade;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * Thread-safe registry of the child devices, by device id.
 */
public class DevicesManager {
	
	private final Map<String, AbstractChildDevice> devices = new ConcurrentSkipListMap<>();
	
	private final DevicesFacade facade;
	
	public DevicesManager(DevicesFacade facade) {
		this.facade = facade;
	}
	
	public Collection<AbstractChildDevice> getDevices() {
		return devices.values();
	}
	
	/** Returns null for an unknown device. */
	public AbstractChildDevice getDeviceByDeviceId(String deviceId) {
		return devices.get(deviceId);
	}
	
	/** Adds the device, which then notifies through the facade, and announces it. */
	public void addDevice(AbstractChildDevice device) {
		device.facade = facade;
		devices.put(device.getDeviceId(), device);
		facade.notifDeviceRegistered(device.getOsgiDevice());
	}
}

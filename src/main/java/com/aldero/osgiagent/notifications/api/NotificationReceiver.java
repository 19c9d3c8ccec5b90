package com.aldero.osgiagent.notifications.api;

import com.aldero.osgiagent.model.Device;
import com.aldero.osgiagent.model.Parameter;

import java.util.Collection;

/**
 * Registered by other bundles as an OSGi service; DevicesService calls every one of them.
 */
public interface NotificationReceiver {
	void deviceRegistered(Device dev);
	void deviceUnregistered(String deviceId);
	void parametersUpdated(String deviceId, Collection<Parameter> changedParams);
}

package com.aldero.osgiagent.api;

import com.aldero.osgiagent.model.Device;
import com.aldero.osgiagent.model.Parameter;

import java.util.Collection;
import java.util.concurrent.Future;

/**
 * OSGi service of the agent: child devices and their parameters, on-demand reporting to the cloud,
 * and the notifications that reach every registered NotificationReceiver.
 */
public interface DevicesFacade {
	Future<Result<Collection<Device>>> getDevices();
	Future<Result<Collection<Parameter>>> getAllParameters(String deviceId);
	Future<Result<Parameter>> getParameter(String deviceId, int parameterId);
	Future<Result<Void>> setParameter(String deviceId, Parameter parameter);
	Future<Result<Void>> setParameters(String deviceId, Collection<Parameter> parameters);
	Result<Void> reportToCloud(int reportingInterval);
	
	void notifDeviceRegistered(Device dev);
	void notifDeviceUnregistered(Device dev);
	void notifDevParametersUpdated(Device dev, Collection<Parameter> changedParams);
}

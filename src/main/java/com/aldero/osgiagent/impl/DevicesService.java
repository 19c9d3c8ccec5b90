/*
 * Exposes the agent's devices to other OSGi components and manages the agent's life inside the
 * OSGi container. Shared state lives in the AgentOsgiGlobals singleton: activate fills it through
 * AgentInitializer, the bind/unbind methods add or clear the command dispatcher and HTTP clients,
 * and deactivate tears it down. Device queries and change notifications are submitted to the
 * shared executor. Each query returns a Future whose Result holds either data or an error code,
 * such as 8 when the agent is not running. Deactivation first stops the executor and scheduler and
 * waits briefly. It then closes the bundle tracker, stops the helper threads and the agent SDK,
 * and clears the running flag last.
 */
package com.aldero.osgiagent.impl;

import com.ge.dspmicro.device.api.commandframework.ICommandDispatcher;
import com.ge.dspmicro.httpclient.api.IHttpClientFactory;
import com.ge.dspmicro.httpclient.api.IPredixCloudHttpClientFactory;
import com.aldero.agent.Agent;
import com.aldero.osgiagent.api.DevicesFacade;
import com.aldero.osgiagent.api.Result;
import com.aldero.osgiagent.impl.devices.AbstractChildDevice;
import com.aldero.osgiagent.model.Device;
import com.aldero.osgiagent.model.Parameter;
import com.aldero.osgiagent.notifications.api.NotificationReceiver;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.service.cm.ConfigurationException;
import org.osgi.service.component.ComponentContext;
import org.osgi.util.tracker.BundleTracker;
import org.osgi.util.tracker.BundleTrackerCustomizer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DevicesService implements DevicesFacade {
	
	private static final Logger log = LoggerFactory.getLogger(DevicesService.class);
	
	/**
	 * Receivers are kept in the order they were added, and an instance added twice is notified
	 * twice. Iterating needs the collection's own lock, which every notif* task takes.
	 */
	private final Collection<NotificationReceiver> notificationReceivers = Collections
			.synchronizedCollection(new LinkedList<NotificationReceiver>());
	
	/**
	 * Upper bound on how long deactivate waits for executor tasks before it goes on tearing down.
	 */
	private static final long SHUTDOWN_TIMEOUT_SECONDS = 2;
	
	/**
	 * Created and opened in activate; closed and set to null in deactivate, on both of its paths.
	 */
	private MyBundleTracker bundleTracker;
	
	
	public static final int VERSION_MAJOR = 6;
	public static final int VERSION_MINOR = 0;
	public static final int VERSION_REVISION = 43;
	
	/**
	 * Built once when the class loads, in the form "<SDK version>_6.0.43", from the three
	 * constants above.
	 */
	private static final String agentVerStr = String.format("%s_%d.%d.%d",
			Agent.getSDKVersion(),
			VERSION_MAJOR, VERSION_MINOR, VERSION_REVISION);
	
	/** Return agent version string, contains SDK version and Application version
	 * The string format is: "Agent SDK version"_"Application version" */
	public static String getAgentVersion() {
		return agentVerStr;
	}
	
	
	public void activate(ComponentContext ctx, Map<String, ?> props) {
		log.info("Activating {}...", this.getClass().getName());
		log.debug("OSGi properties: {}", props.entrySet());
		
		log.info("Agent version: {}", getAgentVersion());
		
		// Read here as well as in updateConfiguration, so the flag holds the configured value from
		// the first activation on, defaulting to false.
		AgentOsgiGlobals.getInstance().useGeHttpClientWithoutTokens = AgentOsgiProperties.getBoolValue(props,
				AgentOsgiProperties.Prop.USE_GE_HTTP_CLIENT_WITHOUT_TOKENS, false);
		
		// initializing the Agent
		AgentInitializer.init(props, this);
		
		
		// Mask of every bundle state except ACTIVE. A bundle that becomes ACTIVE leaves the
		// tracked set, which BundleTracker reports through removedBundle.
		int trackStates = Bundle.UNINSTALLED
		                  | Bundle.INSTALLED
		                  | Bundle.RESOLVED
		                  | Bundle.STARTING
		                  | Bundle.STOPPING;
		
		// A null customizer makes BundleTracker call its own
		// addingBundle/modifiedBundle/removedBundle, which MyBundleTracker overrides.
		bundleTracker = new MyBundleTracker(ctx.getBundleContext(), trackStates, null);
		bundleTracker.open();
	}
	
	public void deactivate(ComponentContext ctx) {
		log.info("Deactivating {}...", this.getClass().getName());

		// Only the bundle tracker is closed when the agent is not in the running state.
		if(AgentOsgiGlobals.getInstance().running == false) {
			log.warn("Agent is not running");
			bundleTracker.close();
			bundleTracker = null;
			return;
		}
		
		// stopping scheduler and executor services
		AgentOsgiGlobals.getInstance().executor.shutdownNow();
		AgentOsgiGlobals.getInstance().scheduler.shutdownNow();
		
		// we should wait for devices service completion,
		// before closing Bundle Tracker and cleaning up other resources
		try {
			// Blocks for at most SHUTDOWN_TIMEOUT_SECONDS. On timeout it only logs and the
			// teardown continues regardless.
			if (AgentOsgiGlobals.getInstance().executor.awaitTermination(SHUTDOWN_TIMEOUT_SECONDS, TimeUnit.SECONDS) == false) {
				log.warn("Devices service did not finish work in {} seconds", SHUTDOWN_TIMEOUT_SECONDS);
			} else {
				log.info("Stopping devices service done");
			}
		} catch (InterruptedException e) {
			// Restores the interrupt flag instead of swallowing it, and the remaining cleanup
			// still runs.
			Thread.currentThread().interrupt();
		}
		
		
		// Closed only after the executor wait, so bundle events are still logged while device
		// tasks finish.
		bundleTracker.close();
		bundleTracker = null;
		
		// terminating thread that takes care of printing devices info
		if (AgentOsgiGlobals.getInstance().commThread != null) {
			AgentOsgiGlobals.getInstance().commThread.stop();
			AgentOsgiGlobals.getInstance().commThread = null;
		}
		
		if (AgentOsgiGlobals.getInstance().amp != null) {
			AgentOsgiGlobals.getInstance().amp.stop();
			AgentOsgiGlobals.getInstance().amp = null;
		}
		
		// The running flag is cleared only after the agent SDK has been stopped and its references
		// cleared.
		stopAgentSdk();
		
		AgentOsgiGlobals.getInstance().running = false;
		log.info("Agent deactivated");
	}
	
	
	/**
	 * Applies changed component properties at run time. When the agent is not running it attempts
	 * a full init with the new properties and returns, so none of the updates below are applied in
	 * that call.
	 */
	public void updateConfiguration(Map<String, ?> props) {
		log.debug("Updating OSGi component properties: {}", props.entrySet());
		
		if (AgentOsgiGlobals.getInstance().running == false) {
			log.info("Agent is not running, trying to init...");
			AgentInitializer.init(props, this);
			return;
		}
		
		
		// agentSettings is null after stopAgentSdk, in which case the reporting and sync settings
		// are skipped.
		if (AgentOsgiGlobals.getInstance().agentSettings != null) {

			String reportingMode = AgentOsgiProperties.getStringValue(props,
					AgentOsgiProperties.Prop.CLOUD_REPORTING_MODE, "PERIODIC");
			
			// Matched case-insensitively, and only ever switches on-demand reporting on; any other
			// value leaves the current mode unchanged.
			if (reportingMode.equalsIgnoreCase("ON_DEMAND")) {
				AgentOsgiGlobals.getInstance().agentSettings.enableOnDemandReporting();
			}

			// update sync msg interval
			int currInterval = AgentOsgiGlobals.getInstance().agentSettings.getSyncMsgInterval();
			int newInterval = AgentOsgiProperties.getIntValue(props,
					AgentOsgiProperties.Prop.AGENT_SDK_SYNC_MSG_INTERVAL, 30);
			// A sync is forced only on a real change. For example, current 30 and configured 60
			// sets 60 and calls forceSyncMsg; an unset property falls back to 30.
			if (currInterval != newInterval) {
				log.debug("Updating Agent SDK sync msg interval: {} -> {}", currInterval, newInterval);
				AgentOsgiGlobals.getInstance().agentSettings.setSyncMsgInterval(newInterval);
				AgentOsgiGlobals.getInstance().agent.forceSyncMsg();
			}			

			// update sync msg interval margin
			currInterval = AgentOsgiGlobals.getInstance().agentSettings.getSyncMsgIntervalMargin();
			// The same two variables are reused for the margin, whose default is 1; a change again
			// forces a sync.
			newInterval = AgentOsgiProperties.getIntValue(props,
					AgentOsgiProperties.Prop.AGENT_SDK_SYNC_MSG_INTERVAL_MARGIN, 1);
			if (currInterval != newInterval) {
				log.debug("Updating Agent SDK sync msg interval margin: {} -> {}", currInterval, newInterval);
				AgentOsgiGlobals.getInstance().agentSettings.setSyncMsgIntervalMargin(newInterval);
				AgentOsgiGlobals.getInstance().agent.forceSyncMsg();
			}
		}
		
		// Skipped when no OTA manager exists; otherwise the limit is set on every update,
		// defaulting to 5.
		if (AgentOsgiGlobals.getInstance().otaUpgrManager != null)
			AgentOsgiGlobals.getInstance().otaUpgrManager.setMaxNumOfRunningOtaFwUpgrades(
					AgentOsgiProperties.getIntValue(props,
							AgentOsgiProperties.Prop.OTA_MAX_NUMBER_OF_RUNNING_FW_UPGRADES, 5));
		
		// Both print intervals are pushed on every update, with defaults 1 and 5, whenever the
		// comm thread exists.
		if (AgentOsgiGlobals.getInstance().commThread != null) {
			AgentOsgiGlobals.getInstance().commThread.setPrintDevsSimpleInfoIntl(
					AgentOsgiProperties.getIntValue(props,
							AgentOsgiProperties.Prop.PRINT_DEVICES_SIMPLE_INFO_INTERVAL, 1));
			AgentOsgiGlobals.getInstance().commThread.setPrintDevsDetailedInfoIntl(
					AgentOsgiProperties.getIntValue(props,
							AgentOsgiProperties.Prop.PRINT_DEVICES_DETAILED_INFO_INTERVAL, 5));
		}
		
		// The remaining globals are overwritten on each update with the property value or its
		// default, even if unchanged.
		AgentOsgiGlobals.getInstance().useGeHttpClientWithoutTokens = 
				AgentOsgiProperties.getBoolValue(props,
						AgentOsgiProperties.Prop.USE_GE_HTTP_CLIENT_WITHOUT_TOKENS, false);
		
		AgentOsgiGlobals.getInstance().useTwoStepDownload = 
				AgentOsgiProperties.getBoolValue(props,
						AgentOsgiProperties.Prop.USE_TWO_STEP_DOWNLOAD, false);			

		AgentOsgiGlobals.getInstance().otaFwUpgrBlockingPeriod =
				AgentOsgiProperties.getIntValue(props,
						AgentOsgiProperties.Prop.OTA_DEVICE_UPGRADE_BLOCKING_PERIOD, 10);
		
		AgentOsgiGlobals.getInstance().sendStatisticsToAirSync =
				AgentOsgiProperties.getBoolValue(props,
						AgentOsgiProperties.Prop.SEND_STATISTICS_TO_AIRSYNC, true);			

		AgentOsgiGlobals.getInstance().packageExpirationTimeout =
				AgentOsgiProperties.getIntValue(props,
						AgentOsgiProperties.Prop.PACKAGE_EXPIRATION_TIMEOUT, 300);
		
		// Each alarm threshold defaults to 90 and is passed through forceIntRange with the bounds
		// 0 and 100.
		AgentOsgiGlobals.getInstance().alarmCpuUsageThreshold = AgentMiscUtils.forceIntRange(
				AgentOsgiProperties.getIntValue(props,
						AgentOsgiProperties.Prop.ALARM_CPU_USAGE_THRESHOLD, 90), 0, 100);
			
		AgentOsgiGlobals.getInstance().alarmMemoryUsageThreshold = AgentMiscUtils.forceIntRange(
				AgentOsgiProperties.getIntValue(props,
						AgentOsgiProperties.Prop.ALARM_MEMORY_USAGE_THRESHOLD, 90), 0, 100);
			
		AgentOsgiGlobals.getInstance().alarmDiskUsageThreshold = AgentMiscUtils.forceIntRange(
				AgentOsgiProperties.getIntValue(props,
						AgentOsgiProperties.Prop.ALARM_DISK_USAGE_THRESHOLD, 90), 0, 100);			

	}
	
	/**
	 * OSGi bind method. Receivers are not deduplicated, and unset removes a single occurrence.
	 */
	public void setNotificationReceiver(NotificationReceiver nr) {
		log.info("Adding notification receiver: {}", nr);
		notificationReceivers.add(nr);
	}
	
	public void unsetNotificationReceiver(NotificationReceiver nr) {
		log.info("Removing notification receiver: {}", nr);
		notificationReceivers.remove(nr);
	}
	
	/**
	 * unsetCommandDispatcher clears the global no matter which dispatcher is passed in.
	 */
	public void setCommandDispatcher(ICommandDispatcher cd) {
		log.debug("## setCommandDispatcher: {}", cd);
		AgentOsgiGlobals.getInstance().commandDispatcher = cd;
	}
	
	public void unsetCommandDispatcher(ICommandDispatcher cd) {
		log.debug("## unsetCommandDispatcher");
		AgentOsgiGlobals.getInstance().commandDispatcher = null;
	}
	
	/**
	 * The factory is stored before the client is created. If creation throws
	 * ConfigurationException, it is only logged and httpClientUaa keeps its previous value.
	 */
	public void setPredixCloudHttpClientFactory(IPredixCloudHttpClientFactory factory) {
		log.debug("## setPredixCloudHttpClientFactory: {}", factory);
		AgentOsgiGlobals.getInstance().predixCloudHttpClientFactory = factory;
		
		try {
			AgentOsgiGlobals.getInstance().httpClientUaa = factory.createPredixCloudHttpClient();
		} catch (ConfigurationException e) {
			log.error("Cannot create HTTP client with tokens: {}", e.getMessage());
		}
	}
	
	public void unsetPredixCloudHttpClientFactory(IPredixCloudHttpClientFactory factory) {
		log.debug("## unsetPredixCloudHttpClientFactory");
		// Deletes the client through the stored factory rather than the argument, then clears both
		// references.
		AgentOsgiGlobals.getInstance().predixCloudHttpClientFactory.deleteHttpClient(AgentOsgiGlobals.getInstance().httpClientUaa);
		AgentOsgiGlobals.getInstance().httpClientUaa = null;
		AgentOsgiGlobals.getInstance().predixCloudHttpClientFactory = null;
	}
	
	public void setHttpClientFactory(IHttpClientFactory factory) {
		log.debug("## setHttpClientFactory: {}", factory);
		AgentOsgiGlobals.getInstance().httpClientFactory = factory;
		
		// Unlike the Predix cloud variant, there is no exception handling around client creation.
		AgentOsgiGlobals.getInstance().httpClientNoUaa = factory.createHttpClient();
	}
	
	public void unsetHttpClientFactory(IHttpClientFactory factory) {
		log.debug("## unsetHttpClientFactory");
		AgentOsgiGlobals.getInstance().httpClientFactory.deleteHttpClient(AgentOsgiGlobals.getInstance().httpClientNoUaa);
		AgentOsgiGlobals.getInstance().httpClientNoUaa = null;
		AgentOsgiGlobals.getInstance().httpClientFactory = null;
	}
	
	// getting device instance and checking whether it is active
	private OsgiApiDevice getOsgiDevice(String deviceId) throws OsgiDeviceException {
		AbstractChildDevice dev = AgentOsgiGlobals.getInstance().devManager.getDeviceByDeviceId(deviceId);
		
		// Error code 1 means no such device and 5 means the device exists but is inactive. Callers
		// turn these codes into Result.error.
		if (dev == null) {
			throw new OsgiDeviceException(1, "Device not found: " + deviceId);
		}
		
		if (dev.isActive() == false) {
			throw new OsgiDeviceException(5, "Device is not active: " + deviceId);
		}
		
		return dev;
	}
	

	
	/**
	 * The running check happens when the task executes on the executor, not at submit time.
	 * Inactive devices are skipped, so the result can be an empty collection.
	 */
	@Override
	public Future<Result<Collection<Device>>> getDevices() {
		log.info("OSGi Service: called getDevices");
		
		return AgentOsgiGlobals.getInstance().executor.submit(new Callable<Result<Collection<Device>>>() {
			@Override
			public Result<Collection<Device>> call() {
				if (AgentOsgiGlobals.getInstance().running == false) {
					log.error("Agent is not running");
					return Result.error(8, "Agent is not running");
				}
				
				Collection<Device> devs = new LinkedList<>();
				for(AbstractChildDevice d : AgentOsgiGlobals.getInstance().devManager.getDevices()) {
					if (d.isActive()) {
						devs.add(d.getOsgiDevice());
					}
				}
				
				log.info("OSGi Service: getDevices returns: {}", devs);
				return Result.ok(devs);
			}
		});
	}
	
	/**
	 * Any OsgiDeviceException from the lookup or the device call becomes Result.error with that
	 * exception's code and message. Subclasses carry code 2 for a missing parameter and 3 for a
	 * read-only one.
	 */
	@Override
	public Future<Result<Collection<Parameter>>> getAllParameters(final String deviceId) {
		log.info("OSGi Service: called getAllParameters: {}", deviceId);
		
		return AgentOsgiGlobals.getInstance().executor.submit(new Callable<Result<Collection<Parameter>>>() {
			@Override
			public Result<Collection<Parameter>> call() {
				if (AgentOsgiGlobals.getInstance().running == false) {
					log.error("Agent is not running");
					return Result.error(8, "Agent is not running");
				}
				
				try {
					OsgiApiDevice dev = getOsgiDevice(deviceId);
					Collection<Parameter> params = dev.osgiGetAllParameters();
					
					log.info("OSGi Service: getAllParameters returns: {}", params);
					return Result.ok(params);
				} catch (OsgiDeviceException e) {
					log.error ("OSGi Service: getAllParameters returns error: {}/'{}'", e.getErrorCode(), e.getErrorMsg());
					
					return Result.error(e.getErrorCode(), e.getErrorMsg());
				}
			}
		});
	}
	
	/**
	 * Same flow as getAllParameters, for a single parameter id.
	 */
	@Override
	public Future<Result<Parameter>> getParameter(final String deviceId, final int parameterId) {
		log.info("OSGi Service: called getParameter: {}/{}", deviceId, parameterId);
		
		return AgentOsgiGlobals.getInstance().executor.submit(new Callable<Result<Parameter>>() {
			@Override
			public Result<Parameter> call() {
				if (AgentOsgiGlobals.getInstance().running == false) {
					log.error("Agent is not running");
					return Result.error(8, "Agent is not running");
				}
				
				try {
					OsgiApiDevice dev = getOsgiDevice(deviceId);
					Parameter param = dev.osgiGetParameter(parameterId);
					
					log.info("OSGi Service: getParameter returns: {}", param);
					return Result.ok(param);
				} catch (OsgiDeviceException e) {
					log.error ("OSGi Service: getParameter returns error: {}/'{}'", e.getErrorCode(), e.getErrorMsg());

					return Result.error(e.getErrorCode(), e.getErrorMsg());
				}
			}
		});
	}
	
	/**
	 * Result.ok(null) is the success value for Void; failures carry the device exception's code.
	 */
	@Override
	public Future<Result<Void>> setParameter(final String deviceId, final Parameter parameter) {
		log.info("OSGi Service: called setParameter: {}/{}", deviceId, parameter);
		
		return AgentOsgiGlobals.getInstance().executor.submit(new Callable<Result<Void>>() {
			@Override
			public Result<Void> call() {
				if (AgentOsgiGlobals.getInstance().running == false) {
					log.error("Agent is not running");
					return Result.error(8, "Agent is not running");
				}
				
				try {
					OsgiApiDevice dev = getOsgiDevice(deviceId);
					dev.osgiSetParameter(parameter);
					
					log.info("OSGi Service: setParameter returns: OK");
					return Result.ok(null);
				} catch (OsgiDeviceException e) {
					log.error ("OSGi Service: setParameter returns error: {}/'{}'", e.getErrorCode(), e.getErrorMsg());

					return Result.error(e.getErrorCode(), e.getErrorMsg());
				}
			}
		});
	}
	
	/**
	 * The whole collection goes to the device in one osgiSetParameters call, so an error returns
	 * one code for the batch.
	 */
	@Override
	public Future<Result<Void>> setParameters(final String deviceId, final Collection<Parameter> parameters) {
		log.info("OSGi Service: called setParameters: {}/{}", deviceId, parameters);
		
		return AgentOsgiGlobals.getInstance().executor.submit(new Callable<Result<Void>>() {
			@Override
			public Result<Void> call() {
				if (AgentOsgiGlobals.getInstance().running == false) {
					log.error("Agent is not running");
					return Result.error(8, "Agent is not running");
				}
				
				try {
					OsgiApiDevice dev = getOsgiDevice(deviceId);
					dev.osgiSetParameters(parameters);
					
					log.info("OSGi Service: setParameters returns: OK");
					return Result.ok(null);
				} catch (OsgiDeviceException e) {
					log.error ("OSGi Service: setParameters returns error: {}/'{}'", e.getErrorCode(), e.getErrorMsg());

					return Result.error(e.getErrorCode(), e.getErrorMsg());
				}
			}
		});
	}
	
	/**
	 * Runs synchronously on the caller's thread, not on the executor, and checks on-demand mode
	 * before the interval. Error 9 means on-demand reporting is off, and 10 means the interval is
	 * not positive.
	 */
	@Override
	public Result<Void> reportToCloud(int reportingInterval) {
		
		if (AgentOsgiGlobals.getInstance().agentSettings.isOnDemandReportingEnabled() == false) {
			return Result.error(9, "On-demand reporting to cloud is disabled");
		}
		
		if (reportingInterval <= 0) {
			log.error("Reporting interval must be greater than zero");
			return Result.error(10, "Reporting interval must be greater than zero");
		}
		
		log.info("Forced reporting to the cloud");
		
		long currTime = System.currentTimeMillis();
		// The 1000L literal makes the multiplication long. For example, an interval of 60 at
		// currTime T gives T + 60000 ms. Without it, intervals above about 2,147,483 seconds would
		// overflow int.
		long reachabilityExpirationTime = currTime + reportingInterval * 1000L;
		log.debug("Updating device reachability expiration time: {}", reachabilityExpirationTime);
		
		AgentOsgiGlobals.getInstance().agentSettings.setReachabilityExpirationTime(reachabilityExpirationTime);
		AgentOsgiGlobals.getInstance().agent.forceSyncMsg();
		
		return Result.ok(null);
	}
	
	/**
	 * The running check is made on the caller's thread at submit time. Receivers are then called
	 * on an executor thread while holding the receiver lock, so set/unsetNotificationReceiver wait
	 * until notifying ends.
	 */
	@Override
	public void notifDeviceRegistered(final Device dev) {
		if (AgentOsgiGlobals.getInstance().running == false) {
			log.error("Cannot send notifDeviceRegistered: Agent is not running");
			return;
		}

		
		AgentOsgiGlobals.getInstance().executor.submit(new Runnable() {
			@Override
			public void run() {
				log.info("OSGi Notif: device registered: {}", dev);
				
				synchronized (notificationReceivers) {
					for(NotificationReceiver r : notificationReceivers) {
						r.deviceRegistered(dev);
					}
				}
			}
		});
	}
	
	/**
	 * Receivers get only the deviceId of the unregistered device.
	 */
	@Override
	public void notifDeviceUnregistered(final Device dev) {
		if (AgentOsgiGlobals.getInstance().running == false) {
			log.error("Cannot send notifDeviceUnregistered: Agent is not running");
			return;
		}

		
		AgentOsgiGlobals.getInstance().executor.submit(new Runnable() {
			@Override
			public void run() {
				log.info("OSGi Notif: device unregistered: {}", dev);
				
				synchronized (notificationReceivers) {
					for(NotificationReceiver r : notificationReceivers) {
						r.deviceUnregistered(dev.deviceId);
					}
				}
			}
		});
	}

	/**
	 * changedParams is passed to every receiver as given; the same collection instance reaches all
	 * of them.
	 */
	@Override
	public void notifDevParametersUpdated(final Device dev, final Collection<Parameter> changedParams) {
		if (AgentOsgiGlobals.getInstance().running == false) {
			log.error("Cannot send notifDevParametersUpdated: Agent is not running");
			return;
		}

		
		AgentOsgiGlobals.getInstance().executor.submit(new Runnable() {
			@Override
			public void run() {
				log.info("OSGi Notif: device {} parameters updated: {}", dev.deviceId, changedParams);
				
				synchronized (notificationReceivers) {
					for(NotificationReceiver r : notificationReceivers) {
						r.parametersUpdated(dev.deviceId, changedParams);
					}
				}
			}
		});
	}
	
	
	/**
	 * Terminates the agent and waits for it to end. An interrupt flag set before or while waiting
	 * is restored afterwards, and the agent and settings references are cleared either way.
	 */
	private void stopAgentSdk() {
		if (AgentOsgiGlobals.getInstance().agent != null) {
			log.debug("Stopping Agent SDK...");
			AgentOsgiGlobals.getInstance().agent.terminate();
			AgentMiscUtils.joinUninterruptibly(AgentOsgiGlobals.getInstance().agent);
		}
		
		AgentOsgiGlobals.getInstance().agent = null;
		AgentOsgiGlobals.getInstance().agentSettings = null;
	}

	
	/**
	 * Logs every transition of a tracked bundle at debug level, with the bundle's state and event
	 * type.
	 */
	private static final class MyBundleTracker extends BundleTracker {
		
		public MyBundleTracker(BundleContext context, int stateMask, BundleTrackerCustomizer customizer) {
			super(context, stateMask, customizer);
		}
		
		@Override
		public Object addingBundle(Bundle bundle, BundleEvent event) {
			print(bundle, event);
			// Returning the bundle keeps it tracked; returning null would make BundleTracker
			// ignore it and skip later modified/removed calls.
			return bundle;
		}
		
		@Override
		public void removedBundle(Bundle bundle, BundleEvent event, Object object) {
			print(bundle, event);
		}
		
		@Override
		public void modifiedBundle(Bundle bundle, BundleEvent event, Object object) {
			print(bundle, event);
		}
		
		private void print(Bundle bundle, BundleEvent event) {
			String symbolicName = bundle.getSymbolicName();
			String state = OsgiUtils.bundleStateAsString(bundle);
			String type = OsgiUtils.bundleEventTypeAsString(event);
			
			log.debug("[BT] {}, state={}, eventType={}", symbolicName, state, type);
		}
	}
	
}

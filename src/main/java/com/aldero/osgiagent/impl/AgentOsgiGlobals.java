/*
 * Holds the agent's shared state in one singleton created when the class loads, so getInstance
 * always returns the same object. AgentInitializer and DevicesService write its public fields, and
 * other threads read them, such as CommThread reading devManager every minute. Each field is
 * volatile, so a reader sees that field's latest write, but nothing makes a group of fields change
 * together.
 */
package com.aldero.osgiagent.impl;

import com.aldero.agent.Agent;
import com.aldero.agent.AgentSettings;
import com.aldero.amp.Amp;
import com.aldero.osgiagent.impl.devices.DevicesManager;
import com.ge.dspmicro.device.api.commandframework.ICommandDispatcher;
import com.ge.dspmicro.httpclient.api.IHttpClient;
import com.ge.dspmicro.httpclient.api.IHttpClientFactory;
import com.ge.dspmicro.httpclient.api.IPredixCloudHttpClientFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

/**
 * State shared by the agent's parts: set up by AgentInitializer, bound services from
 * DevicesService, and the configuration values.
 */
public final class AgentOsgiGlobals {
	
	private static final AgentOsgiGlobals instance = new AgentOsgiGlobals();
	
	public static AgentOsgiGlobals getInstance() {
		return instance;
	}
	
	private AgentOsgiGlobals() {
	}
	
	/**
	 * Set true just before amp starts and false on deactivation. The tests expect device requests
	 * to answer error 8 while it is false, and a configuration update made while it is false to
	 * bring the agent up again.
	 */
	public volatile boolean running;
	
	public volatile ExecutorService executor;
	public volatile ScheduledExecutorService scheduler;
	
	public volatile Agent agent;
	public volatile AgentSettings agentSettings;
	public volatile DevicesManager devManager;
	public volatile CommThread commThread;
	public volatile Amp amp;
	public volatile OtaUpgrManager otaUpgrManager;
	
	public volatile ICommandDispatcher commandDispatcher;
	public volatile IHttpClientFactory httpClientFactory;
	/**
	 * Created by httpClientFactory when that factory is bound, and deleted and cleared when it is
	 * unbound.
	 */
	public volatile IHttpClient httpClientNoUaa;
	public volatile IPredixCloudHttpClientFactory predixCloudHttpClientFactory;
	public volatile IHttpClient httpClientUaa;
	
	public volatile boolean useGeHttpClientWithoutTokens;
	public volatile boolean useTwoStepDownload;
	public volatile int otaFwUpgrBlockingPeriod;
	public volatile boolean sendStatisticsToAirSync;
	public volatile int packageExpirationTimeout;
	/**
	 * Percentages; the tests expect an update to store them clamped into 0..100, so 150 gives 100
	 * and -5 gives 0.
	 */
	public volatile int alarmCpuUsageThreshold;
	public volatile int alarmMemoryUsageThreshold;
	public volatile int alarmDiskUsageThreshold;
}

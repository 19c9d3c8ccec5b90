package com.aldero.osgiagent.impl;

import com.aldero.agent.Agent;
import com.aldero.agent.AgentSettings;
import com.aldero.amp.Amp;
import com.aldero.osgiagent.impl.devices.DevicesManager;

import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Brings the agent up in AgentOsgiGlobals. DevicesService calls it on activation, and on a
 * configuration update while the agent is not running.
 */
final class AgentInitializer {
	
	private static final Logger log = LoggerFactory.getLogger(AgentInitializer.class);
	
	private AgentInitializer() {
	}
	
	static void init(Map<String, ?> props, DevicesService service) {
		log.info("Initializing agent...");
		AgentOsgiGlobals g = AgentOsgiGlobals.getInstance();
		
		g.executor = Executors.newCachedThreadPool();
		// Once deactivate has shut the executor down, a task runs on the caller's thread, where its
		// own running check answers, instead of the submit throwing.
		((ThreadPoolExecutor) g.executor).setRejectedExecutionHandler((r, e) -> r.run());
		g.scheduler = Executors.newSingleThreadScheduledExecutor();
		g.agentSettings = new AgentSettings();
		g.agent = new Agent(g.agentSettings);
		g.devManager = new DevicesManager(service);
		g.otaUpgrManager = new OtaUpgrManager();
		g.commThread = new CommThread();
		
		// Set before amp starts, so that the devices it attaches are announced to the receivers.
		g.running = true;
		// Applies the reporting mode, sync interval and margin and the other values, as an update
		// does, before the Agent SDK starts with them.
		service.updateConfiguration(props);
		
		g.agent.start();
		g.commThread.start();
		g.amp = new Amp(g.devManager);
		g.amp.start();
		log.info("Agent initialized");
	}
}

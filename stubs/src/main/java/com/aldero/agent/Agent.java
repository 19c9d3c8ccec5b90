package com.aldero.agent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the cloud Agent SDK (SDK not served): logs a sync message every sync interval and
 * at once on forceSyncMsg; with on-demand reporting on, only while the reachability expiration
 * time lies ahead.
 */
public class Agent extends Thread {
	
	private static final Logger log = LoggerFactory.getLogger(Agent.class);
	
	private static final String SDK_VERSION = "1.0";
	
	private final AgentSettings settings;
	private final Object lock = new Object();
	private boolean forced;
	private boolean terminated;
	
	public Agent(AgentSettings settings) {
		super("Agent SDK");
		this.settings = settings;
	}
	
	public static String getSDKVersion() {
		return SDK_VERSION;
	}
	
	public void forceSyncMsg() {
		synchronized (lock) {
			forced = true;
			lock.notifyAll();
		}
	}
	
	public void terminate() {
		synchronized (lock) {
			terminated = true;
			lock.notifyAll();
		}
	}
	
	@Override
	public void run() {
		synchronized (lock) {
			while (terminated == false) {
				if (settings.isOnDemandReportingEnabled() == false
						|| System.currentTimeMillis() < settings.getReachabilityExpirationTime()) {
					log.info("Sync message sent (interval {} s, margin {} s)", settings.getSyncMsgInterval(),
							settings.getSyncMsgIntervalMargin());
				}
				forced = false;
				long end = System.currentTimeMillis() + Math.max(1, settings.getSyncMsgInterval()) * 1000L;
				for (long left = end - System.currentTimeMillis(); left > 0 && forced == false
						&& terminated == false; left = end - System.currentTimeMillis()) {
					try {
						lock.wait(left);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}
		log.info("Agent SDK terminated");
	}
}

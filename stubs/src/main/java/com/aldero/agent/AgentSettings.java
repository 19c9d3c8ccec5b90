package com.aldero.agent;

/**
 * Stand-in for the cloud Agent SDK's settings (SDK not served). Intervals are in seconds.
 */
public class AgentSettings {
	
	private volatile int syncMsgInterval = 30;
	private volatile int syncMsgIntervalMargin = 1;
	private volatile boolean onDemandReporting;
	private volatile long reachabilityExpirationTime;
	
	public int getSyncMsgInterval() {
		return syncMsgInterval;
	}
	
	public void setSyncMsgInterval(int seconds) {
		syncMsgInterval = seconds;
	}
	
	public int getSyncMsgIntervalMargin() {
		return syncMsgIntervalMargin;
	}
	
	public void setSyncMsgIntervalMargin(int seconds) {
		syncMsgIntervalMargin = seconds;
	}
	
	/** From then on sync messages are sent only while the reachability expiration time lies ahead. */
	public void enableOnDemandReporting() {
		onDemandReporting = true;
	}
	
	public boolean isOnDemandReportingEnabled() {
		return onDemandReporting;
	}
	
	public long getReachabilityExpirationTime() {
		return reachabilityExpirationTime;
	}
	
	/** Milliseconds since the epoch. */
	public void setReachabilityExpirationTime(long time) {
		reachabilityExpirationTime = time;
	}
}

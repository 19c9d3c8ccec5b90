package com.aldero.osgiagent.impl;

import com.aldero.osgiagent.impl.devices.AbstractChildDevice;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Thread that takes care of printing devices info: each device's id and active flag every simple
 * info interval, and each device with its parameters every detailed info interval. Intervals are
 * in minutes; one that is not positive turns its printing off.
 */
public class CommThread implements Runnable {
	
	private static final Logger log = LoggerFactory.getLogger(CommThread.class);
	
	private static final long MINUTE_MILLIS = 60000;
	
	private final Thread thread = new Thread(this, "CommThread");
	
	private volatile int printDevsSimpleInfoIntl = 1;
	private volatile int printDevsDetailedInfoIntl = 5;
	
	public void setPrintDevsSimpleInfoIntl(int minutes) {
		printDevsSimpleInfoIntl = minutes;
	}
	
	public void setPrintDevsDetailedInfoIntl(int minutes) {
		printDevsDetailedInfoIntl = minutes;
	}
	
	void start() {
		thread.start();
	}
	
	/** Ends the thread and waits for it; the caller's interrupt flag is restored afterwards. */
	public void stop() {
		thread.interrupt();
		AgentMiscUtils.joinUninterruptibly(thread);
	}
	
	@Override
	public void run() {
		try {
			for (long minute = 1; ; minute++) {
				Thread.sleep(MINUTE_MILLIS);
				printDevices(minute, printDevsSimpleInfoIntl, false);
				printDevices(minute, printDevsDetailedInfoIntl, true);
			}
		} catch (InterruptedException e) {
			log.debug("CommThread stopped");
		}
	}
	
	private void printDevices(long minute, int interval, boolean detailed) {
		if (interval <= 0 || minute % interval != 0) {
			return;
		}
		for (AbstractChildDevice d : AgentOsgiGlobals.getInstance().devManager.getDevices()) {
			if (detailed) {
				log.info("Device {}: active={}, parameters={}", d.getDeviceId(), d.isActive(), d.osgiGetAllParameters());
			} else {
				log.info("Device {}: active={}", d.getDeviceId(), d.isActive());
			}
		}
	}
}

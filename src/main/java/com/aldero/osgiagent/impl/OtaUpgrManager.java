package com.aldero.osgiagent.impl;

/**
 * Manager of over-the-air firmware upgrades of the child devices.
 */
public class OtaUpgrManager {
	
	private volatile int maxNumOfRunningOtaFwUpgrades;
	
	public void setMaxNumOfRunningOtaFwUpgrades(int max) {
		maxNumOfRunningOtaFwUpgrades = max;
	}
}

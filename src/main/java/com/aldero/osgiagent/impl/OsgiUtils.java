package com.aldero.osgiagent.impl;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleEvent;

public final class OsgiUtils {
	
	/** Names of the Bundle state bits, lowest bit first. */
	private static final String[] STATES = {"UNINSTALLED", "INSTALLED", "RESOLVED", "STARTING", "STOPPING",
			"ACTIVE"};
	
	/** Names of the BundleEvent type bits, lowest bit first. */
	private static final String[] EVENT_TYPES = {"INSTALLED", "STARTED", "STOPPED", "UPDATED", "UNINSTALLED",
			"RESOLVED", "UNRESOLVED", "STARTING", "STOPPING", "LAZY_ACTIVATION"};
	
	private OsgiUtils() {
	}
	
	public static String bundleStateAsString(Bundle bundle) {
		return bitName(STATES, bundle.getState());
	}
	
	/** The tracker passes a null event for bundles that were already there when it opened. */
	public static String bundleEventTypeAsString(BundleEvent event) {
		return event == null ? "NONE" : bitName(EVENT_TYPES, event.getType());
	}
	
	private static String bitName(String[] names, int bit) {
		int i = Integer.numberOfTrailingZeros(bit);
		return Integer.bitCount(bit) == 1 && i < names.length ? names[i] : "UNKNOWN(" + bit + ")";
	}
}

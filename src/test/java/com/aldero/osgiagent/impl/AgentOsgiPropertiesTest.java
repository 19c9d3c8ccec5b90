/*
 * Checks typed reading of configuration values against mixed inputs, and that the shipped .cfg
 * file has a key for every Prop. A value may be typed, a padded string, or an unreadable string,
 * and each case should give the value or the default.
 */
package com.aldero.osgiagent.impl;

import static com.aldero.osgiagent.impl.AgentOsgiProperties.getBoolValue;
import static com.aldero.osgiagent.impl.AgentOsgiProperties.getIntValue;
import static com.aldero.osgiagent.impl.AgentOsgiProperties.getStringValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.aldero.osgiagent.impl.AgentOsgiProperties.Prop;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

public class AgentOsgiPropertiesTest {
	
	@Test
	public void readsTypedAndStringValuesElseTheDefault() {
		Map<String, Object> props = new HashMap<>();
		props.put(Prop.ALARM_CPU_USAGE_THRESHOLD.key, 42);
		// Padding is trimmed before parsing, so " 7 " reads as 7.
		props.put(Prop.PACKAGE_EXPIRATION_TIMEOUT.key, " 7 ");
		// Not a number, so getIntValue falls back to the default of 1.
		props.put(Prop.ALARM_DISK_USAGE_THRESHOLD.key, "many");
		props.put(Prop.USE_TWO_STEP_DOWNLOAD.key, true);
		props.put(Prop.SEND_STATISTICS_TO_AIRSYNC.key, "FALSE");
		// Neither true nor false in any case, so getBoolValue keeps the default (true here).
		props.put(Prop.USE_GE_HTTP_CLIENT_WITHOUT_TOKENS.key, "maybe");
		
		assertEquals(42, getIntValue(props, Prop.ALARM_CPU_USAGE_THRESHOLD, 1));
		assertEquals(7, getIntValue(props, Prop.PACKAGE_EXPIRATION_TIMEOUT, 1));
		assertEquals(1, getIntValue(props, Prop.ALARM_DISK_USAGE_THRESHOLD, 1));
		assertEquals(1, getIntValue(props, Prop.ALARM_MEMORY_USAGE_THRESHOLD, 1));
		assertTrue(getBoolValue(props, Prop.USE_TWO_STEP_DOWNLOAD, false));
		assertFalse(getBoolValue(props, Prop.SEND_STATISTICS_TO_AIRSYNC, true));
		assertTrue(getBoolValue(props, Prop.USE_GE_HTTP_CLIENT_WITHOUT_TOKENS, true));
		// A typed value is read as a string through its toString, so 42 gives "42".
		assertEquals("42", getStringValue(props, Prop.ALARM_CPU_USAGE_THRESHOLD, "x"));
		assertEquals("x", getStringValue(props, Prop.CLOUD_REPORTING_MODE, "x"));
	}
	
	@Test
	public void shippedConfigurationHasEveryKey() throws Exception {
		Properties cfg = new Properties();
		// A relative path, so the test must run with the project root as its working directory.
		try (InputStream in = new FileInputStream("conf/com.aldero.osgiagent.impl.DevicesService.cfg")) {
			cfg.load(in);
		}
		for (Prop p : Prop.values()) {
			// The key is the failure message, so a failing run names the missing key.
			assertTrue(p.key, cfg.containsKey(p.key));
		}
	}
}

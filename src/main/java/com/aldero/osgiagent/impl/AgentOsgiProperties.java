package com.aldero.osgiagent.impl;

import java.util.Locale;
import java.util.Map;

/**
 * The component's configuration keys and typed reading of their values. A value may come typed
 * or as a string (a .cfg file gives strings); an absent or unreadable one gives the default.
 */
public final class AgentOsgiProperties {
	
	public enum Prop {
		CLOUD_REPORTING_MODE,
		AGENT_SDK_SYNC_MSG_INTERVAL,
		AGENT_SDK_SYNC_MSG_INTERVAL_MARGIN,
		OTA_MAX_NUMBER_OF_RUNNING_FW_UPGRADES,
		OTA_DEVICE_UPGRADE_BLOCKING_PERIOD,
		PRINT_DEVICES_SIMPLE_INFO_INTERVAL,
		PRINT_DEVICES_DETAILED_INFO_INTERVAL,
		USE_GE_HTTP_CLIENT_WITHOUT_TOKENS,
		USE_TWO_STEP_DOWNLOAD,
		SEND_STATISTICS_TO_AIRSYNC,
		PACKAGE_EXPIRATION_TIMEOUT,
		ALARM_CPU_USAGE_THRESHOLD,
		ALARM_MEMORY_USAGE_THRESHOLD,
		ALARM_DISK_USAGE_THRESHOLD;
		
		/** The property key: the constant's name in lower case, with dots for underscores. */
		public final String key = name().toLowerCase(Locale.ROOT).replace('_', '.');
	}
	
	private AgentOsgiProperties() {
	}
	
	private static Object getValue(Map<String, ?> props, Prop prop) {
		Object value = props == null ? null : props.get(prop.key);
		return value instanceof String ? ((String) value).trim() : value;
	}
	
	public static String getStringValue(Map<String, ?> props, Prop prop, String defaultValue) {
		Object value = getValue(props, prop);
		return value == null ? defaultValue : value.toString();
	}
	
	public static int getIntValue(Map<String, ?> props, Prop prop, int defaultValue) {
		Object value = getValue(props, prop);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		try {
			return value == null ? defaultValue : Integer.parseInt(value.toString());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
	
	public static boolean getBoolValue(Map<String, ?> props, Prop prop, boolean defaultValue) {
		Object value = getValue(props, prop);
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if ("true".equalsIgnoreCase(String.valueOf(value))) {
			return true;
		}
		return "false".equalsIgnoreCase(String.valueOf(value)) ? false : defaultValue;
	}
}

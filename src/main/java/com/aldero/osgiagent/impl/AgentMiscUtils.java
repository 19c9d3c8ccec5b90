package com.aldero.osgiagent.impl;

public final class AgentMiscUtils {
	
	private AgentMiscUtils() {
	}
	
	/** Returns value clamped into min..max. */
	public static int forceIntRange(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}
}

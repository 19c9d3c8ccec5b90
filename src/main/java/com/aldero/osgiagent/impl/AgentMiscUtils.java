package com.aldero.osgiagent.impl;

public final class AgentMiscUtils {
	
	private AgentMiscUtils() {
	}
	
	/** Returns value clamped into min..max. */
	public static int forceIntRange(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}
	
	/** Waits for the thread to end, even when interrupted; the interrupt flag is restored afterwards. */
	public static void joinUninterruptibly(Thread thread) {
		boolean interrupted = Thread.interrupted();
		try {
			thread.join();
		} catch (InterruptedException e) {
			interrupted = true;
		}
		if (interrupted) {
			Thread.currentThread().interrupt();
		}
	}
}

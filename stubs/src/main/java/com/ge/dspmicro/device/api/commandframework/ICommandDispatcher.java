package com.ge.dspmicro.device.api.commandframework;

/**
 * Stand-in for the gateway host's command dispatcher service (host SDK, not served); the agent
 * only binds it.
 */
public interface ICommandDispatcher {
}

package com.ge.dspmicro.httpclient.api;

/**
 * Stand-in for the gateway host's HTTP client (host SDK, not served); the agent only keeps it.
 */
public interface IHttpClient {
}

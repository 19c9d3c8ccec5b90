package com.ge.dspmicro.httpclient.api;

/**
 * Stand-in for the gateway host's factory of HTTP clients without tokens (host SDK, not served).
 */
public interface IHttpClientFactory {
	IHttpClient createHttpClient();
	
	void deleteHttpClient(IHttpClient client);
}

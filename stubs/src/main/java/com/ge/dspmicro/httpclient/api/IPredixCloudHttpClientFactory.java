package com.ge.dspmicro.httpclient.api;

import org.osgi.service.cm.ConfigurationException;

/**
 * Stand-in for the gateway host's factory of cloud HTTP clients with tokens (host SDK, not served).
 */
public interface IPredixCloudHttpClientFactory {
	/** Fails with ConfigurationException when the host's cloud settings are unusable. */
	IHttpClient createPredixCloudHttpClient() throws ConfigurationException;
	
	void deleteHttpClient(IHttpClient client);
}

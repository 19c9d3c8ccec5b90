package com.ge.dspmicro.host;

import com.ge.dspmicro.device.api.commandframework.ICommandDispatcher;
import com.ge.dspmicro.httpclient.api.IHttpClient;
import com.ge.dspmicro.httpclient.api.IHttpClientFactory;
import com.ge.dspmicro.httpclient.api.IPredixCloudHttpClientFactory;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the gateway host: registers one command dispatcher and the two HTTP client
 * factories as OSGi services, as the host would. The clients they make carry nothing.
 */
public class HostActivator implements BundleActivator {
	
	private static final Logger log = LoggerFactory.getLogger(HostActivator.class);
	
	/** Makes plain clients and logs their deletion. */
	private static final class ClientFactory implements IHttpClientFactory, IPredixCloudHttpClientFactory {
		@Override
		public IHttpClient createHttpClient() {
			return new IHttpClient() {
			};
		}
		
		@Override
		public IHttpClient createPredixCloudHttpClient() {
			return createHttpClient();
		}
		
		@Override
		public void deleteHttpClient(IHttpClient client) {
			log.debug("HTTP client deleted: {}", client);
		}
	}
	
	@Override
	public void start(BundleContext context) {
		context.registerService(ICommandDispatcher.class, new ICommandDispatcher() {
		}, null);
		context.registerService(new String[] {IHttpClientFactory.class.getName(),
				IPredixCloudHttpClientFactory.class.getName()}, new ClientFactory(), null);
	}
	
	@Override
	public void stop(BundleContext context) {
		// the framework unregisters the services
	}
}

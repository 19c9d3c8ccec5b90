/*
 * Drives DevicesService through a full activation before each test and a deactivation after it.
 * Activation builds the agent in the shared AgentOsgiGlobals, with Amp reading the test devices
 * file. Because that singleton outlives each test, a test that sets running to false restores it
 * or re-inits before it ends. Receiver calls may arrive on another thread, so they are verified
 * with Mockito timeouts instead of at once.
 */
package com.aldero.osgiagent.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.after;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.aldero.agent.Agent;
import com.aldero.amp.Amp;
import com.aldero.osgiagent.model.Device;
import com.aldero.osgiagent.model.Parameter;
import com.aldero.osgiagent.notifications.api.NotificationReceiver;
import com.ge.dspmicro.httpclient.api.IHttpClient;
import com.ge.dspmicro.httpclient.api.IHttpClientFactory;
import com.ge.dspmicro.httpclient.api.IPredixCloudHttpClientFactory;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.service.cm.ConfigurationException;
import org.osgi.service.component.ComponentContext;

public class DevicesServiceTest {
	
	private final AgentOsgiGlobals g = AgentOsgiGlobals.getInstance();
	private final DevicesService svc = new DevicesService();
	private final BundleContext bundleContext = mock(BundleContext.class);
	private final ComponentContext ctx = mock(ComponentContext.class);
	private final NotificationReceiver receiver = mock(NotificationReceiver.class);
	private final Map<String, Object> props = new HashMap<>();
	
	/**
	 * Points Amp at the test devices file before any activation reads it. The expected values
	 * below (d1 active with 1=21, 2=C, 3=on; d2 present but inactive) depend on that file.
	 */
	@BeforeClass
	public static void devicesFile() {
		System.setProperty(Amp.DEVICES_FILE_PROPERTY, "src/test/resources/devices.properties");
	}
	
	@Before
	public void activate() {
		when(ctx.getBundleContext()).thenReturn(bundleContext);
		// Bound before activate, so the devices that amp attaches during activation are announced
		// to this receiver.
		svc.setNotificationReceiver(receiver);
		svc.activate(ctx, props);
	}
	
	@After
	public void deactivate() {
		// SCR deactivates a component once; a test may already have done it.
		if (g.running) {
			svc.deactivate(ctx);
		}
	}
	
	@Test
	public void activateStartsAndDeactivateStopsTheAgent() {
		// Captured before deactivate, so the same Agent thread can be checked afterwards as no
		// longer alive.
		Agent agent = g.agent;
		assertTrue(g.running);
		assertTrue(agent.isAlive());
		verify(bundleContext).addBundleListener(any());
		
		svc.deactivate(ctx);
		assertFalse(g.running);
		assertFalse(agent.isAlive());
		// The executor is expected to be terminated, not only shut down, and the CommThread
		// reference to be dropped.
		assertTrue(g.executor.isTerminated());
		assertNull(g.commThread);
	}
	
	@Test
	public void updateConfigurationAppliesValuesOrInitsWhenNotRunning() {
		// String values as a .cfg file gives them, plus one typed value; 150 and -5 lie outside
		// 0..100 and should come back clamped to its ends.
		props.put("cloud.reporting.mode", "on_demand");
		props.put("agent.sdk.sync.msg.interval", "10");
		props.put("alarm.cpu.usage.threshold", "150");
		props.put("alarm.disk.usage.threshold", -5);
		svc.updateConfiguration(props);
		assertTrue(g.agentSettings.isOnDemandReportingEnabled());
		assertEquals(10, g.agentSettings.getSyncMsgInterval());
		assertEquals(100, g.alarmCpuUsageThreshold);
		assertEquals(0, g.alarmDiskUsageThreshold);
		
		Agent oldAgent = g.agent;
		CommThread oldCommThread = g.commThread;
		// Marks the agent as stopped without deactivating, so the next update must run the
		// initializer again and build a new Agent.
		g.running = false;
		svc.updateConfiguration(props);
		assertTrue(g.running);
		assertNotSame(oldAgent, g.agent);
		assertTrue(g.agent.isAlive());
		// The re-init replaced these threads in the globals, so the @After deactivate only reaches
		// the new ones; the old ones are ended here.
		oldAgent.terminate();
		oldCommThread.stop();
	}
	
	@Test
	public void receiverGetsNotificationsUntilUnbound() throws Exception {
		// d2 is announced even though it is inactive, because registration happens as amp attaches
		// each device of the file.
		verify(receiver, timeout(2000)).deviceRegistered(argThat(d -> d.deviceId.equals("d2")));
		Parameter p = new Parameter(1, "22");
		// get() waits for the write to finish; the update notification to the receiver follows
		// that write.
		svc.setParameter("d1", p).get();
		verify(receiver, timeout(2000)).parametersUpdated("d1", Collections.singletonList(p));
		svc.notifDeviceUnregistered(new Device("d1"));
		verify(receiver, timeout(2000)).deviceUnregistered("d1");
		
		// after(300) waits the full 300 ms and still expects exactly one parametersUpdated call
		// for d1, the one made before unbinding.
		svc.unsetNotificationReceiver(receiver);
		svc.setParameter("d1", p).get();
		verify(receiver, after(300)).parametersUpdated(eq("d1"), any());
	}
	
	@Test
	public void httpClientFactoriesCreateAndDeleteClients() throws Exception {
		IHttpClient client = mock(IHttpClient.class);
		IHttpClientFactory factory = mock(IHttpClientFactory.class);
		when(factory.createHttpClient()).thenReturn(client);
		svc.setHttpClientFactory(factory);
		assertSame(client, g.httpClientNoUaa);
		svc.unsetHttpClientFactory(factory);
		verify(factory).deleteHttpClient(client);
		assertNull(g.httpClientNoUaa);
		assertNull(g.httpClientFactory);
		
		IPredixCloudHttpClientFactory cloudFactory = mock(IPredixCloudHttpClientFactory.class);
		// The first create returns the client and the second throws. Binding again after that
		// failure must keep the existing client rather than clear it.
		when(cloudFactory.createPredixCloudHttpClient()).thenReturn(client).thenThrow(new ConfigurationException("k", "bad"));
		svc.setPredixCloudHttpClientFactory(cloudFactory);
		assertSame(client, g.httpClientUaa);
		svc.setPredixCloudHttpClientFactory(cloudFactory);
		assertSame(client, g.httpClientUaa);
		// Unbinding deletes the client through the same factory and clears both globals.
		svc.unsetPredixCloudHttpClientFactory(cloudFactory);
		verify(cloudFactory).deleteHttpClient(client);
		assertNull(g.httpClientUaa);
		assertNull(g.predixCloudHttpClientFactory);
	}
	
	@Test
	public void getDevicesListsOnlyActiveDevices() throws Exception {
		// Device's toString gives "Device d1"; d2 is left out because it is inactive.
		assertEquals("[Device d1]", svc.getDevices().get().getValue().toString());
	}
	
	@Test
	public void getAllParametersAndGetParameterReturnDeviceValues() throws Exception {
		// Parameters are listed in ascending id order, as the device keeps them.
		assertEquals("[1=21, 2=C, 3=on]", svc.getAllParameters("d1").get().getValue().toString());
		assertEquals("C", svc.getParameter("d1", 2).get().getValue().value);
	}
	
	@Test
	public void setParameterAndSetParametersChangeValues() throws Exception {
		assertTrue(svc.setParameter("d1", new Parameter(1, "22")).get().isOk());
		assertEquals("22", svc.getParameter("d1", 1).get().getValue().value);
		// Both values of one setParameters call are applied, and parameter 2 keeps its value.
		assertTrue(svc.setParameters("d1", Arrays.asList(new Parameter(1, "23"), new Parameter(3, "off"))).get().isOk());
		assertEquals("[1=23, 2=C, 3=off]", svc.getAllParameters("d1").get().getValue().toString());
	}
	
	@Test
	public void reportToCloudSetsReachabilityExpiration() {
		// Upper case, unlike "on_demand" above, so the mode is expected to match in either case.
		props.put("cloud.reporting.mode", "ON_DEMAND");
		svc.updateConfiguration(props);
		long before = System.currentTimeMillis();
		// 30 days in seconds. The 30L keeps the millisecond product in long: 2592000000 would
		// overflow an int.
		assertTrue(svc.reportToCloud(30 * 24 * 3600).isOk());
		assertTrue(g.agentSettings.getReachabilityExpirationTime() >= before + 30L * 24 * 3600 * 1000);
	}
	
	@Test
	public void agentVersionIsSdkVersionAndApplicationVersion() {
		// Expected as the SDK version, an underscore, then the application version.
		assertEquals(Agent.getSDKVersion() + "_6.0.43", DevicesService.getAgentVersion());
	}
	
	@Test
	public void deviceRequestsReturnErrorCodes() throws Exception {
		// Expected codes: 1 for an unknown device, 2 for an unknown parameter, 3 when any
		// parameter of a set is not writeable, and 5 for an inactive device.
		assertEquals(1, svc.getParameter("none", 1).get().getErrorCode());
		assertEquals(2, svc.getParameter("d1", 9).get().getErrorCode());
		assertEquals(2, svc.setParameter("d1", new Parameter(9, "x")).get().getErrorCode());
		assertEquals(3, svc.setParameters("d1", Arrays.asList(new Parameter(1, "x"), new Parameter(2, "F"))).get()
				.getErrorCode());
		// The rejected set left parameter 1 at 21, because nothing is written unless every
		// parameter passes the checks.
		assertEquals("21", svc.getParameter("d1", 1).get().getValue().value);
		assertEquals(5, svc.getAllParameters("d2").get().getErrorCode());
		
		// Error 8 while not running; running is then restored so that @After still deactivates.
		g.running = false;
		assertEquals(8, svc.getDevices().get().getErrorCode());
		g.running = true;
	}
	
	@Test
	public void reportToCloudReturnsErrorCodes() {
		// Error 9 while on-demand reporting is off, as a fresh AgentSettings starts; error 10 for
		// an interval of 0 once it is on.
		assertEquals(9, svc.reportToCloud(60).getErrorCode());
		g.agentSettings.enableOnDemandReporting();
		assertEquals(10, svc.reportToCloud(0).getErrorCode());
	}
}

/*
 * Checks the bit-to-name lookup of OsgiUtils on a mocked bundle. ACTIVE and LAZY_ACTIVATION are
 * the last entries of their tables, so the highest bit of each table is reached, and a null event
 * gives NONE.
 */
package com.aldero.osgiagent.impl;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleEvent;

public class OsgiUtilsTest {
	
	@Test
	public void namesStatesAndEventTypesAndANullEvent() {
		Bundle bundle = mock(Bundle.class);
		when(bundle.getState()).thenReturn(Bundle.ACTIVE);
		assertEquals("ACTIVE", OsgiUtils.bundleStateAsString(bundle));
		assertEquals("LAZY_ACTIVATION", OsgiUtils.bundleEventTypeAsString(new BundleEvent(BundleEvent.LAZY_ACTIVATION, bundle)));
		assertEquals("NONE", OsgiUtils.bundleEventTypeAsString(null));
	}
}

package com.torlano.torlano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TorlanoApplicationTest {

	@Test
	public void applicationFromTheManifestIsSetUp() {
		TorlanoApplication app = (TorlanoApplication) RuntimeEnvironment.getApplication();
		assertSame(app, TorlanoApplication.getApp());
		assertNotNull(TorlanoApplication.getGaTracker());
		assertEquals(System.getProperty(WebServicesConfig.WEBSERVICE_URL_PROPERTY) + "webservice", WebServicesConfig.WEBSERVICES_URL);

		AppSettings.setString(AppSettings.REGISTRATION_ID, "abc");
		assertEquals("abc", AppSettings.getString(AppSettings.REGISTRATION_ID));
	}
}

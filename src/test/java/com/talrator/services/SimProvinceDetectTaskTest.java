/*
 * Runs SimProvinceDetectTask's background work directly on the test thread against
 * PublisherServer. It checks both the province name returned and the index stored in
 * Settings.mProvinceIdx. The server is stopped once after the class, not reloaded after each test.
 */
package com.talrator.services;

import static org.junit.Assert.assertEquals;

import com.talrator.common.Settings;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.PublisherServer;

@RunWith(RobolectricTestRunner.class)
public class SimProvinceDetectTaskTest {

	@AfterClass
	public static void stopServer() {
		PublisherServer.stop();
	}

	@Test
	public void provinceOfThisMachineComesFromTheLookupThroughTheProxySetting() throws Exception {
		PublisherServer.start();
		assertEquals("\u5e7f\u4e1c", new SimProvinceDetectTask().doInBackground());
		assertEquals(19, Settings.mProvinceIdx);
	}
}

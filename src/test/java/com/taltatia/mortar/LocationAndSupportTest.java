/*
 * Drives location tracking and the support desk through their static entry points on a screen
 * built by GameScreen, and checks the calls they send to the engine as text lines. Each test
 * empties the engine call log first, so an assertion sees only the calls made by its own steps.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationAndSupportTest
{
	@Test
	public void trackedLocationsReachTheEngineUntilStopped()
	{
		MortarGameActivity activity = new GameScreen().activity;
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// Empties the engine call log so that the screen's start-up calls are not compared below.
		EngineCalls.take();

		LocationHelper.StartTracking();
		// Runs posted main-looper work so that tracking is registered before a fix is simulated.
		GameScreen.idle();
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(51.5007);
		here.setLongitude(-0.1246);
		shadowOf(lm).simulateLocation(here);
		assertEquals("locationCallback(51.5007,-0.1246)\n", GameScreen.calls());

		LocationHelper.StopTracking();
		GameScreen.idle();
		shadowOf(lm).simulateLocation(here);
		assertEquals("", GameScreen.calls());
	}

	@Test
	public void supportDeskAsksTheEngineForMetadataWhenOpened()
	{
		new GameScreen();
		Provider_HelpshiftBackend.Initialise("api-key", "support.example.com", "app_1");
		Provider_HelpshiftBackend.SetUserId("player-7");
		EngineCalls.take();
		Provider_HelpshiftBackend.ShowConversation();
		Provider_HelpshiftBackend.ShowFAQ();
		assertEquals("UpdateMetadata()\nUpdateMetadata()\n", EngineCalls.take());
		assertEquals(0, Provider_HelpshiftBackend.GetNotificationCount());
	}
}

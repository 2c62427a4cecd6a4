/*
 * Forwards the latitude and longitude of each fix to the native game; status and provider changes
 * are ignored.
 */
package com.taltatia.mortar;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Hands each location update from LocationHelper's provider to the game.
 */
public class MortarLocationListener implements LocationListener
{
	@Override
	public void onLocationChanged(Location location)
	{
		// Runs on the thread the listener was registered on, and the native call happens there.
		NativeGameLib.locationCallback(location.getLatitude(), location.getLongitude());
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}

	@Override
	public void onProviderEnabled(String provider)
	{
	}

	@Override
	public void onProviderDisabled(String provider)
	{
	}
}

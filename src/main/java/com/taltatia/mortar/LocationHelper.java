/*
 * Starts and stops network-provider location updates on Advertising's handler, using
 * Advertising.activity to reach the location service. The listener made by StartTracking is kept
 * in a static field so StopTracking removes that same instance.
 */
package com.taltatia.mortar;

import android.content.Context;
import android.location.LocationManager;
import android.util.Log;

public final class LocationHelper {
	private static MortarLocationListener locationListenerGPS;
	private static MortarLocationListener locationListenerCell;	

	
	public static void StartTracking() {
		Advertising.handler.post(
	        new Runnable()
	        {
	              public void run()
	              {
	          		LocationManager managerLoc = (LocationManager)Advertising.activity.getSystemService( Context.LOCATION_SERVICE );
	          		// register the network location listener
	          		Log.w("GPS", "GPS");
	          		locationListenerCell = new MortarLocationListener();

	          		try {
	          			// Zero minimum time and distance ask for every update the provider
	          			// delivers; a failed registration is only logged.
	          			managerLoc.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 0, 0.0f, locationListenerCell);
	          		} catch ( Exception e )
	          		{
	          			Log.e("taltatia.Mortar","Unable to register the location listener to manager (LocationHelper)");
	          		}
	              }
	        });
	}
	
	public static void StopTracking() {
		Advertising.handler.post(
	        new Runnable()
	        {
	              public void run()
	              {
	            	LocationManager managerLoc = (LocationManager)Advertising.activity.getSystemService( Context.LOCATION_SERVICE );
	                managerLoc.removeUpdates( locationListenerCell );
	              }
	        });
	}	
}

/*
 * Forwards touch events to the native engine while the handler has focus, with coordinates divided
 * by the display size.
 */
package com.taltatia.mortar;

import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;

public class TouchInputHandler
{
	/**
	 * Starts true; while false, touches are dropped rather than queued.
	 */
	protected boolean hasFocus = true;
	
	public void onTouchEvent(MotionEvent event)
	{
		if(hasFocus)
		{
			Display display = MortarGameActivity.sActivity.getWindowManager().getDefaultDisplay();
			// With a 1080-pixel-wide display, an x of 540 is sent as 0.5.
			NativeGameLib.touchEvent( 
				event.getAction(),		// Action
				event.getEventTime(),	// Time
				0,					    // Device ID
				event.getX() / display.getWidth(),	// X Pos
				event.getY() / display.getHeight(),	// Y Pos
				event.getPressure(),	// Pressure
				event.getSize()		// Touch Area
				);
			
			// Brief pause after forwarding each touch event.
			try
			{
				// Blocks the calling thread for 10 milliseconds on every forwarded event.
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
			}
		}
	}
	
	public void onFocusLost()
	{
		hasFocus = false;
		Log.i("gamestudio.Engine", "Touch has lost focus");
	}
	
	public void onFocusRetrieved()
	{
		hasFocus = true;
		Log.i("gamestudio.Engine", "Touch has gained focus");
	}
}

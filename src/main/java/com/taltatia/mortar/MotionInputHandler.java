/*
 * Turns game-controller motion events into four native axis reports for left trigger, right
 * trigger, left stick and right stick, each tagged with the source device id. Touch screens, mice
 * and other pointer-class sources are dropped, as are all events while focus is lost. onFocusLost
 * and onFocusRetrieved toggle that gate, which starts open.
 */
package com.taltatia.mortar;

import android.util.Log;
import android.view.InputDevice;
import android.view.MotionEvent;

public class MotionInputHandler {
	
	public void onMotionEvent(MotionEvent event) 
	{
		if (hasFocus == false) return;
		
		// Ignore pointer sources such as touch screens and mice.
	    if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) 
	    {
	      return;
	    }

	    int deviceId = event.getDeviceId();
	    
	    // Local axis codes passed to NativeGameLib.motionEvent; triggers send their value as x
	    // with y fixed at 0.
	    int AXIS_LEFT_TRIGGER = 0;
	    int AXIS_RIGHT_TRIGGER = 1;
	    int AXIS_LEFT_THUMB = 2;
	    int AXIS_RIGHT_THUMB = 3;

	    
	    // Each trigger reports the larger of its trigger axis and its alternative axis, brake for
	    // the left and gas for the right; LTRIGGER 0.2 with BRAKE 0.7 sends 0.7.
	    if( event.getAxisValue(MotionEvent.AXIS_LTRIGGER) >= event.getAxisValue(MotionEvent.AXIS_BRAKE) )
	    	NativeGameLib.motionEvent( deviceId, AXIS_LEFT_TRIGGER, event.getAxisValue(MotionEvent.AXIS_LTRIGGER), 0.0f );
	    else
	    	NativeGameLib.motionEvent( deviceId, AXIS_LEFT_TRIGGER, event.getAxisValue(MotionEvent.AXIS_BRAKE), 0.0f );	    
	    if( event.getAxisValue(MotionEvent.AXIS_RTRIGGER) >= event.getAxisValue(MotionEvent.AXIS_GAS) )
	    	NativeGameLib.motionEvent( deviceId, AXIS_RIGHT_TRIGGER, event.getAxisValue(MotionEvent.AXIS_RTRIGGER), 0.0f );
	    else
	    	NativeGameLib.motionEvent( deviceId, AXIS_RIGHT_TRIGGER, event.getAxisValue(MotionEvent.AXIS_GAS), 0.0f );
	    
	    // Each stick has two candidate axis pairs: X/Y then hat X/Y for the left, and RX/RY then
	    // Z/RZ for the right.
	    int [][] leftStickAxis = { { MotionEvent.AXIS_X, MotionEvent.AXIS_Y }, { MotionEvent.AXIS_HAT_X, MotionEvent.AXIS_HAT_Y } };
	    int [][] rightStickAxis = { {MotionEvent.AXIS_RX, MotionEvent.AXIS_RY }, {MotionEvent.AXIS_Z, MotionEvent.AXIS_RZ } };
	    float leftStickValueX = 0.0f;
	    float leftStickValueY = 0.0f;
	    float rightStickValueX = 0.0f;
	    float rightStickValueY = 0.0f;
	    
	    // X and Y are chosen separately, each keeping the signed value of largest magnitude, so
	    // they may come from different pairs. For example, X 0.1 with hat X -1.0 gives -1.0, and
	    // ties keep the earlier pair.
	    for( int i = 0; i < leftStickAxis.length; i++ ) {
		    float x = event.getAxisValue(leftStickAxis[i][0]);
		    float y = event.getAxisValue(leftStickAxis[i][1]);
		    if( Math.abs(x) > Math.abs(leftStickValueX) ) {
		    	leftStickValueX = x;
		    }
		    if( Math.abs(y) > Math.abs(leftStickValueY) ) {
		    	leftStickValueY = y;
		    }
	    }
	    
	    for( int i = 0; i < rightStickAxis.length; i++ ) {
		    float x = event.getAxisValue(rightStickAxis[i][0]);
		    float y = event.getAxisValue(rightStickAxis[i][1]);
		    if( Math.abs(x) > Math.abs(rightStickValueX) ) {
		    	rightStickValueX = x;
		    }
		    if( Math.abs(y) > Math.abs(rightStickValueY) ) {
		    	rightStickValueY = y;
		    }
	    }

	    NativeGameLib.motionEvent( deviceId, AXIS_LEFT_THUMB, leftStickValueX, leftStickValueY );
	    NativeGameLib.motionEvent( deviceId, AXIS_RIGHT_THUMB, rightStickValueX, rightStickValueY );	    
	}
	
	public void onFocusLost()
	{
		hasFocus = false;
		Log.i("taltatia.Mortar", "Motion has lost focus");
	}
	
	public void onFocusRetrieved()
	{
		hasFocus = true;
		Log.i("taltatia.Mortar", "Motion has gained focus");
	}
	
	protected boolean hasFocus = true;
}

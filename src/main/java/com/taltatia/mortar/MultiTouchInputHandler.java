/*
 * Splits a multi-touch MotionEvent into per-pointer native touch events, with coordinates
 * normalised to the game view's size. Secondary pointer down or up events report only the pointer
 * that changed, while all other actions report every active pointer.
 */
package com.taltatia.mortar;

import android.view.MotionEvent;
import android.view.View;

public class MultiTouchInputHandler extends TouchInputHandler {

	@Override
	public void onTouchEvent(MotionEvent event) {
		if (hasFocus == false) return;
		int numPointers = event.getPointerCount();
		int action = event.getAction();

		if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN ||
		    (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP) {
			// For pointer down or up, the changed pointer's index is packed in the action bits;
			// the full action value, index bits included, is still what reaches the native side.
			int pointerIndex = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
			SendIndividualTouchEvent(event, pointerIndex);
		}
		else 
		{
			for (int i = 0; i < numPointers; ++i) {
				SendIndividualTouchEvent(event, i);
			}
		}
	}
	
	private void SendIndividualTouchEvent(MotionEvent event, int ptrIdx)
	{
		// Reads the view through the static activity reference, so sActivity and its mView must be
		// set before any touch arrives. Dividing by width and height maps, for example, x 540 on a
		// 1080-wide view to 0.5.
		final View display = MortarGameActivity.sActivity.mView.getSurfaceView();
		
		// Map to normalised screen coordinate
		NativeGameLib.touchEvent(event.getAction(),
				event.getEventTime(),
				event.getPointerId(ptrIdx),
				event.getX(ptrIdx)/display.getWidth(),
				event.getY(ptrIdx)/display.getHeight(),
				event.getPressure(ptrIdx),
				event.getSize(ptrIdx));
	}
}

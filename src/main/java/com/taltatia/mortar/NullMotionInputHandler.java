/*
 * Motion input handler whose onMotionEvent ignores every event.
 */
package com.taltatia.mortar;

import android.view.MotionEvent;

public class NullMotionInputHandler extends MotionInputHandler
{    
    public void onMotionEvent(MotionEvent motionEvent) {
	}
}

/*
 * Checks that touches, joystick axes, focus changes, controller removal and MOGA input reach the
 * engine in the forms it logs. stick builds a one-pointer joystick MotionEvent from device 7 with
 * given X, Y and right-trigger values. Touches are reported with coordinates divided by the view's
 * size. Nothing reaches the engine while input is disabled or the window lacks focus, apart from
 * the focus notices.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;

import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.bda.controller.KeyEvent;
import com.bda.controller.StateEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InputTest
{
	private static MotionEvent stick(float x, float y, float rtrigger)
	{
		MotionEvent.PointerProperties props = new MotionEvent.PointerProperties();
		MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
		coords.setAxisValue(MotionEvent.AXIS_X, x);
		coords.setAxisValue(MotionEvent.AXIS_Y, y);
		coords.setAxisValue(MotionEvent.AXIS_RTRIGGER, rtrigger);
		// After the pointer arrays come meta state 0, button state 0, precisions 1 and 1, device
		// ID 7, edge flags 0, source SOURCE_JOYSTICK and flags 0.
		return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[] { props },
				new MotionEvent.PointerCoords[] { coords }, 0, 0, 1, 1, 7, 0, InputDevice.SOURCE_JOYSTICK, 0);
	}

	@Test
	public void touchesAndSticksReachTheEngineWhileTheScreenHasFocus()
	{
		MortarGameActivity activity = new GameScreen().activity;
		View view = activity.mView.getSurfaceView();
		// The 800 by 400 layout sets the divisors: (200,100) is logged as 0.25,0.25 and (400,200)
		// as 0.50,0.50.
		view.layout(0, 0, 800, 400);
		EngineCalls.take();

		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 100, 0));
		// The first argument is the action, 0 for down here and 1 for the later up, matching
		// MotionEvent's action constants.
		assertEquals("touchEvent(0,0,0.25,0.25)\n", EngineCalls.take());
		((MortarGameView) activity.mView).SetInputEnabled(false);
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 100, 0));
		((MortarGameView) activity.mView).SetInputEnabled(true);
		// The up event sent while input was disabled left no call, even after input was turned
		// back on.
		assertEquals("", EngineCalls.take());
		activity.dispatchGenericMotionEvent(stick(0.5f, -1f, 0.75f));
		// One stick event yields four calls for device 7, numbered 0 to 3 and printed with two
		// decimals: the 0.75 trigger arrives in call 1, X 0.5 and Y -1 in call 2, and calls 0 and
		// 3 carry zeros.
		assertEquals("motionEvent(7,0,0.00,0.00)\nmotionEvent(7,1,0.75,0.00)\nmotionEvent(7,2,0.50,-1.00)\nmotionEvent(7,3,0.00,0.00)\n",
				EngineCalls.take());

		activity.onWindowFocusChanged(false);
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 100, 0));
		activity.dispatchGenericMotionEvent(stick(0.5f, 0f, 0f));
		// With focus lost, both the touch and the stick event are dropped; only the notice is
		// logged.
		assertEquals("onFocusLost()\n", EngineCalls.take());
		activity.onWindowFocusChanged(true);
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 400, 200, 0));
		// Regaining focus is logged before the next touch, which is delivered again.
		assertEquals("onFocusRetrieved()\ntouchEvent(1,0,0.50,0.50)\n", EngineCalls.take());

		activity.mAndroidGameControllerManager.onInputDeviceRemoved(5);
		assertEquals("onGameControllerDetach(5)\n", EngineCalls.take());
	}

	@Test
	public void mogaButtonsAndConnectionReachTheEngine()
	{
		MogaController moga = new GameScreen().activity.mMogaController;
		MogaController.MogaControllerListener listener = moga.new MogaControllerListener();
		EngineCalls.take();
		listener.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
		listener.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_R1));
		listener.onStateEvent(new StateEvent(StateEvent.STATE_CONNECTION, StateEvent.ACTION_DISCONNECTED));
		// MOGA input is logged under device 666999: the A press with 1, the R1 release with 0. A
		// disconnection state reports a detach under the same ID.
		assertEquals("keyEvent(96,1,0,666999)\nkeyEvent(103,0,0,666999)\nonGameControllerDetach(666999)\n", EngineCalls.take());
	}
}

/*
 * Connects a MOGA controller to the native game. The constructor initialises the controller and
 * installs a listener that turns key, axis and connection events into NativeGameLib calls. All of
 * them use the single mMogaDeviceId, so the game sees one MOGA device. Attach is reported on
 * connection, on resume and after game init, each time only if at least one controller is active;
 * detach is reported on disconnection. The owning activity must forward onPause, onResume and
 * onDestroy.
 */
package com.taltatia.mortar;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.bda.controller.Controller;
import com.bda.controller.ControllerListener;
import com.bda.controller.KeyEvent;
import com.bda.controller.MotionEvent;
import com.bda.controller.StateEvent;

public class MogaController {

	Controller mController = null;

	private Activity mActivity = null;
	private static final int KEYCODE_BUTTON_DPAD_UP = 19;
	private static final int KEYCODE_BUTTON_DPAD_DOWN = 20;
	private static final int KEYCODE_BUTTON_DPAD_LEFT = 21;
	private static final int KEYCODE_BUTTON_DPAD_RIGHT = 22;
	private static final int KEYCODE_BUTTON_A = 96;
	private static final int KEYCODE_BUTTON_B = 97;
	private static final int KEYCODE_BUTTON_X = 99;
	private static final int KEYCODE_BUTTON_Y = 100;

	private static final int KEYCODE_BUTTON_TRIGGER_LEFT = 102;
	private static final int KEYCODE_BUTTON_TRIGGER_RIGHT = 103;

	private static final int KEYCODE_BUTTON_THUMB_LEFT = 106;
	private static final int KEYCODE_BUTTON_THUMB_RIGHT = 107;
	private static final int KEYCODE_BUTTON_START = 108;
	private static final int KEYCODE_BUTTON_SELECT = 109;
	private static final int AXIS_LEFT_TRIGGER = 0;
	private static final int AXIS_RIGHT_TRIGGER = 1;
	private static final int AXIS_LEFT_THUMB = 2;
	private static final int AXIS_RIGHT_THUMB = 3;

	/**
	 * Passed with every key, axis, attach and detach call so the native side can match them to one
	 * device.
	 */
	private int mMogaDeviceId = 666999; 
	
	/**
	 * The device argument is not read; the name depends only on the controller's product version
	 * state.
	 */
	private String GetControllerName(int device) {
		return mController.getState(Controller.STATE_CURRENT_PRODUCT_VERSION) == Controller.ACTION_VERSION_MOGAPRO ? "Moga Pro Controller" : "Moga Controller";
	}

	class MogaControllerListener implements ControllerListener {

		@Override
		public void onKeyEvent(KeyEvent event) {
			// Keys missing from the switch keep code 0 and are still sent on.
			int code = 0;
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BUTTON_START:
				code = KEYCODE_BUTTON_START;
				break;
			case KeyEvent.KEYCODE_BUTTON_SELECT:
				code = KEYCODE_BUTTON_SELECT;
				break;
			case KeyEvent.KEYCODE_BUTTON_A:
				code = KEYCODE_BUTTON_A;
				break;
			case KeyEvent.KEYCODE_BUTTON_B:
				code = KEYCODE_BUTTON_B;
				break;
			case KeyEvent.KEYCODE_BUTTON_X:
				code = KEYCODE_BUTTON_X;
				break;
			case KeyEvent.KEYCODE_BUTTON_Y:
				code = KEYCODE_BUTTON_Y;
				break;
			case KeyEvent.KEYCODE_BUTTON_L1:
				code = KEYCODE_BUTTON_TRIGGER_LEFT;
				break;
			case KeyEvent.KEYCODE_BUTTON_R1:
				code = KEYCODE_BUTTON_TRIGGER_RIGHT;
				break;
			case KeyEvent.KEYCODE_BUTTON_THUMBL:
				code = KEYCODE_BUTTON_THUMB_LEFT;
				break;
			case KeyEvent.KEYCODE_BUTTON_THUMBR:
				code = KEYCODE_BUTTON_THUMB_RIGHT;
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				code = KEYCODE_BUTTON_DPAD_UP;
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				code = KEYCODE_BUTTON_DPAD_DOWN;
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				code = KEYCODE_BUTTON_DPAD_LEFT;
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				code = KEYCODE_BUTTON_DPAD_RIGHT;
				break;
			}

			// Any action other than ACTION_DOWN is sent as a release; the third argument is false
			// for every MOGA key.
			NativeGameLib.keyEvent(code,
					event.getAction() == KeyEvent.ACTION_DOWN, false, mMogaDeviceId);
		}

		/**
		 * Reads the current axes from mController instead of the event and sends four updates each
		 * time. Triggers have one value, so their second value is fixed at 0.
		 */
		@Override
		public void onMotionEvent(MotionEvent event) {
			// Process the movement positions of each of the axes in the batch
			NativeGameLib.motionEvent(mMogaDeviceId,AXIS_LEFT_TRIGGER,
					mController.getAxisValue(MotionEvent.AXIS_LTRIGGER), 0.0f);
			NativeGameLib.motionEvent(mMogaDeviceId,AXIS_RIGHT_TRIGGER,
					mController.getAxisValue(MotionEvent.AXIS_RTRIGGER), 0.0f);
			NativeGameLib.motionEvent(mMogaDeviceId,AXIS_LEFT_THUMB,
					mController.getAxisValue(MotionEvent.AXIS_X),
					mController.getAxisValue(MotionEvent.AXIS_Y));
			NativeGameLib.motionEvent(mMogaDeviceId,AXIS_RIGHT_THUMB,
					mController.getAxisValue(MotionEvent.AXIS_Z),
					mController.getAxisValue(MotionEvent.AXIS_RZ));			
		}

		@Override
		public void onStateEvent(StateEvent event) {
			// we will be called here when any state changes occur in the MOGA
			// Controller
			// like connecting, disconnecting. See StateEvent for a complete
			// list.
			switch (event.getState()) {
			case StateEvent.STATE_CONNECTION:
				switch (event.getAction()) {
				case StateEvent.ACTION_CONNECTED:
					Log.d("taltatia.Mortar", "MOGA Connected");
					OnControllersConnected();
					break;
				case StateEvent.ACTION_DISCONNECTED:
					Log.d("taltatia.Mortar", "MOGA Disconnected");
					OnControllersDisconnected();
					break;
				case StateEvent.ACTION_CONNECTING:
					Log.d("taltatia.Mortar", "MOGA Trying to connect");
					break;
				}
				break;
			}
		}
	}
	
	/**
	 * Attach is skipped when the count is zero, for example when onResume runs with nothing
	 * connected.
	 */
	private void OnControllersConnected() {

		// info 2: number of active controllers
		int activeControllersCount = this.mController.getInfo(2);
		Log.d("taltatia.Mortar", "OnControllersConnected - active MOGA Controllers: " + activeControllersCount);
		if (activeControllersCount > 0) {
			NativeGameLib.onGameControllerAttach(mMogaDeviceId,
					GetControllerName(mMogaDeviceId));
		}
	}

	private void OnControllersDisconnected() {
		NativeGameLib.onGameControllerDetach(mMogaDeviceId);
	}
	
	/**
	 * new Handler() binds to the calling thread's Looper, so this must be built on a thread that
	 * has one, such as the UI thread.
	 */
	public MogaController(Activity parentActivity) {
		mActivity = parentActivity;
		// Initialize the Controller
		mController = Controller.getInstance(mActivity);

		// Init must be called before you place your calls to the other
		// Controller methods
		mController.init();

		// Setup our listener
		mController.setListener(new MogaControllerListener(), new Handler());		
	}

	public void onDestroy() {
		if (mController != null) {
			mController.exit();
		}
	}

	public void onPause() {
		if (mController != null) {
			mController.onPause();
		}		
	}

	/**
	 * Reports attach again on resume rather than waiting for a new connection event.
	 */
	public void onResume() {
		if (mController != null) {
			mController.onResume();
			OnControllersConnected();
		}		
	}

	/**
	 * Reports attach once the game has initialised, which covers a controller already connected by
	 * then.
	 */
	public void onPostGameInit() {
		if (mController != null) {
			OnControllersConnected();
		}
	}
	
}

/*
 * Does nothing for every channel duty except the initialised flag, which initializeChannel sets
 * and deinitializeChannel clears. It inherits the guest user record and the logged-in flags from
 * AbstractChannel.
 */
package com.talrator.channels;

import android.app.Activity;
import android.app.Application;

/**
 * The channel in use until a channel SDK is set: no SDK behind it, initialised at once, no exit
 * dialog of its own.
 */
public class SubstituteChannel extends AbstractChannel {
	/**
	 * False until initializeChannel runs, so isInitialized reports false before that call.
	 */
	private boolean isInitialized = false;

	@Override
	public void applicationHeater(Application app) {
	}

	@Override
	public void initializeChannel(Activity activity) {
		isInitialized = true;
	}

	@Override
	public void deinitializeChannel() {
		isInitialized = false;
	}

	@Override
	public void onActivityLifeCycle(int activityLifecycleEventID) {
	}

	@Override
	public boolean isInitialized() {
		return isInitialized;
	}

	@Override
	public boolean hasExitDialog() {
		return false;
	}

	@Override
	public boolean exitOnDeinit() {
		return false;
	}
}

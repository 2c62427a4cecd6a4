/*
 * Base class for channels. Subclasses supply the abstract lifecycle methods, and listeners added
 * with addListener receive everything FireEvent sends, in the order they were added, on the
 * caller's thread. Both login flags start true, and the user info is a fixed guest record unless a
 * subclass overrides it.
 */
package com.talrator.channels;

import android.app.Activity;
import android.app.Application;

import com.talrator.common.Log;

import java.util.ArrayList;

/**
 * Base of a channel SDK integration (login, events, logout). Without a login of its own a channel
 * reports a guest user.
 */
public abstract class AbstractChannel {
	/**
	 * Both flags start true, so a channel without a login step counts as logged in with a good
	 * result.
	 */
	protected boolean isLoginCompleted = true;
	protected boolean isLoginResultOk = true;
	protected ArrayList<IChannelEventListener> listeners = new ArrayList<IChannelEventListener>();

	public abstract void applicationHeater(Application app);

	public abstract void initializeChannel(Activity activity);

	public abstract void deinitializeChannel();

	public abstract void onActivityLifeCycle(int activityLifecycleEventID);

	public abstract boolean isInitialized();

	public abstract boolean hasExitDialog();

	public abstract boolean exitOnDeinit();

	public void addListener(IChannelEventListener listener) {
		listeners.add(listener);
	}

	protected void FireEvent(int evID, Object o) {
		for (IChannelEventListener listener : listeners) {
			// A listener that throws stops the loop, and the listeners after it miss the event.
			listener.onChannelEvent(evID, o);
		}
	}

	public void onGameEvent(int gameEventId) {
	}

	public String getCurrentUserInfo() {
		// A guest record: empty identifier and user id, auth_partner "guest", and result as the
		// string "true".
		return "{ \"result\":\"true\",\"user_unique_identifier\":\"\",\n\"user_id\":\"\",\n\"auth_partner\":\"guest\"\n}";
	}

	public void doLogout(Activity activity) {
		// By default the activity is dropped and the no-argument form runs.
		doLogout();
	}

	public void doLogout() {
		Log.i("MySDK_Channel", "This channel doesn't have its own logout function!");
	}
}

/*
 * A one-element enum used as a singleton. The task runs at once on the calling thread, or is
 * dropped with an error log when Settings has no main activity yet.
 */
package com.talrator.common;

import android.app.Activity;

/**
 * Runs a task with the game's main activity (the one MyBilling.onCreate registered).
 */
public enum MainActivityExecutor {
	INSTANCE;

	public interface Task {
		void execute(Activity activity);
	}

	public void executeInMainActivity(Task task) {
		Activity activity = Settings.Instance.getGameMainActivity();
		if (activity == null) {
			Log.e("MySDK_Common", "MainActivityExecutor: no main activity, task dropped.");
			return;
		}
		task.execute(activity);
	}
}

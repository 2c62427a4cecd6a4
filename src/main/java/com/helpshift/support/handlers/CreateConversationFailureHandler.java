package com.helpshift.support.handlers;

import android.os.Handler;
import android.os.Message;

import com.helpshift.support.storage.IMAppSessionStorage;

import java.util.HashMap;

/**
 * 	A simple callback that is invoked if we were not able to tell the server to create the issue.
 */
public class CreateConversationFailureHandler extends Handler {
	private CreateConversationFailureListener listener;

	CreateConversationFailureHandler(CreateConversationFailureListener listener) {
		this.listener = listener;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// msg.obj must be a HashMap with an Integer under "status". If that value is null,
		// unboxing it for the listener throws. The reporting flag is cleared before the listener
		// is told.
		HashMap responseMap = (HashMap) msg.obj;
		Integer statusCode = (Integer) responseMap.get("status");
		IMAppSessionStorage.getInstance().set("is_reporting_issue", false);
		listener.showErrorViewOnCreateConversationFailure(statusCode);
	}

	interface CreateConversationFailureListener {
		void showErrorViewOnCreateConversationFailure(int statusCode);
	}
}

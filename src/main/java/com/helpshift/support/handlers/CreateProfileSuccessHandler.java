/*
 * After the server creates a profile, stores the returned profile id and fetches the user's
 * issues, then creates the new conversation from inside the fetch's completion handler. Both
 * requests get the failure handler from the listener, and the success handler for creation is
 * built with the same name, email and screenshot path passed in here. updateUAToken is called
 * right after the fetch is started, not from its completion handler.
 */
package com.helpshift.support.handlers;

import android.os.Handler;
import android.os.Message;

import com.helpshift.exceptions.IdentityException;
import com.helpshift.support.HSApiData;
import com.helpshift.util.HSLogger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateProfileSuccessHandler extends Handler {
	private static final String TAG = "HelpShift_ProfileSucc";
	private HSApiData hsApiData;
	private String email;
	private String username;
	private String messageText;
	private String screenshotPath;
	private CreateProfileSuccessListener listener;
	private HashMap userInfo;

	CreateProfileSuccessHandler(HSApiData hsApiData, String messageText, String username, String email, String screenshotPath, HashMap userInfo, CreateProfileSuccessListener listener) {
		this.hsApiData = hsApiData;
		this.messageText = messageText;
		this.username = username;
		this.email = email;
		this.screenshotPath = screenshotPath;
		this.userInfo = userInfo;
		this.listener = listener;
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			HashMap message = (HashMap) msg.obj;
			JSONObject response = (JSONObject) message.get("response");
			// get throws JSONException if "id" is absent; toString accepts a numeric or string id.
			hsApiData.setProfileId(response.get("id").toString());
			
			// The inner handler ignores its message: only the arrival of the fetch result triggers
			// createIssue, not its content.
			hsApiData.getIssues(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					try {
						// The listener builds the success handler with this handler's username,
						// email and screenshot path so they can be stored once the conversation
						// exists.
						hsApiData.createIssue(listener.getCreateConversationSuccessHandler(username, email, screenshotPath),
							  listener.getCreateConversationFailureHandler(),
							  messageText, userInfo);
					} catch (IdentityException e) {
						// The exception is only logged, so no failure handler is called and no
						// conversation is created.
						HSLogger.d(TAG, "Something really foul has happened", e);
					}
				}
			}, listener.getCreateConversationFailureHandler());
			
			// Called as soon as getIssues returns, without waiting for its completion handler.
			hsApiData.updateUAToken();

		} catch (JSONException e) {
			HSLogger.d(TAG, "CreateProfileSuccessHandler, error handling message", e);
		}
	}

	interface CreateProfileSuccessListener {
		CreateConversationSuccessHandler getCreateConversationSuccessHandler(String username, String email, String screenshotPath);
		CreateConversationFailureHandler getCreateConversationFailureHandler();
	}
}

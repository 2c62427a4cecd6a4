/*
 * Handles the message posted once the server has created a new conversation: it stores the
 * returned issue for the current profile, brings the local name and email in line with what the
 * user typed, clears saved draft text and pushes a funnel event. If a screenshot path was given,
 * it starts the screenshot upload with handlers supplied by the listener; otherwise it clears the
 * "is_reporting_issue" session flag and asks the listener to exit. Either way it then starts the
 * in-app notification poller and tells the app delegate, if one is set. msg.obj must be a HashMap
 * with a String under "message-text" and a JSONObject under "response".
 */
package com.helpshift.support.handlers;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.helpshift.support.HSApiData;
import com.helpshift.support.HSFunnel;
import com.helpshift.support.HSStorage;
import com.helpshift.support.SupportInternal;
import com.helpshift.support.storage.IMAppSessionStorage;
import com.helpshift.support.util.AttachmentUtil;
import com.helpshift.support.viewstructs.HSMsg;
import com.helpshift.util.HSLogger;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 	Handler callback for making a conversation creation API call.
 */
public class CreateConversationSuccessHandler extends Handler {
	private static final String TAG = "Helpshift_ConvSuccess";
	private HSApiData hsApiData;
	private HSStorage hsStorage;
	private CreateConversationSuccessListener listener;
	private SupportInternal.Delegate helpshiftDelegate;
	private String screenshotPath;
	private String username;
	private String email;

	CreateConversationSuccessHandler(HSApiData hsApiData, String username, String email, String screenshotPath, CreateConversationSuccessListener listener) {
		this.hsApiData = hsApiData;
		this.hsStorage = hsApiData.storage;
		// The delegate is read once here, so one set after this handler is built is not used by
		// it.
		helpshiftDelegate = SupportInternal.getDelegate();
		this.username = username;
		this.email = email;
		this.screenshotPath = screenshotPath;
		this.listener = listener;
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			HashMap message = (HashMap) msg.obj;
			String newIssueMessage = (String) message.get("message-text");
			JSONObject messageBody = (JSONObject) message.get("response");
			// getString throws JSONException if "id" is missing, which skips every step below,
			// including the exit and the session flag reset.
			String issueId = messageBody.getString("id");
			// The single response object is wrapped in an array because storeIssues takes a
			// JSONArray.
			JSONArray messages = new JSONArray();
			messages.put(messageBody);
			String profileId = hsApiData.getProfileId();
			String loginId = hsApiData.getLoginId();

			hsStorage.setIssuesTs(messageBody.getString("created_at"), profileId);
			hsStorage.storeIssues(messages, profileId, true, false);

			// make sure the local username and email is consistent with user
			// input.
			hsApiData.setUsername(username);
			hsApiData.setEmail(email);

			// clear any saved draft text now that the conversation exists
			hsStorage.storeReply("", profileId);
			hsStorage.storeConversationDetail("", loginId);
			hsStorage.storeIssueArchivalPrefillText("", loginId);
			listener.setDescriptionText("");

			JSONObject funnelEventData = new JSONObject();
			try {
				// optBoolean yields false when "chat?" is absent or not a boolean, so "tt" is "c"
				// only for an explicit true and "i" otherwise.
				funnelEventData.put("tt", messageBody.optBoolean("chat?", false) ? "c" : "i");
			}
			catch(JSONException e) {
				// A failed put is only logged; the event is still pushed below.
				HSLogger.d(TAG, "CreateConversationSuccessHandler, error adding funnel events : ", e);
			}

			HSFunnel.pushEvent("p", funnelEventData);

			//If screenshot exists, upload screenshot
			if (!TextUtils.isEmpty(screenshotPath)) {
				// In this branch the session flag is not cleared and handleExit is not called
				// here.
				hsStorage.setForegroundIssue(issueId);
				// The local message is created first so its id can go to the failure handler and
				// its screenshot to the upload call.
				HSMsg localRSCMessage = AttachmentUtil.addAndGetLocalRscMsg(issueId, screenshotPath, true);
				hsApiData.addScMessage(listener.getScreenshotUploadSuccessHandler(issueId, screenshotPath),
					listener.getScreenshotUploadFailureHandler(localRSCMessage.id), hsApiData.getProfileId(), issueId, "", "sc",
					localRSCMessage.id, localRSCMessage.screenshot);
			} else {
				IMAppSessionStorage.getInstance().set("is_reporting_issue", false);
				listener.handleExit();
			}

			// Runs after both branches.
			hsApiData.startInAppNotificationPoller();

			if (helpshiftDelegate != null) {
				helpshiftDelegate.newConversationStarted(newIssueMessage);
			}

		} catch (JSONException e) {
			// Only logged; the listener is not told about the failure.
			HSLogger.d(TAG, "CreateConversationSuccessHandler, error handling message", e);
		}
	}

	/**
	 * Supplies the upload handlers and receives the UI updates this handler triggers.
	 */
	interface CreateConversationSuccessListener {
		ScreenshotUploadSuccessHandler getScreenshotUploadSuccessHandler(String issueId, String screenshotPath);
		ScreenshotUploadFailureHandler getScreenshotUploadFailureHandler(String localRSCMsgId);
		void setDescriptionText(String text);
		void handleExit();
	}
}

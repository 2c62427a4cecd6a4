/*
 * Robolectric test that chains the Helpshift create handlers. A CreateProfileSuccessHandler stores
 * the profile id and hands off to the conversation handlers it gets from its listener, and that
 * request ends in the failure path. The conversation success handler is then fed a created-issue
 * reply directly. Every listener callback is appended to one list, so each assertion checks both
 * which callbacks ran and their order.
 */
package com.helpshift.support.handlers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import com.helpshift.support.HSApiData;
import com.helpshift.support.storage.IMAppSessionStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SupportHandlersTest
{
	@Test
	public void newConversationIsStoredOrItsFailureShown() throws Exception
	{
		// The assertions compare whole lists, so an extra, missing or reordered callback fails the
		// test.
		final List<String> seen = new ArrayList<String>();
		final CreateConversationFailureHandler failure = new CreateConversationFailureHandler(
				status -> seen.add("error " + status));
		HSApiData api = new HSApiData();
		CreateConversationSuccessHandler success = new CreateConversationSuccessHandler(api, "Dan", "dan@example.com", "",
				new CreateConversationSuccessHandler.CreateConversationSuccessListener() {
					public ScreenshotUploadSuccessHandler getScreenshotUploadSuccessHandler(String issueId, String path) { return null; }
					public ScreenshotUploadFailureHandler getScreenshotUploadFailureHandler(String id) { return null; }
					public void setDescriptionText(String text) { seen.add("text '" + text + "'"); }
					public void handleExit() { seen.add("exit"); }
				});

		// A created profile asks for the issues; with no support-desk server that fails and the error is shown.
		IMAppSessionStorage.getInstance().set("is_reporting_issue", true);
		HashMap<String, Object> profile = new HashMap<String, Object>();
		profile.put("response", new JSONObject().put("id", "p-1"));
		new CreateProfileSuccessHandler(api, "It crashed", "Dan", "dan@example.com", "", new HashMap(),
				new CreateProfileSuccessHandler.CreateProfileSuccessListener() {
					// Both getters return the instances built above, so the profile step's
					// follow-up reports into the same seen list and api.
					public CreateConversationSuccessHandler getCreateConversationSuccessHandler(String u, String e, String s) { return success; }
					public CreateConversationFailureHandler getCreateConversationFailureHandler() { return failure; }
				}).handleMessage(Message.obtain(null, 0, profile));
		// Runs the work the handlers posted to the main looper before anything is asserted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("p-1", api.getProfileId());
		assertEquals(List.of("error 0"), seen);
		// The failure path also turns off the reporting flag that was set to true before the
		// profile step.
		assertEquals(false, IMAppSessionStorage.getInstance().get("is_reporting_issue"));

		HashMap<String, Object> created = new HashMap<String, Object>();
		created.put("message-text", "It crashed");
		created.put("response", new JSONObject().put("id", "i-9").put("created_at", "1700000000"));
		// The description text is cleared to '' and then exit is called, in that order, after the
		// earlier error entry.
		success.handleMessage(Message.obtain(null, 0, created));
		assertEquals(List.of("error 0", "text ''", "exit"), seen);
		// The login id is the name and email given to the success handler's constructor, joined by
		// a colon.
		assertEquals("Dan:dan@example.com", api.getLoginId());
	}
}

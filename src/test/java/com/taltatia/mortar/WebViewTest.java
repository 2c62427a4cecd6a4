/*
 * Runs web view sessions over the game screen through AndroidWebViewService. It checks their
 * stacking, URL loading, cancel patterns, close and back buttons, and the one-modal rule. The last
 * CreateSession argument of each session (101 for news) is the id its engine callbacks carry.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.taltatia.bricknet.AndroidWebViewService;
import com.taltatia.bricknet.AndroidWebViewSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest
{
	@Test
	public void webViewSessionsOverTheGameReportToTheEngine()
	{
		FrameLayout container = new GameScreen().activity.mViewContainer;
		AndroidWebViewService.Initialise();
		// News is shown last and so starts on top. ReorderWebViews then stacks by the third
		// argument, putting offer's 5 above news's 1.
		AndroidWebViewSession news = (AndroidWebViewSession) AndroidWebViewService.CreateSession(0, "news", 1, 101);
		AndroidWebViewSession offer = (AndroidWebViewSession) AndroidWebViewService.CreateSession(0, "offer", 5, 102);
		GameScreen.idle();
		offer.Show();
		news.Show();
		GameScreen.idle();
		assertSame(news, container.getChildAt(container.getChildCount() - 1));
		AndroidWebViewService.ReorderWebViews();
		assertSame(offer, container.getChildAt(container.getChildCount() - 1));
		EngineCalls.take();

		WebView web = news.GetWebView();
		news.SetURL("https://example.com/news");
		GameScreen.idle();
		assertEquals("https://example.com/news", shadowOf(web).getLastLoadedUrl());
		// A trailing * matches any URL with that prefix, while the other pattern matches as
		// written and stops matching once it is removed.
		news.AddURLToCancelLoad("https://ads.example.com/*");
		news.AddURLToCancelLoad("https://example.com/quit");
		WebViewClient client = shadowOf(web).getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(web, "https://ads.example.com/banner"));
		assertTrue(client.shouldOverrideUrlLoading(web, "https://example.com/quit"));
		news.RemoveURLToCancelLoad("https://example.com/quit");
		assertFalse(client.shouldOverrideUrlLoading(web, "https://example.com/quit"));
		client.onPageFinished(web, "https://example.com/quit");
		// Each shouldOverrideUrlLoading call reports OnURLChangedNative, whether it is cancelled
		// or not, and onPageFinished reports OnURLLoadedNative.
		assertEquals("OnURLChangedNative(https://ads.example.com/banner,101)\nOnURLChangedNative(https://example.com/quit,101)\n"
				+ "OnURLChangedNative(https://example.com/quit,101)\nOnURLLoadedNative(https://example.com/quit,101)\n", EngineCalls.take());

		Object bridge = new Object();
		news.AddJavascriptInterface(bridge, "Game");
		news.ShowCloseButton(10, 10, 48, 48, "cross");
		GameScreen.idle();
		assertSame(bridge, shadowOf(web).getJavascriptInterface("Game"));
		// The close button is the session's second child, with its drawable found from the name
		// cross.
		ImageView close = (ImageView) news.getChildAt(1);
		assertNotNull(close.getDrawable());
		close.performClick();
		news.SetInterceptBackButton(true);
		// The test host's WebView hands no keys to its listener: call it as the view would.
		View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(web, "mListenerInfo"), "mOnKeyListener");
		assertTrue(keys.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// Both the close click and the intercepted Back report to the engine with the session's
		// id.
		assertEquals("OnCloseButtonPressedNative(101)\nOnBackButtonPressedNative(101)\n", EngineCalls.take());

		// One modal session at a time; destroying it frees the slot.
		AndroidWebViewSession modal = (AndroidWebViewSession) AndroidWebViewService.CreateSession(1, "terms", 0, 103);
		// While a modal session exists, a second one is refused with null.
		assertNull(AndroidWebViewService.CreateSession(1, "again", 0, 104));
		GameScreen.idle();
		modal.Show();
		modal.Destroy();
		GameScreen.idle();
		// Destroy also removes the modal view from the container.
		assertFalse(indexOf(container, modal));
		assertNotNull(AndroidWebViewService.CreateSession(1, "again", 0, 104));
		GameScreen.idle();
	}

	/**
	 * Returns true when view is a direct child of container, compared by identity.
	 */
	private static boolean indexOf(FrameLayout container, Object view)
	{
		for (int i = 0; i < container.getChildCount(); i++)
			if (container.getChildAt(i) == view)
				return true;
		return false;
	}
}

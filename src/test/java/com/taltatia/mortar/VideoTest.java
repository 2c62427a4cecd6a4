/*
 * Checks the embedded YouTube view shown over the game and the full-screen VideoPlayer activity.
 * For the view, it checks where the web view goes, what it loads and what a tapped video link
 * opens. For the player, it checks how playback ends, when Back may skip it, and what a touch
 * opens.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoTest
{
	@Test
	public void embeddedYoutubeShowsOverTheGameAndOpensTheVideoOnATap()
	{
		MortarGameActivity activity = new GameScreen().activity;
		FrameLayout container = activity.mViewContainer;
		YoutubeEmbedded youtube = new YoutubeEmbedded();
		// Here the third and fourth arguments give the size, and width 320 is asserted below.
		youtube.SetRenderPos(10, 20, 320, 180);
		youtube.LoadMovie("abc123", "https://img.example.com/abc123.jpg");
		GameScreen.idle();
		assertSame(youtube.mWebView, container.getChildAt(container.getChildCount() - 1));
		assertEquals(320, youtube.mWebView.getLayoutParams().width);
		assertTrue(shadowOf(youtube.mWebView).getLastLoadDataWithBaseURL().data.contains("youtube.com/embed/abc123"));

		// The vnd.youtube link is intercepted and opened as a watch page with autoplay on.
		assertTrue(youtube.shouldOverrideUrlLoading(youtube.mWebView, "vnd.youtube:abc123"));
		assertEquals("http://www.youtube.com/watch?v=abc123&autoplay=1&showinfo=0",
				shadowOf(activity).getNextStartedActivity().getDataString());

		youtube.Destroy();
		GameScreen.idle();
		assertFalse(youtube.mIsAdded);
		// Destroy removes the web view and leaves only the game view.
		assertEquals(1, container.getChildCount());
	}

	@Test
	public void videoPlayerPlaysTheResourceAndReturnsOk()
	{
		Intent intent = new Intent().putExtra("fileRes", R.raw.splash).putExtra("skippable", true);
		VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, intent).setup().get();
		VideoView video = player.findViewById(R.id.myvideoview);
		// The video URI is built from the package name and the raw resource id.
		assertEquals("android.resource://com.taltatia.dantheman.cn/" + R.raw.splash, shadowOf(video).getVideoURIString());
		assertTrue(video.isPlaying());
		player.onCompletion(null);
		assertTrue(player.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());

		VideoPlayer unskippable = Robolectric.buildActivity(VideoPlayer.class,
				new Intent().putExtra("fileRes", R.raw.splash)).setup().get();
		// Without skippable, Back does not finish the player. A touch opens a market developer
		// page and still sets RESULT_OK.
		unskippable.onBackPressed();
		assertFalse(unskippable.isFinishing());
		unskippable.onTouch(video, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertTrue(shadowOf(unskippable).getNextStartedActivity().getDataString().startsWith("market://developer"));
		assertEquals(Activity.RESULT_OK, shadowOf(unskippable).getResultCode());
	}
}

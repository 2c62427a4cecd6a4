/*
 * Checks that the mixer output hands engine data to an AudioTrack. It also checks that OpenSL
 * sound pauses on screen-off and resumes only after the activity resumes and
 * SoundStateManager.onResume has run.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class SoundTest
{
	@Test
	public void mixerOutputPlaysWhatTheEngineWrites()
	{
		List<Integer> written = new ArrayList<Integer>();
		// Records the size of each write to any AudioTrack. The listener is removed right after,
		// so it sees only this write.
		ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> written.add(data.length);
		ShadowAudioTrack.addAudioDataListener(listener);
		MortarAudioMixerOut out = MortarAudioMixerOut.Create();
		assertEquals(22050, out.Init(22050));
		out.WriteData(new byte[32]);
		ShadowAudioTrack.removeAudioDataListener(listener);
		assertEquals(List.of(32), written);
	}

	@Test
	public void soundPausesWithTheActivityOrTheLockedScreen()
	{
		GameScreen screen = new GameScreen();
		boolean openSL = GameManager.UsingOpenSL;
		// UsingOpenSL is static and is forced on here, so its old value is restored in finally.
		GameManager.UsingOpenSL = true;
		try
		{
			EngineCalls.take();
			screen.activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
			assertEquals("pauseAudioSL()\n", GameScreen.calls());
			screen.controller.pause();
			// Pausing while audio is already paused adds no further AudioSL call. A user-present
			// broadcast does not resume the audio while the activity is paused.
			assertFalse(EngineCalls.take().contains("AudioSL"));
			screen.activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
			assertEquals("", GameScreen.calls());
			screen.controller.resume();
			GameScreen.idle();
			SoundStateManager.onResume();
			assertTrue(EngineCalls.take().endsWith("resumeAudioSL()\n"));
		}
		finally
		{
			GameManager.UsingOpenSL = openSL;
		}
	}
}

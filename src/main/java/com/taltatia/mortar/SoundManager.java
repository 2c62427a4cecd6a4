/*
 * Holds one static SoundPool with up to 16 streams on the music stream, created on first init;
 * pause and resume do nothing until then.
 */
package com.taltatia.mortar;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * The Java sound engine, used when the native OpenSL one can't start (GameManager.initFileSystem).
 * SoundStateManager pauses and resumes it with the activity and the screen lock.
 */
public class SoundManager
{
	private static SoundPool mSoundPool = null;

	public static void initSounds(Context context)
	{
		if (mSoundPool == null)
		{
			mSoundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);
		}
	}

	public static void AutoPause()
	{
		if (mSoundPool != null)
		{
			// autoPause pauses every active stream, and autoResume resumes only those it paused.
			mSoundPool.autoPause();
		}
	}

	public static void AutoResume()
	{
		if (mSoundPool != null)
		{
			mSoundPool.autoResume();
		}
	}
}

/*
 * Builds the game screen as the launcher does: it captures the intent that
 * MortarGameLauncherActivity starts and builds MortarGameActivity from it. Tests then drive the
 * renderer by hand. GL is a GL10 that does nothing and returns false, zero or null depending on
 * the return type. mSeen keeps everything taken while start polls, so seen can still show calls
 * that EngineCallsSeen has already drained from the log.
 */
package com.taltatia.mortar;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The game screen as the launcher starts it, and its renderer driven as the GL thread would. */
final class GameScreen
{
	static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
			(proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.FALSE
					: method.getReturnType() == int.class ? Integer.valueOf(0) : null);

	final ActivityController<MortarGameActivity> controller;
	final MortarGameActivity activity;

	GameScreen()
	{
		MortarGameLauncherActivity launcher = Robolectric.buildActivity(MortarGameLauncherActivity.class).setup().get();
		Intent started = shadowOf(launcher).getNextStartedActivity();
		controller = Robolectric.buildActivity(MortarGameActivity.class, started).setup();
		activity = controller.get();
		idle();
	}

	GLSurfaceView.Renderer renderer() throws Exception
	{
		Field f = MortarGameView.class.getDeclaredField("m_renderer");
		f.setAccessible(true);
		return (GLSurfaceView.Renderer) f.get(activity.mView);
	}

	/** Runs frames until the splash is over and the game has been initialised. */
	GLSurfaceView.Renderer start() throws Exception
	{
		GLSurfaceView.Renderer r = renderer();
		r.onSurfaceCreated(GL, null);
		r.onSurfaceChanged(GL, 800, 480);
		// Stops at the first frame after which GameInit() has appeared, or after 30 frames, which
		// is 6 seconds of looper time at 200 ms each. start returns the renderer either way and
		// does not fail by itself.
		for (int i = 0; i < 30 && !EngineCallsSeen("GameInit()"); i++)
		{
			r.onDrawFrame(GL);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
		return r;
	}

	private final StringBuilder mSeen = new StringBuilder();

	private boolean EngineCallsSeen(String call)
	{
		mSeen.append(EngineCalls.take());
		return mSeen.indexOf(call) >= 0;
	}

	String seen()
	{
		return mSeen.append(EngineCalls.take()).toString();
	}

	/** The engine calls made once the main looper has run what is due. */
	static String calls()
	{
		idle();
		return EngineCalls.take();
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}
}

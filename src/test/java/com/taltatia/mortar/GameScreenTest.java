/*
 * Runs the game screen built by GameScreen and checks the engine calls EngineCalls records as a
 * newline-separated log. The first test follows one activity through engine init, keys held until
 * the next frame, a declined and a confirmed quit dialog, and a new GL surface. The other tests
 * check that the patched view runs queued events on its own GL thread and that both view classes
 * ask EGL for the alpha, depth and stencil sizes they are built with.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import javax.microedition.khronos.egl.EGL10;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest
{
	@Test
	public void launcherOpensTheGameScreenAndItsFrameLoopStartsTheEngine() throws Exception
	{
		// Discards calls recorded earlier, so a later take holds only this test's calls.
		EngineCalls.take();
		GameScreen screen = new GameScreen();
		FrameLayout container = screen.activity.findViewById(R.id.MortarViewContainer);
		assertSame(screen.activity.mView.getSurfaceView(), container.getChildAt(0));
		assertSame(screen.activity, MortarGameActivity.sActivity);

		// start returns the renderer and seen the calls made so far; the startup texture must be
		// set right before GameInit, and OpenSL stays unused.
		GLSurfaceView.Renderer renderer = screen.start();
		String calls = screen.seen();
		assertTrue(calls, calls.contains("InitDeviceProperties()"));
		assertTrue(calls, calls.contains("InitFileManager("));
		assertTrue(calls, calls.contains("InitJavaSoundManager()"));
		assertTrue(calls, calls.contains("SystemInit(800,480,"));
		assertTrue(calls, calls.contains("SetStartupTexture(64x64)\nGameInit()"));
		assertFalse(GameManager.UsingOpenSL);

		// Keys wait for the next frame, then reach the engine before its step.
		assertTrue(screen.activity.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP)));
		assertFalse(screen.activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		renderer.onDrawFrame(GameScreen.GL);
		assertEquals("keyEvent(19,1,0,-1)\nstep()\n", EngineCalls.take());

		// The engine asks to quit (the stand-in does on Back): the publisher's exit flow asks once.
		screen.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		renderer.onDrawFrame(GameScreen.GL);
		renderer.onDrawFrame(GameScreen.GL);
		GameScreen.idle();
		AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		GameScreen.idle();
		assertTrue(EngineCalls.take().endsWith("confirmQuitRequest(0)\n"));
		renderer.onDrawFrame(GameScreen.GL);
		GameScreen.idle();
		assertFalse(screen.activity.isFinishing());

		// A new GL surface resumes the engine: one resume step holds the keys, then they reach the next step.
		renderer.onSurfaceCreated(GameScreen.GL, null);
		screen.activity.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		renderer.onDrawFrame(GameScreen.GL);
		renderer.onDrawFrame(GameScreen.GL);
		String resumed = EngineCalls.take();
		assertTrue(resumed, resumed.endsWith("onResumeStep()\nkeyEvent(19,1,0,-1)\nstep()\n"));

		// Quit confirmed: the game ends at its next step and the game screen finishes.
		screen.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		renderer.onDrawFrame(GameScreen.GL);
		GameScreen.idle();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		GameScreen.idle();
		renderer.onDrawFrame(GameScreen.GL);
		GameScreen.idle();
		assertTrue(screen.activity.isFinishing());
	}

	@Test
	public void patchedViewRunsQueuedEventsOnItsOwnGlThread() throws Exception
	{
		// The runnable records the name of the thread it runs on; the latch waits up to 15 s.
		MortarGameActivity activity = new GameScreen().activity;
		MortarGameViewPatched view = MortarGameViewPatched.InternalConstruct(activity, activity);
		CountDownLatch ran = new CountDownLatch(1);
		String[] thread = new String[1];
		view.queueEvent(() -> {
			thread[0] = Thread.currentThread().getName();
			ran.countDown();
		});
		assertTrue(ran.await(15, TimeUnit.SECONDS));
		assertEquals("GLThreadPatched", thread[0]);
	}

	@Test
	public void viewsAskEglForTheAlphaDepthAndStencilTheyAreBuiltWith() throws Exception
	{
		MortarGameActivity activity = new GameScreen().activity;
		// Reads the private config choosers of GLSurfaceView and GLSurfaceViewPatched: the default
		// view asks for 0 alpha, 16 depth and 0 stencil, and InternalConstruct with true, 24 and 8
		// asks for 8/24/8 in both classes.
		Field chooser = GLSurfaceView.class.getDeclaredField("mEGLConfigChooser");
		chooser.setAccessible(true);
		assertEquals("0/16/0", alphaDepthStencil(((MortarGameView.IntelligentConfigChooser) chooser.get(activity.mView)).mConfigSpec));
		assertEquals("8/24/8", alphaDepthStencil(((MortarGameView.IntelligentConfigChooser)
				chooser.get(MortarGameView.InternalConstruct(activity, activity, true, 24, 8))).mConfigSpec));
		Field patchedChooser = GLSurfaceViewPatched.class.getDeclaredField("mConfigChooser");
		patchedChooser.setAccessible(true);
		assertEquals("8/24/8", alphaDepthStencil(((MortarGameViewPatched.IntelligentConfigChooser)
				patchedChooser.get(MortarGameViewPatched.InternalConstruct(activity, activity, true, 24, 8))).mConfigSpec));
	}

	/**
	 * spec is a flat attribute and value list; pairs are read two at a time, a last unpaired entry
	 * is skipped, and any of the three sizes that is absent stays 0.
	 */
	private static String alphaDepthStencil(int[] spec)
	{
		int[] found = new int[3];
		for (int i = 0; i + 1 < spec.length; i += 2)
		{
			if (spec[i] == EGL10.EGL_ALPHA_SIZE) found[0] = spec[i + 1];
			if (spec[i] == EGL10.EGL_DEPTH_SIZE) found[1] = spec[i + 1];
			if (spec[i] == EGL10.EGL_STENCIL_SIZE) found[2] = spec[i + 1];
		}
		return found[0] + "/" + found[1] + "/" + found[2];
	}
}

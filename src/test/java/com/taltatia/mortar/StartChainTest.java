/*
 * Starts at MySplashScreen and follows each activity that the current one starts, building it with
 * the same intent. It stops when MortarGameActivity is reached or nine screens have passed.
 * Between screens, the main looper is advanced in steps and the real thread sleeps, because the
 * SDK requests answer from other threads. The stub servers run for the whole class, while the SDK
 * is restarted before each test. Along the way, show prints and captures each screen.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrator.billing.ChannelLoginActivity;
import com.talrator.billing.ChannelLoginTest;
import com.talrator.common.MySplashScreen;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.PublisherServer;
import stubs.server.YsdkBackend;

/**
 * The program's start, as the launcher runs it: each screen that the chain reaches is printed with
 * its texts and saved as target/screens/N-Name.png. The README's start command runs this class.
 */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest
{
	@BeforeClass
	public static void startServers() throws Exception
	{
		PublisherServer.start();
		YsdkBackend.start();
	}

	@Before
	public void freshSdk() throws Exception
	{
		ChannelLoginTest.startSdkAfresh();
	}

	@AfterClass
	public static void stopServers()
	{
		PublisherServer.stop();
		YsdkBackend.stop();
	}

	@Test
	public void launcherLeadsToTheGameScreenWithTheEngineStandInLoaded() throws Exception
	{
		Activity screen = Robolectric.buildActivity(MySplashScreen.class).setup().get();
		int n = 1;
		// Stops at the game activity or after nine screens, so a loop between screens cannot run
		// forever.
		for (; n < 10 && !(screen instanceof MortarGameActivity); n++)
		{
			show(n, screen);
			if (screen instanceof ChannelLoginActivity)
				ChannelLoginTest.choose(2); // the guest login
			Intent next = null;
			// Waits up to 300 rounds for the next started activity, each round giving 200 ms of
			// looper time and 20 ms of real time.
			for (int waited = 0; next == null && waited < 300; waited++)
			{
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
				Thread.sleep(20); // the SDKs' requests run on their own threads
				next = shadowOf(screen).getNextStartedActivity();
			}
			assertNotNull("no screen follows " + screen.getClass().getName(), next);
			// The activity is built from the intent's class name with the same intent, so its
			// extras reach the next screen.
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			screen = Robolectric.buildActivity(cls, next).setup().get();
		}
		show(n, screen);
		assertEquals(MortarGameActivity.class, screen.getClass());
		assertEquals(2, NativeGameLib.GLESVersion());
	}

	@Test
	public void launcherTurnedDuringItsDelayStartsTheNextScreenOnce()
	{
		// Recreating the launcher during its delay and then running out 3 seconds must still start
		// exactly one activity. Each getNextStartedActivity call removes the activity it returns,
		// so the loop counts them all.
		Robolectric.buildActivity(MySplashScreen.class).setup().recreate();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		int started = 0;
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
			started++;
		assertEquals(1, started);
	}

	private static void show(int n, Activity screen) throws Exception
	{
		View root = screen.getWindow().getDecorView();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A showing dialog replaces the window only when its context unwraps to this screen.
		if (dialog != null && dialog.isShowing() && activityOf(dialog.getContext()) == screen)
			root = dialog.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("Screen " + n + ": " + screen.getClass().getName() + texts);
		// A view that has not yet been laid out has no size and produces no picture.
		if (root.getWidth() > 0 && root.getHeight() > 0)
		{
			Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(shot));
			File dir = new File("target/screens");
			dir.mkdirs();
			try (FileOutputStream out = new FileOutputStream(new File(dir, n + "-" + screen.getClass().getSimpleName() + ".png")))
			{
				shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}

	/**
	 * Unwraps ContextWrappers until it reaches an Activity or a context that wraps nothing, so the
	 * result need not be an Activity.
	 */
	private static Context activityOf(Context c)
	{
		while (c instanceof ContextWrapper && !(c instanceof Activity))
			c = ((ContextWrapper) c).getBaseContext();
		return c;
	}

	/**
	 * Walks the views depth first, adding each visible, non-empty TextView as a quoted line of its
	 * own.
	 */
	private static void collect(View v, StringBuilder texts)
	{
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0)
			texts.append("\n    \"").append(((TextView) v).getText()).append('"');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), texts);
	}
}

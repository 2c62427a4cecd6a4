/*
 * Hosts the game's Android activity: it wraps the native game's surface view in a frame layout,
 * keeps the window fullscreen or immersive, and forwards lifecycle callbacks, activity results,
 * intents and key and motion input to the native library, to service classes called by name
 * through GeneralUtilities, and to listeners in s_activityListeners. onCreate sets the static
 * sActivity, which most static helpers rely on. If expansion files must first be downloaded,
 * onCreate hands off to a downloader activity and finishes, skipping both setup and the teardown
 * in onDestroy. Dialogs go through showDialog/onCreateDialog, with builders parked in fields
 * between the two. A URL from a launch intent is kept in s_uri and passed to native code when the
 * activity resumes.
 */
package com.taltatia.mortar;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * The Call back Activity for the game, with some OpenGL etc. calls thrown in.
 */
public class MortarGameActivity extends FragmentActivity
{

	/**
	 *  If calling OPENURL, store it here so that it can be taken back to native code
	 *  when we resume.
	 */
	private static Uri s_uri = null;

	/**
	 * The game view built in onCreate. It stays null when onCreate diverts to the expansion
	 * downloader, which is why the lifecycle methods check it before use.
	 */
	IMortarGameView mView = null;
	/**
	 * Holds the game's surface view as its child. onCreate also passes it to AndroidWebViewService
	 * through setFrameLayout.
	 */
	public FrameLayout mViewContainer = null;
	boolean inMenu = false;

	/** for calling static methods from other classes */
	public static MortarGameActivity sActivity = null;

	/**
	 * Passes param1 by name to CalabashBackDoor on com.taltatia.mortar.Calabash through
	 * GeneralUtilities, with a null target object, and casts whatever comes back to String.
	 */
	public String CalabashBackdoorEntry(String param1)
	{
		Object result = GeneralUtilities.CallClassMethodReturnString(null, "com.taltatia.mortar.Calabash", "CalabashBackDoor", "<VOID>", String.class, param1);
		return (String)result;
	}

	/**
	 * Handles the device's configuration changing (for ex from portrait to
	 * landscape).
	 */
	public void onConfigurationChanged(Configuration newConfig)
	{
		// Runs only when the activity declares that it handles configuration changes itself;
		// otherwise the system recreates the activity instead of calling this.
		Log.i("Mortar.Taltatia", "OnConfigurationChanged");
		super.onConfigurationChanged(newConfig);

		// Keep EGL drawing surface updated so that we get the correct
		// screen size
		if (mView != null)
		{
			// setSizeFromLayout lets the surface follow its container's new size again. This also
			// drops any fixed size set earlier by SetScreenResolution, so the game must apply that
			// again after a rotation.
			mView.forceLayout();
			mView.getHolder().setSizeFromLayout();
		}
	}

	/** Calls back to the native thread and queues something to execute */
	public static void QueueEventOnRenderThread(Runnable event)
	{
		// Needs sActivity and its mView to exist, so it can only be called after onCreate has
		// fully run. The runnable executes later on the view's render thread, not on the caller's
		// thread.
		sActivity.mView.queueEvent(event);
	}

	public static Activity GetActivity()
	{
		// Returns the same instance as sActivity, typed as a plain Activity for callers that need
		// only the base type.
		return sActivity;
	}

	/** Changes the screen resolution of the Android app (useful for performance) */
	public static void SetScreenResolution(final int width, final int height)
	{

		// Posts the change to Advertising.handler, which onCreate creates on the UI thread, so the
		// surface is resized on the main thread whatever thread calls this. Any failure inside is
		// logged, not thrown back to the caller. The width and height are applied to the surface
		// holder and reported to the view.
		Advertising.handler.post(new Runnable() {
			public void run()
			{
				try
				{
					sActivity.mView.getHolder().setFixedSize(width, height);
					sActivity.mView.UpdateScreenSize(width, height);
				}
				catch (Exception e)
				{
					Log.i("taltatia.Mortar", "Failed to set screen resolution, reason: " + e.getMessage());
				}
			}
		});
	}

	/**
	 * Listeners are told about activity results, start and resume in registration order, and about
	 * pause, stop and destroy in reverse order, so the last one registered is the first torn down.
	 * This is a plain ArrayList walked by iterators, so listeners must not register or unregister
	 * from inside a callback.
	 */
	public static List<MortarActivityEventListener> s_activityListeners = new ArrayList<MortarActivityEventListener>();
	public static void RegisterMortarActivityEventListener(MortarActivityEventListener listener)
	{
		// Duplicates are not filtered, so a listener added twice is called twice. Removing it
		// drops only its first occurrence.
		s_activityListeners.add(listener);
	}
	public static void UnregisterMortarActivityEventListener(MortarActivityEventListener listener)
	{
		s_activityListeners.remove(listener);
	}

	/**
	 * On every onResume, each entry here is handed the current activity through setActivity.
	 */
	public static List<ActivityNotifier> s_activityNotifiers = new ArrayList<ActivityNotifier>();

	// returned data from onActivityResult
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The super call comes first so that fragments and the support library get the result
		// before the service classes and listeners do.
		super.onActivityResult(requestCode, resultCode, data);

		// The same result is offered to each named service class in turn, then to every registered
		// listener. Each class decides for itself whether the request code belongs to it.
		GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.FacebookAndroid", "onActivityResult", int.class, int.class, Intent.class, requestCode, resultCode, data);
		GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.GoogleAndroidDelegate", "onActivityResult", int.class, int.class, Intent.class, requestCode, resultCode, data);
		GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.GooglePlayGamesManager", "onActivityResult", int.class, int.class, Intent.class, requestCode, resultCode, data);
		GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.GoogleSocialService", "onActivityResult", int.class, int.class, Intent.class, requestCode, resultCode, data);
		GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.KakaoAndroid", "onActivityResult", int.class, int.class, Intent.class, requestCode, resultCode, data);
		GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.GooglePlayBillingService", "onActivityResult", int.class, int.class, Intent.class, requestCode, resultCode, data);
		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.SamsungIAPManager", "onActivityResult", int.class, int.class, Intent.class, requestCode, resultCode, data);
		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.SamsungCarnivalManager", "onActivityResult", int.class, int.class, Intent.class, requestCode, resultCode, data);

		GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.AndroidShareService", "onActivityResult", int.class, int.class, Intent.class, requestCode, resultCode, data);

		Iterator<MortarActivityEventListener> iter = s_activityListeners.iterator();
		while( iter.hasNext() )
		{
			MortarActivityEventListener listener = iter.next();
			listener.OnMortarActivityResult(this, requestCode, resultCode, data);
		}
	}

	// Waits briefly for pending events on the UI handler to be completed.
	public void waitForPendingEvents()
	{
		// The semaphore starts with no permits. The posted runnable runs only after every message
		// already queued on the same handler, so its release means those earlier events have been
		// handled.
		final Semaphore sema = new Semaphore(0);
				
		Advertising.handler.post(new Runnable() {
			public void run()
			{
				try
				{
					sema.release();
				}
				catch(Exception e)
				{
				}
			}
		});
		
		try
		{
			// Waits at most 100 ms and returns silently on timeout or interrupt. If this is called
			// on the handler's own thread, the runnable cannot run until this returns, so the call
			// always waits the full 100 ms.
			sema.tryAcquire(100, TimeUnit.MILLISECONDS);
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * A single shared runnable, so at most one delayed re-application is pending at a time; its
	 * isPosted field records whether one is queued.
	 */
	private ImmersiveModeRunnable restoreImmersiveModeRunnable = new ImmersiveModeRunnable();
	/**
	 * Set by SetImmersiveMode and never cleared in this class. Once true, immersive mode is
	 * re-applied for the rest of the activity's life.
	 */
	private boolean shouldBeImmersive = false;
	private void SetImmersiveMode()
	{
		shouldBeImmersive = true;
		RestoreImmersiveMode();
	}

	/**
	 * run clears isPosted first so that RestoreImmersiveMode sees nothing pending and posts the
	 * runnable again, then stores whether that post succeeded. The result is that the flags are
	 * re-applied every 3 seconds for as long as shouldBeImmersive holds.
	 */
	class ImmersiveModeRunnable implements Runnable
	{
		public boolean isPosted = false;
		public void run()
		{
			isPosted = false;
			isPosted = RestoreImmersiveMode();
		}
	}

	private boolean RestoreImmersiveMode()
	{
		// Returns before touching the window when immersive mode was never requested.
		if(!shouldBeImmersive)
			return false;

		boolean delayedCallPosted = false;
		boolean didSet = false;
		try
		{
			// The KITKAT constant (API 19) is read by reflection. On older SDKs the missing field
			// throws NoSuchFieldException, which leaves didSet false and sends the code to the
			// fullscreen fallback.
			Field verCode = Build.VERSION_CODES.class.getField("KITKAT");
			// 	Build.VERSION_CODES.KITKAT
			if (android.os.Build.VERSION.SDK_INT >= verCode.getInt(null) && mView != null)
			{
				Class<View> c = View.class;
				Class[] arguments = new Class[] { int.class };
				// setSystemUiVisibility and each flag are also looked up by reflection. The
				// combined flags hide the status and navigation bars and lay out the view as if
				// they were absent; the sticky flag lets a swipe show the bars only for a moment.
				Method visibilityMethod = c.getMethod("setSystemUiVisibility", arguments);
				visibilityMethod.invoke(mView.getSurfaceView(),
				                        View.class.getDeclaredField("SYSTEM_UI_FLAG_IMMERSIVE_STICKY").getInt(null)
				                        | View.class.getDeclaredField("SYSTEM_UI_FLAG_LAYOUT_STABLE").getInt(null)
				                        | View.class.getDeclaredField("SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION").getInt(null)
				                        | View.class.getDeclaredField("SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN").getInt(null)
				                        | View.class.getDeclaredField("SYSTEM_UI_FLAG_HIDE_NAVIGATION").getInt(null)
				                        | View.class.getDeclaredField("SYSTEM_UI_FLAG_FULLSCREEN").getInt(null));
				didSet = true;
			}
		}
		catch (NoSuchFieldException e)
		{
			// This point is only reached if we are on older versions or if the Build's KITKAT field is not found
		}
		catch (NoSuchMethodException e)
		{
			// This point is reached if setSystemUiVisibility is not available
		}
		catch (Exception e)
		{
		}

		// Fallback when the immersive flags could not be applied: an old SDK, no view yet, or any
		// reflective failure. The plain window fullscreen flag hides the status bar only.
		if (!didSet)
		{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
		// keepScreenOn comes from application metadata read in onCreate, and the flag is added
		// again on every pass.
		if (keepScreenOn)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Posts only when nothing is already pending. The returned flag tells
		// ImmersiveModeRunnable whether a new post was made; SetImmersiveMode ignores it.
		if(!restoreImmersiveModeRunnable.isPosted)
			delayedCallPosted = getWindow().getDecorView().postDelayed(restoreImmersiveModeRunnable, 3000);
		
		return delayedCallPosted;
	}
	
	/** Restarts the Game Activity */
	public void restartApp()
	{
		// Schedules the relaunch, then finishes this activity. Because onDestroy kills the
		// process, the alarm is what brings the game back.
		runOnUiThread(new Runnable() {
			public void run()
			{
				// To respawn the app, we do it the brutal way...
				AlarmManager mgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
				final long RESTART_DELAY = 3000;
				// Sets an RTC alarm 3000 ms after the current wall-clock time. It fires a
				// PendingIntent holding a copy of the launch intent; RTC alarms do not wake a
				// sleeping device.
				mgr.set(AlarmManager.RTC, System.currentTimeMillis() + RESTART_DELAY,
						PendingIntent.getActivity(getBaseContext(), 0, new Intent(getIntent()),
								getIntent().getFlags()));
				finish();
			}
		});
	}
	
	/**
	 * Menu, home, call, end-call and volume keys return false so the system handles them; volume
	 * therefore changes the music stream chosen in onCreate. Every other key, back included, goes
	 * to the game and is reported as consumed.
	 */
	protected boolean ProcessKeyEvent(int keycode, KeyEvent event)
	{
		// Don't pass certain keys on to the game at all.
		if (keycode != KeyEvent.KEYCODE_MENU
			&& keycode != KeyEvent.KEYCODE_HOME
			&& keycode != KeyEvent.KEYCODE_CALL
			&& keycode != KeyEvent.KEYCODE_VOLUME_DOWN
			&& keycode != KeyEvent.KEYCODE_ENDCALL
			&& keycode != KeyEvent.KEYCODE_VOLUME_UP)
		{
			mView.RegisterKeyEvent(event);
			return true;
		}

		return false;
	}
	
	@Override
	public boolean onKeyDown(int keycode, KeyEvent event)
	{
		// Key-down and key-up share one path, so the game sees both halves of every key it
		// receives.
		return ProcessKeyEvent(keycode, event);
	}
	
	@Override
	public boolean onKeyUp(int keycode, KeyEvent event)
	{
		return ProcessKeyEvent(keycode, event);
	}
	
	private MotionInputHandler mMotionInputHandler = null;
	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event)
	{
		// Every generic motion event, such as joystick or mouse input, goes to the handler and is
		// reported as handled. CreateMotionHandler supplies a fallback handler instead of null.
		mMotionInputHandler.onMotionEvent(event);
		return true;
	}

	public MotionInputHandler getMotionInputHandler()
	{
		return mMotionInputHandler;
	}

	/**
	 * Each stays null when its construction fails in onCreate; onPause and onResume check for null
	 * before calling them.
	 */
	public MogaController mMogaController = null;
	public AndroidGameControllerManager mAndroidGameControllerManager = null;

	/** Obtains the XAPK Expansion information in the activities Metadata, if available */
	private Bundle getActivityMetaDataBundle()
	{
		try
		{
			// GET_META_DATA is what fills ai.metaData; without it metaData would always be null.
			// The method returns null when the activity has no metadata or the component cannot be
			// found.
			ActivityInfo ai = getPackageManager().getActivityInfo(getComponentName(),
					PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
			final Bundle metaData = ai.metaData;

			if (metaData != null)
			{
				return metaData;
			}
			else
			{
				Log.i("taltatia.Mortar", "No meta-data for this activity!");
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.e("taltatia.Mortar", "Couldn't find this class in the AndroidManifest!");
			e.printStackTrace();
		}

		return null;
	}

	protected boolean isLaunchingDownloader = false;
	private void LaunchGooglePlayExpansionDownloader()
	{
		// onCreate and onDestroy both read this flag so that they skip game setup and process
		// teardown while the downloader takes over.
		isLaunchingDownloader = true;
		final Intent intent = new Intent();

		intent.setClassName(this, "com.taltatia.mortar.ExpansionDownloaderActivity");
		// The original launch intent travels as an extra, so the downloader can pass it on when
		// the game starts again. finish then ends this activity.
		intent.putExtra("com.taltatia.originalIntent", getIntent());

		startActivity(intent);
		finish();
	}

	public static String GetExpansionFileVersion()
	{
		if(sActivity != null)
		{
			// Calls GetXApkFileVersion by name with the current activity and converts the result
			// with toString. When no activity exists yet the method returns an empty string.
			Object result = GeneralUtilities.CallClassMethodAndReturn(null, "com.taltatia.mortar.ExpansionDownloaderActivity", "GetXApkFileVersion", Context.class, sActivity);
			return result.toString();
		}

		return "";
	}

	/**
	 * A separate preferences file holds a single flag. A missing value reads as true, meaning the
	 * permission prompt has not yet been shown.
	 */
	private static final String PREFS_FILE_NAME = "preference_permission";
	private static final String PREFS_FIRST_TIME_KEY = "is_app_launched_first_time";
	
	/**
     * @return <code>true</code>, if application is launched
     * for the first time; <code>false</code>, otherwise.
     */
    private static boolean getApplicationLaunchedFirstTime(Activity activity)
    {
        // Mode 0 is MODE_PRIVATE, so only this app can read the file.
        final SharedPreferences sharedPreferences
                = activity.getSharedPreferences(PREFS_FILE_NAME, 0);
        return sharedPreferences.getBoolean(PREFS_FIRST_TIME_KEY, true);
    }
	
	/**
     * Use this method to set application's first launch entry in SharedPreferences.
     * @param activity Instance of {@link Activity}.
     */
    private static void setApplicationLaunchedFirstTime(Activity activity)
    {
        final SharedPreferences sharedPreferences
                = activity.getSharedPreferences(PREFS_FILE_NAME, 0);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(PREFS_FIRST_TIME_KEY, false);
        // commit writes to disk synchronously, so the flag is stored before the permission dialog
        // appears.
        editor.commit();
    }
	
	// Return true if device is api level 23 or higher
	private static boolean isRuntimePermissionRequired()
	{
		// VERSION_CODES.M is API 23, where dangerous permissions are granted at run time rather
		// than at install.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	// will return true if the write storage permission has been granted
	public static boolean CheckStoragePermission()
	{
		// Reads the current grant state through sActivity, so it needs onCreate to have run.
		int result = ContextCompat.checkSelfPermission(sActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

		return result == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Returns true when the game should explain the storage permission before requesting it, and
	 * never on SDKs below 23. Example: on a fresh install, the rationale check is false and the
	 * stored flag is still true, so the flag is cleared and the method returns true. A later call
	 * after a permanent denial finds both false and returns false.
	 */
	public static boolean CheckShowPopupStoragePermission()
	{
		boolean isClicked = false;

		if(isRuntimePermissionRequired())
		{
			if(ActivityCompat.shouldShowRequestPermissionRationale(sActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				isClicked = true;
			}
			// if application is opened for first time will return true.
			else if(getApplicationLaunchedFirstTime(sActivity))
			{
				setApplicationLaunchedFirstTime(sActivity);
				isClicked = true;
			}
		}

		return isClicked;
	}

	public static void RequestStoragePermission()
	{
		// Uses request code 14, so onRequestPermissionsResult reports the outcome to native code
		// through StoragePermissionResult.
		ActivityCompat.requestPermissions(sActivity, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE_SDKS);
	}

	/**
	 * Two request codes keep the two storage requests apart in onRequestPermissionsResult. Code 13
	 * belongs to the expansion-file check and closes the activity when refused; code 14 is
	 * requested for the game and its result is passed to native code.
	 */
	private static int WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 13;
	private static int WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE_SDKS = 14;
	/**
	 * Acts only when the activity metadata sets the expansion-files flag. If the files are
	 * missing, it starts the downloader, which sets isLaunchingDownloader. If they are present but
	 * storage is not writable, it requests the permission with code 13, and onCreate keeps setting
	 * up while the request is pending.
	 */
	private void EnsureGooglePlayExpansionsAreDownloaded()
	{
		Bundle mdBundle = getActivityMetaDataBundle();
		// If there is no meta data, assume this game doesn't use GP expansions.
		if(mdBundle != null)
		{
			// If meta data doesn't include the expansion flag, assume it is false!
			if(mdBundle.getBoolean("com.taltatia.usesGooglePlayExpansionFiles"))
			{
				final boolean fileIsThere = (Boolean)GeneralUtilities.CallClassMethodReturnBool(null, "com.taltatia.mortar.ExpansionDownloaderActivity", "expansionFilesDelivered", false, Context.class, this);
				if(!fileIsThere)
				{
					LaunchGooglePlayExpansionDownloader();
				}
				else
				{
					int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
					if(result  != PackageManager.PERMISSION_GRANTED)
					{
						Log.e("taltatia.Mortar",
						      "WRITE_EXTERNAL_STORAGE not granted!");
						ActivityCompat.requestPermissions(this,
						                                  new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						                                  WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
					}
				}
			}
		}
	}

	private static final int MENU_REQUEST_CODE = 69;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Preload the AsyncTask class
		try
		{
			// Loads AsyncTask on the main thread before anything else can touch it. Any failure is
			// ignored.
			Class.forName("android.os.AsyncTask");
		}
		catch (Throwable ignore)
		{
		}

		super.onCreate(savedInstanceState);
		
		// The native library is loaded before anything below can call into it.
		NativeGameLib.TryLoadGameLibrary();

		// Must run before the isLaunchingDownloader check below, because it is what may set that
		// flag.
		EnsureGooglePlayExpansionsAreDownloaded();
		
		if(!isLaunchingDownloader)
		{
			// sActivity is set only on the normal path, so static helpers that use it do not work
			// while the downloader is running.
			sActivity = this;

			// A missing keepScreenOn entry reads as false.
			if (getApplicationInfo().metaData != null)
				keepScreenOn = getApplicationInfo().metaData.getBoolean("keepScreenOn");

			GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.SamsungIAPManager", "setActivity", Activity.class, this);
			GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.Provider_TalraTor", "onCreate");

			// Screen-on is part of the filter, but ScreenReceiver acts only on screen-off and
			// user-present.
			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_USER_PRESENT);
			BroadcastReceiver mReceiver = new ScreenReceiver();
			registerReceiver(mReceiver, filter);

			// Hardware volume keys adjust the music stream even when no sound is playing;
			// ProcessKeyEvent lets those keys through for this.
			setVolumeControlStream (AudioManager.STREAM_MUSIC);

			// The fullscreen flag is skipped on SDK versions 11 to 13.
			Log.i("Version SDK", "" + Build.VERSION.SDK_INT);

			if ((Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) || (Build.VERSION.SDK_INT >= 14))
			{
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				                     WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

				Log.i("Setting", "fullscreen");
			}

			if (keepScreenOn)
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			// The container gets a fixed resource ID and the application context; the game view's
			// surface becomes its only child and the container becomes the content view.
			mViewContainer = new FrameLayout(getApplication());
			mViewContainer.setId(R.id.MortarViewContainer);

			mView = MortarGameView.Construct(getApplication(), this);
			mViewContainer.addView(mView.getSurfaceView());
			setContentView(mViewContainer);

			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// Runs after mView exists because RestoreImmersiveMode needs the surface view to apply
			// the flags. This call also starts the 3-second re-application loop.
			SetImmersiveMode();
		
			// Advertising.handler is created here, on the UI thread. SetScreenResolution and
			// waitForPendingEvents post to it, so they need onCreate to have reached this point.
			Advertising.activity = this;
			Advertising.handler = new Handler();

			// Each service class is handed the activity, and some are handed the handler or
			// container, by name through GeneralUtilities. The two classes that also get onCreate
			// receive setActivity first.
			GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.AndroidLocationService", "setActivity", Activity.class, this);
			GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.AndroidLocationService", "setHandler", Handler.class, Advertising.handler);
			GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.AndroidWebViewService", "setActivity", Activity.class, this);
			GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.AndroidWebViewService", "setFrameLayout", FrameLayout.class, mViewContainer);
			GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.FacebookAndroid", "setActivity", Activity.class, this);
			GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.TwitterAndroid", "setActivity", Activity.class, this);

			// Google initialisation
			GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.GoogleAndroidDelegate", "setActivity", Activity.class, this);
			GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.GooglePlayGamesManager", "setActivity", Activity.class, this);
			GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.GoogleSocialService", "setActivity", Activity.class, this);
			// The launch intent goes to the deep-link service here; onNewIntent does the same for
			// later intents.
			GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.GoogleDeepLinkService", "handleDeepLink", Intent.class, getIntent());
			GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.GooglePlayBillingService", "setActivity", Activity.class, this);
			GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.GooglePlayAppStoreUtils", "setActivity", Activity.class, this);
			GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.AmazonAppStoreUtils", "setActivity", Activity.class, this);
			GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.SkyNet_BricknetIAP", "setActivity", Activity.class, this);
			GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.GameCircleManager", "setActivity", Activity.class, this);
			GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.KakaoAndroid", "setActivity", Activity.class, this);


			GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.FacebookAndroid", "onCreate", Bundle.class, Activity.class, savedInstanceState, this);
			GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.GoogleAndroidDelegate", "onCreate", Bundle.class, Activity.class, savedInstanceState, this);
			
			GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.Provider_AppsFlyerBackend", "SetActivity", Activity.class, this);
			
			GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.FortumoBillingManager", "setActivity", Activity.class, this);
			GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.SamsungCarnivalManager", "setActivity", Activity.class, this);

			GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.SamsungCarnivalManager", "onCreate", Bundle.class, savedInstanceState);
			GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.OtherLevelsManager", "onCreate", Activity.class, this);
			GeneralUtilities.CallStaticClassMethod("com.taltatia.bluetoothle.BTLEController", "setActivity", Activity.class, this);
			GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.BackgroundWebRequest", "setActivity", Activity.class, this);
			GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.AndroidShareService", "setActivity", Activity.class, this);
			GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.KTPlayAdaptor", "setActivity", Activity.class, this);

			// Stores the launch intent's data URI so onResume can pass it to native code.
			HandleOpenURL(getIntent());

			// Do License Checks
			InitLicense();

			// Register callback for text input
			SoftKeyboard.setTextInputListener(new TextInputListenerTest());
			// The soft keyboard is bound to the game view; committed text reaches native code
			// through TextInputListenerTest.
			SoftKeyboard.Prepare(mView);

			mMotionInputHandler = CreateMotionHandler();

			// The controller managers are optional. A failure is logged and leaves the field null;
			// the AndroidGameControllerManager attempt also catches NoClassDefFoundError.
			try
			{
				mAndroidGameControllerManager = new AndroidGameControllerManager(this);
				Log.i("taltatia.Mortar", "Created AndroidGameControllerManager");
			}
			catch (Exception e)
			{
				Log.i("taltatia.Mortar", "Failed to create AndroidControllerManager");
			}
			catch (NoClassDefFoundError e)
			{
				Log.i("taltatia.Mortar", "Failed to find class for AndroidControllerManager");
			}
			try
			{
				mMogaController = new MogaController(this);
				Log.i("taltatia.Mortar", "Created MogaController");
			}
			catch (Exception e)
			{
				Log.i("taltatia.Mortar", "Failed to create MogaController");
			}
		}
	}

	// Creates the MotionHandler, or a NullMotionInputHandler if it can't be created
	@SuppressLint("NewApi")
	protected static MotionInputHandler CreateMotionHandler()
	{
		// Catches any Throwable, including linkage errors on SDKs lacking the APIs marked by
		// SuppressLint, and falls back to a NullMotionInputHandler. Callers therefore always get a
		// non-null handler.
		MotionInputHandler handler = null;
		try
		{
			handler = new MotionInputHandler();
		}
		catch (Throwable t)
		{
			Log.e("taltatia.Mortar", "Failed to create Motion hander, reason: " + t.getMessage());
			handler = (MotionInputHandler) new NullMotionInputHandler();
		}
		return handler;
	}

	public static void showLocalIpAddress()
	{
		// Logged at error level so it appears under the default log filters.
		Log.e("taltatia.Mortar", "Local IP: " + MortarGameActivity.getLocalIpAddress());
	}

	/**
	 * A cursor that lets a caller read the address one character at a time: call
	 * lengthLocalIpAddress first, then call getLocalIpAddressCharacter until it returns -1.
	 */
	private static String     private_ip       = null;
	private static int        private_ip_size  = 0;
	private static int        private_ip_index = 0;

	public static int lengthLocalIpAddress()
	{
		// Each call looks the address up again and resets the read position. Example: a
		// 9-character address makes this return 9, the next nine character calls return its
		// character codes, and the tenth returns -1.
		private_ip = MortarGameActivity.getLocalIpAddress();
		private_ip_size = 0;
		private_ip_index = 0;
		if(private_ip != null)
		{
			private_ip_size = private_ip.length();
		}
		return private_ip_size;
	}

	public static int getLocalIpAddressCharacter()
	{
		int c = -1;
		// Returns -1 when there is no address, when the address is used up, or when
		// lengthLocalIpAddress has not been called.
		if((private_ip != null) && (private_ip_size > 0) && (private_ip_index < private_ip_size))
		{
			c = (int)private_ip.charAt(private_ip_index++);
		}
		return c;
	}

	/**
	 * Returns the first address that is not loopback, in the order the interfaces and their
	 * addresses are listed. That can be an IPv6 address with colons. It returns null when there is
	 * none or when the interfaces cannot be listed.
	 */
	public static String getLocalIpAddress()
	{
		Log.e("taltatia.Mortar", "getLocalIpAddress");

		try
		{
			for(Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
			{
				NetworkInterface intf = en.nextElement();
				for(Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
				{
					InetAddress inetAddress = enumIpAddr.nextElement();
					if(!inetAddress.isLoopbackAddress())
					{
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		}
		catch(SocketException ex)
		{
			Log.e("taltatia.Mortar", ex.toString());
		}
		return null;
	}

	public void shutdownApp()
	{
		// finish runs on the UI thread whatever thread calls this; onDestroy then ends the
		// process.
		runOnUiThread(new Runnable() {
			public void run()
			{
				finish();
			}
		});
	}

	/**
	 * Read from application metadata in onCreate and used by RestoreImmersiveMode each time it
	 * re-applies the window flags.
	 */
	private boolean keepScreenOn = false;

	@Override
	protected void onPause()
	{
		// Sound is paused first, then the game view, before the framework's own pause.
		// Controllers, service classes and listeners in reverse order come next. Native code
		// pauses and saves last, because the process may be killed after onPause without further
		// callbacks.
		SoundStateManager.onPause();
		if (mView != null)
			mView.onPause();

		super.onPause();

		if(mMogaController != null)
		{
			mMogaController.onPause();
		}

		if(mAndroidGameControllerManager != null)
		{
			mAndroidGameControllerManager.onPause();
		}

		GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.FacebookAndroid", "onPause");
		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.Provider_AdColonyBackend", "onPause");
		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.GameCircleManager", "onPause");
		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.SamsungCarnivalManager", "onPause");
		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.OtherLevelsManager", "onPause");
		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.KTPlayAdaptor", "onPause");
		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.Provider_AdMobMediationBackend", "onPause");
		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.Provider_TalraTor", "onPause");

		ListIterator<MortarActivityEventListener> iter = s_activityListeners.listIterator(s_activityListeners.size());
		while( iter.hasPrevious() )
		{
			MortarActivityEventListener listener = iter.previous();
			listener.OnMortarActivityPause(this);
		}

		NativeGameLib.onPause();
		NativeGameLib.saveOnExit();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		// Only the social service gets to add to the saved state; this activity stores nothing of
		// its own.
		GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.FacebookAndroid", "onSaveInstanceState", Bundle.class, outState);
	}
	
	public static void NotifyHandleOpenURL(Uri uri)
	{
		// Holds the native library's sync object so the call does not interleave with other native
		// work that takes the same lock.
		synchronized(NativeGameLib.GetSyncObj())
		{
			try
			{
				NotifyHandleOpenURLNative(uri.toString());
			}
			catch(Error e)
			{
				// If the native code has not been registered, then the player will probably have pressed a link
				// while the app was running. Report a warning.
				Log.i("taltatia.mortar", "NotifyHandleOpenURLNative has not been registered natively");
			}
		}
	}
	
	private static native void NotifyHandleOpenURLNative(final String url);
	
	/**
	 * Overwrites s_uri on each launch or new intent; an intent without data sets it to null, which
	 * clears the pending URL.
	 */
	private void HandleOpenURL(Intent intent)
	{
		s_uri = intent.getData();
	}
	
	@Override
	protected void onResume()
	{
		// Mirrors onPause in reverse: the framework resumes first, then the view, the controllers,
		// the service classes, the URL, the listeners and the notifiers.
		super.onResume();

		if (mView != null)
		{
			mView.onResume();
		}

		if(mMogaController != null)
		{
			mMogaController.onResume();
		}

		if(mAndroidGameControllerManager != null)
		{
			mAndroidGameControllerManager.onResume();
		}

		GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.FacebookAndroid", "onResume");
		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.Provider_AdColonyBackend", "onResume", Activity.class, this);
		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.GameCircleManager", "onResume");
		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.SamsungCarnivalManager", "onResume");
		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.OtherLevelsManager", "onResume");
		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.MortarAmazonIAP", "onResume");
		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.KTPlayAdaptor", "onResume");
		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.Provider_AdMobMediationBackend", "onResume");
		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.Provider_TalraTor", "onResume");

		// s_uri is not cleared after sending, so the same URL reaches native code again on every
		// resume until a new intent replaces or clears it.
		if(s_uri != null)
		{
			NotifyHandleOpenURL(s_uri);
		}


		Iterator<MortarActivityEventListener> activityEventIter = s_activityListeners.iterator();
		while( activityEventIter.hasNext() )
		{
			MortarActivityEventListener listener = activityEventIter.next();
			listener.OnMortarActivityResume(this);
		}

		Iterator<ActivityNotifier> iter;

		iter = s_activityNotifiers.iterator();
		while(iter.hasNext())
		{
			ActivityNotifier an = iter.next();
			an.setActivity(this);
		}
	}


	@Override
	protected void onStart()
	{
		super.onStart();

		// Analytics, the Google delegate and Provider_TalraTor start before the listeners, which
		// are told in registration order.
		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.Provider_FlurryBackend", "onStart");

		GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.GoogleAndroidDelegate", "onStart");

		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.Provider_TalraTor", "onStart");

		Iterator<MortarActivityEventListener> iter = s_activityListeners.iterator();
		while( iter.hasNext() )
		{
			MortarActivityEventListener listener = iter.next();
			listener.OnMortarActivityStart(this);
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.GooglePlayBillingService", "onStop");
		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.Provider_FlurryBackend", "onStop");
		GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.GoogleAndroidDelegate", "onStop");
		GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.FacebookAndroid", "onStop");

		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.Provider_TalraTor", "onStop");

		// Listeners hear about the stop in reverse registration order, matching onPause and
		// onDestroy.
		ListIterator<MortarActivityEventListener> iter = s_activityListeners.listIterator(s_activityListeners.size());
		while( iter.hasPrevious() )
		{
			MortarActivityEventListener listener = iter.previous();
			listener.OnMortarActivityStop(this);
		}
	}

	/**
	 * Holds the last "p" extra seen by onNewIntent; it stays an empty string until such an intent
	 * arrives.
	 */
	public static String pHash = "";

	@Override
	protected void onNewIntent(Intent intent)
	{
		// This method does not call setIntent, so getIntent keeps returning the first launch
		// intent; restartApp and the downloader hand-off use that intent.
		HandleOpenURL(intent);

		GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.GoogleDeepLinkService", "handleDeepLink", Intent.class, intent);

		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.MortarAmazonHeroWidget", "HandleIntent", Intent.class, intent);
		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.OtherLevelsManager", "HandleIntent", Intent.class, intent);

		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.Provider_TalraTor", "onNewIntent", Intent.class, intent);

		Bundle bundle = intent.getExtras();
		Log.i("com.taltatia.mortar", "Checking intent for launch from Notification or URL, onNewIntent");
		Bundle extras = intent.getExtras();
		boolean isFromNotification = false;

		if (extras != null)
		{
			// getString yields null when the key is missing or does not hold a String, and both
			// cases count as not coming from a notification.
			Object fromNotification = extras.getString("com.taltatia.mortar.fromNotification");

			if (fromNotification != null)
			{
				Log.i("com.taltatia.mortar", "has fromNotification: " + fromNotification);
				// Keep track of received pushes
				NativeGameLib.PushReceived(bundle, false);

				// And flag so we don't try to process the url later
				isFromNotification = true;
			}
			else
			{
				Log.i("com.taltatia.mortar", "fromNotification is null");
			}
		}
		
		// A "p" extra replaces pHash; when it is absent, the earlier value is kept.
		if ((extras != null) && (extras.get(("p")) != null))
		{
			pHash = (String) extras.get("p");
		}

		// A notification launch skips the URL step even when the intent carries data, so native
		// code gets either the push or the URL, never both.
		if(!isFromNotification)
		{
			final Uri launchUri = intent.getData();

			if (launchUri == null)
			{
				Log.i("com.taltatia.mortar", "launchuri is null");
			}
			else
			{
				Log.i("com.taltatia.mortar", "launchURI is: " + launchUri.toString());
				NativeGameLib.LaunchedFromUrl(launchUri.toString());
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean focused)
	{
		super.onWindowFocusChanged(focused);

		// On gaining focus, native code, touch and motion input are told first. Immersive mode is
		// then applied again because the system can clear the flags while focus is elsewhere;
		// isPosted stops a second delayed runnable from being queued.
		if (focused)
		{
			NativeGameLib.onFocusRetrieved();
			mView.getTouchInputHandler().onFocusRetrieved();
			mMotionInputHandler.onFocusRetrieved();
			SetImmersiveMode();
		}
		else
		{
			NativeGameLib.onFocusLost();
			mView.getTouchInputHandler().onFocusLost();
			mMotionInputHandler.onFocusLost();
		}
	}

	@Override
	protected void onDestroy()
	{
		Log.i("com.taltatia.mortar", "onDestroy called");
		super.onDestroy();

		// When the downloader is taking over, nothing is torn down and the process stays alive for
		// it.
		if (!isLaunchingDownloader)
		{
			// De-initialise the license checker
			CleanupLicense();

			GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.FacebookAndroid", "onDestroy");
			GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.SamsungIAPManager", "onDestroy");
			GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.Provider_TalraTor", "onDestroy");
			
			ListIterator<MortarActivityEventListener> iter = s_activityListeners.listIterator(s_activityListeners.size());
			while( iter.hasPrevious() )
			{
				MortarActivityEventListener listener = iter.previous();
				listener.OnMortarActivityDestory(this);
			}

			// Killing the process ends the activity and all static state (sActivity, listener
			// lists, s_uri), so every launch starts fresh.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * Returns 0 when either argument is null or no resource of that name and type exists in this
	 * package.
	 */
	final int getLocalResourceIdentifier(String resourceName, String resourceType)
	{
		if (resourceName == null || resourceType == null)
			return 0;
		return getResources().getIdentifier(resourceName, resourceType, getPackageName());
	}

	/**
	 * Both strings are resource names. Example: if messageString names an existing string
	 * resource, both IDs go to the ID overload. If not, a title that resolves is replaced by its
	 * localized text, an unknown title name is shown as it stands, and the message becomes the
	 * fixed prefix followed by messageString.
	 */
	public final void failMarketCheck(String titleString, String messageString)
	{
		Log.e("taltatia.Mortar", "Market check failed, message: " + messageString);

		// Convert titleString and messageString into resource IDs.
		int titleID = getLocalResourceIdentifier(titleString, "string");
		int messageID = getLocalResourceIdentifier(messageString, "string");

		// If we were given a message, we can raise the message box now and return.
		if (messageID != 0)
		{
			failMarketCheck(titleID, messageID);
			return;
		}

		// Otherwise fall back to the raw strings, using the localized title if there is one.

		if (titleString != null && titleID != 0)
			titleString = getResources().getString(titleID);

		failMarketCheck_RawStrings(titleString, "Unknown license validation error message: " + messageString);
	}

	/**
	 * Public method to pop up a message box telling the user that they are not
	 * licensed to use the game. This method is to be used from within the
	 * customizable InitLicense() or DoLicenseCheck() methods as an action for
	 * failing to validate correctly.
	 * 
	 * @param titleResID
	 *            String resource ID of the title for the message box.
	 * @param messageResID
	 *            String resource ID of the text for the message box.
	 */
	private AlertDialog.Builder failMarketCheckDialogBuilder = null;
	/**
	 * The builder is kept in a field until showDialog(2) reaches onCreateDialog, which builds it
	 * and clears the field. showDialog calls onCreateDialog only the first time an id is shown on
	 * an activity, and reuses that dialog afterwards.
	 */
	public final void failMarketCheck(final int titleResID, final int messageResID)
	{
		Log.e("taltatia.Mortar", "Market check failed, titleID: " + titleResID + ", messageID: " + messageResID);

		// The dialog cannot be cancelled, and its only button closes the game.
		failMarketCheckDialogBuilder = new AlertDialog.Builder(MortarGameActivity.this)
				.setCancelable(false).setMessage(messageResID).setOnKeyListener(new AlertDialogKeyListener())
				.setPositiveButton(R.string.quit_button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which)
					{
						shutdownApp();
					}
				});

		// A zero title ID, meaning the title name did not resolve, leaves the dialog without a
		// title.
		if (titleResID != 0)
			failMarketCheckDialogBuilder.setTitle(titleResID);

		showDialog(2);
	}

	private AlertDialog.Builder UpdateDialogBuilder = null;
	/**
	 * Marketplace must be a URI string that some installed app can open. The update button opens
	 * it in a view intent; the play button just closes the cancelable dialog and lets the game go
	 * on.
	 */
	public final void UpdateDialog(final String Marketplace)
	{
		UpdateDialogBuilder = new AlertDialog.Builder(MortarGameActivity.this)
				.setTitle(R.string.new_version_title)
				.setMessage(R.string.new_version_body)
				.setOnKeyListener(new AlertDialogKeyListener())
				.setCancelable(true)
				.setPositiveButton(R.string.update_button, new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which)
					{
						Intent marketIntent = new Intent (Intent.ACTION_VIEW, Uri.parse(Marketplace));
						startActivity(marketIntent);
					}
				})
				.setNegativeButton(R.string.play_button, new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) { }
				});

		showDialog(3);
	}

	/**
	 * Public method to pop up a message box telling the user that they are not
	 * licensed to use the game. This method is to be used from within the
	 * customizable InitLicense() or DoLicenseCheck() methods as an action for
	 * failing to validate correctly.
	 * 
	 * @param titleString
	 *            String of the title for the message box.
	 * @param messageString
	 *            String of the text for the message box.
	 */
	public final void failMarketCheck_RawStrings(final String titleString, final String messageString)
	{
		// Same dialog as the ID overload but with literal text. A null title leaves the dialog
		// untitled.
		failMarketCheckDialogBuilder = new AlertDialog.Builder(MortarGameActivity.this)
				.setCancelable(false).setMessage(messageString).setOnKeyListener(new AlertDialogKeyListener())
				.setPositiveButton(R.string.quit_button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which)
					{
						shutdownApp();
					}
				});

		if (titleString != null)
			failMarketCheckDialogBuilder.setTitle(titleString);

		showDialog(2);
	}


	/** Builds the dialogs for use with the Google Play dialog box */
	protected final Dialog onCreateDialog(int id)
	{
		// Ids 0 to 3 are built here; any other id is looked up in MortarDialog.sDialogs. Id 2 is
		// the market-check failure and id 3 is the update prompt.
		Dialog udlg = null;
		switch (id)
		{
			case 0:
				// Dialog 0 cannot be cancelled. The buy button opens this package's market page
				// and then closes the game; quit just closes it.
				udlg = new AlertDialog.Builder(MortarGameActivity.this)
						.setTitle(R.string.unlicensed_dialog_title).setMessage(R.string.unlicensed_dialog_body)
						.setCancelable(false).setOnKeyListener(new AlertDialogKeyListener())
						.setPositiveButton(R.string.buy_button, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which)
							{
                                // The market address is built from this app's package name, so it
                                // always points at the running app's own listing.
                                String http = "http://market.android.com/details?id=" + getPackageName();
								Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(http));
								startActivity(marketIntent);
								shutdownApp();
							}
						}).setNegativeButton(R.string.quit_button, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which)
							{
								shutdownApp();
							}
						}).create();
				break;

			/* Popup for backbutton press */
			case 1:
				// Dialog 1 asks whether to quit. Every outcome is reported to native code: quit
				// sends true, while play and cancelling with back send false.
				udlg = new AlertDialog.Builder(MortarGameActivity.this).setTitle(R.string.quit_game_title)
						.setMessage(R.string.quit_game_body).setOnKeyListener(new AlertDialogKeyListener())
						.setCancelable(true).setOnCancelListener(new Dialog.OnCancelListener() {
							public void onCancel(DialogInterface dialog)
							{
								NativeGameLib.confirmQuitRequest(false);
							}
						}).setPositiveButton(R.string.quit_button, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which)
							{
								NativeGameLib.confirmQuitRequest(true);
							}
						}).setNegativeButton(R.string.play_button, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which)
							{
								NativeGameLib.confirmQuitRequest(false);
							}
						}).create();
				break;
			case 2:
				// The builder set by failMarketCheck or failMarketCheck_RawStrings is consumed and
				// the field is cleared.
				udlg = failMarketCheckDialogBuilder.create();
				failMarketCheckDialogBuilder = null;
				// By this point, failMarketCheck or failMarketCheck_RawStrings must have set the builder.
				break;
			case 3:
				// Consumes the builder set by UpdateDialog.
				udlg = UpdateDialogBuilder.create();
				UpdateDialogBuilder = null;
				break;
			default:
			{
				Log.i("taltatia.Mortar", "onCreate MortarDialog");
				udlg = MortarDialog.sDialogs.get(id);
			}
			break;
		}
		return udlg;
	}

	// Lets the home, back and navigation keys through to the dialogs;
	// all other keys are consumed.
	private static class AlertDialogKeyListener implements DialogInterface.OnKeyListener
	{
		/**
		 * Returning true marks a key as handled, so keys outside the list, such as volume or menu,
		 * do nothing while one of these dialogs is showing.
		 */
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
		{
			switch (keyCode)
			{
				case KeyEvent.KEYCODE_HOME:
				case KeyEvent.KEYCODE_BACK:
				case KeyEvent.KEYCODE_DPAD_LEFT:
				case KeyEvent.KEYCODE_DPAD_RIGHT:
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_BUTTON_A:
				case KeyEvent.KEYCODE_BUTTON_B:
				case KeyEvent.KEYCODE_BUTTON_X:
				case KeyEvent.KEYCODE_BUTTON_Y:
				case KeyEvent.KEYCODE_BUTTON_START:
				case KeyEvent.KEYCODE_BUTTON_SELECT:
				{
					return false;
				}
				default:
				{
					return true;
				}
			}
		}
	}

	private class TextInputListenerTest implements TextInputListener
	{
		/**
		 * Null text is dropped. Otherwise the text, cursor and anchor positions and the
		 * composition range go unchanged to native code.
		 */
		public void onCommitText(String text, int cursorPos, int anchorPos, int compositionBegin, int compositionEnd)
		{
			if (text != null)
			{
				NativeGameLib.keyboardUpdateText(text, cursorPos, anchorPos, compositionBegin, compositionEnd);
			}
		}

	}

	public class ScreenReceiver extends BroadcastReceiver
	{
		public void onReceive(Context context, Intent intent)
		{
			// Screen-off and user-present (device unlocked) go to SoundStateManager; other
			// actions, including screen-on, are ignored.
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
			{
				SoundStateManager.onRecieveScreenOff();
			}
			else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT))
			{
				SoundStateManager.onRecieveUserPresent();
			}
		}
	}

	/**
	 * An empty hook that onCreate calls after the services are set up; CleanupLicense is the
	 * matching hook called from onDestroy.
	 */
	void InitLicense()
	{
	}

	/**
	 * Empty, and not called anywhere in this class.
	 */
	public void doLicenseCheck()
	{
	}

	void CleanupLicense()
	{
	}

	public boolean showWebHtml(String url)
	{
		// Uri.parse does not validate the text, so a malformed url only fails when no app can
		// handle it. In that case the method returns false instead of throwing.
		Uri uriUrl = Uri.parse(url);
		Intent browser = new Intent(Intent.ACTION_VIEW, uriUrl);
		boolean didStart = false;
		try
		{
			startActivity(browser);
			didStart = true;
		}
		catch (ActivityNotFoundException e)
		{
		}

		return didStart;
	}

	// The game has no options menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		if(requestCode == WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE)
		{
			// An empty grantResults array, which happens when the request is interrupted, is
			// treated as a denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				Log.d("taltatia.Mortar",
				      "Granted write external access for OBB!");
			}
			else
			{
				Log.e("taltatia.Mortar",
				      "Denied write external for OBB!");
				// The expansion-file check cannot go on without storage access, so refusing it
				// closes the activity.
				finish();
			}
		}
		else if(requestCode == WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE_SDKS)
		{
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				// For the request made on the game's behalf, native code receives the result
				// whichever way it went.
				NativeGameLib.StoragePermissionResult(true);
			}
			else
			{
                NativeGameLib.StoragePermissionResult(false);
			}
		}
	}
}

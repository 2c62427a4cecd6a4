/*
 * Shows a full-screen splash image on a black background, then after SPLASH_TIME milliseconds
 * hands off to the next activity and finishes itself. onCreate reads settings, builds the layout,
 * resolves the next Intent through getNextActivityIntent and posts a delayed Runnable that calls
 * launchNextIntent. The target is the first class that loads among a channel splash, a splash-ad
 * activity and the game activity named in Settings. The nextActivityStarted flag is kept in saved
 * instance state so a recreated instance does not launch twice, and onDestroy drops the pending
 * Runnable so a destroyed splash never launches.
 */
package com.talrator.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MySplashScreen extends Activity
{
	/**
	 * Delay in milliseconds between onCreate and the launch attempt.
	 */
	private static final int SPLASH_TIME = 2000;
	private final Handler mHandler = new Handler();
    /**
     * Set only after startActivity succeeds; restored in onCreate and read by the delayed Runnable
     * when it fires.
     */
    private boolean nextActivityStarted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// On API 21 and above, an instance that is not the root of its task finishes at once, so a
		// second launch into an existing task shows no extra splash and starts nothing.
		if (Build.VERSION.SDK_INT >= 21 && !isTaskRoot())
		{
            Log.d("MySDK_Common", "MySplashScreen started as a non task root. Going to finish this activity.");
			finish();
			return;
		}
		
		// The settings are asked for at the start, so that the game screen's init finds them read.
		new StartUp().getSettings(this);

		if (savedInstanceState != null) {
            nextActivityStarted = savedInstanceState.getBoolean("nextActivityStarted");
        }

        Log.d("MYSDK", "============================================");
        Log.d("MYSDK", "<MySplashScreen:onCreate>");

		ViewGroup mySplashLayoutView = buildMySplashLayout();
		setContentView(mySplashLayoutView);

		final Intent nextIntent;
		try
		{
			// A ClassNotFoundException here means even the game activity class is missing; the
			// activity finishes without posting anything.
			nextIntent = getNextActivityIntent();
		}
		catch (ClassNotFoundException e)
		{
            Log.e("MySDK_Common", "Failed to find game activity " + Settings.Instance.getGameActivityName() + ", unable to continue.");
			e.printStackTrace();
			finish();
			return;
		}

		// The flag is checked at run time, which covers an instance recreated after the launch had
		// already happened.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
                if (! nextActivityStarted) {
                    launchNextIntent(nextIntent);
                }
			}
		}, SPLASH_TIME);

        Log.d("MYSDK", "MySplash: exit Create()");
        Log.d("MYSDK", "============================================");

	}
	
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
	    super.onSaveInstanceState(savedInstanceState);
	    
	    savedInstanceState.putBoolean("nextActivityStarted", nextActivityStarted);
	}

	@Override
	protected void onDestroy() {
		// Passing null removes every pending callback and message on this handler, so the delayed
		// launch cannot run after destroy.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	/**
	 * Each lookup runs only if the one before threw ClassNotFoundException; the last one, for the
	 * game activity name from Settings, is not caught here and propagates to onCreate.
	 */
	private Intent getNextActivityIntent() throws ClassNotFoundException
	{
		Intent intent = new Intent();
		
		try
		{
			@SuppressWarnings("rawtypes")
            Class channelSplashActivity = Class.forName("com.talrator.billing.ChannelSplash");
	        Log.d("MySDK_Common", "Channel has a splash screen, setting next activity to Channel Splash Activity");
			intent.setClass(this, channelSplashActivity);
		}
		catch (ClassNotFoundException e)
		{
			Log.w("MySDK_Common","No Channel Splash found.");

            try
            {
                @SuppressWarnings("rawtypes")
                Class channelSplashActivity = Class.forName("com.talrator.advertising.SplashAdActivity");
                Log.d("MySDK_Common", "There is a splash ad activity, setting next activity to Splash Ad Activity");
                intent.setClass(this, channelSplashActivity);
            }
            catch (ClassNotFoundException ex) {
                Log.w("MySDK_Common", "No Splash Ad Activity found.");
                Log.d("MySDK_Common", "Setting next activity to the activity set in AndroidManifest.xml meta-data 'com_talrator_game_activity': " + Settings.Instance.getGameActivityName());

                @SuppressWarnings("rawtypes")
                Class gameActivity = Class.forName(Settings.Instance.getGameActivityName());
                intent.setClass(this, gameActivity);
            }
		}

		return intent;
	}

	private void launchNextIntent(Intent nextIntent)
	{
		try
		{
			startActivity(nextIntent);
			// Marked started only after startActivity returns; on ActivityNotFoundException the
			// flag stays false and the splash simply finishes.
			nextActivityStarted = true;
			finish();
            // Zero for both animations, called right after finish, so the hand-off shows no
            // transition.
            overridePendingTransition(0, 0);
		}
		catch (ActivityNotFoundException e)
		{
            Log.e("MySDK_Common", "Failed to find next activity! Unable to continue.");
			e.printStackTrace();
			finish();
		}
	}
	
	@SuppressWarnings("deprecation")
	private ViewGroup buildMySplashLayout()
	{
        ImageView myImage = new ImageView(this);
		String imageName = Settings.Instance.isGameLandscape() ? "landscape" : "portrait";
		// Looks up "my_splash_landscape" or "my_splash_portrait" among drawables by name;
		// getIdentifier gives 0 when no such drawable exists.
		int imageResource = getResources().getIdentifier("my_splash_" + imageName, "drawable", getPackageName());
		myImage.setImageResource(imageResource);
		RelativeLayout.LayoutParams myImageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        myImageParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        myImage.setLayoutParams(myImageParams);
		
        TextView myText = new TextView(this);
        myText.setText("!!! USING TEST SERVER !!!");
        myText.setTextColor(Color.RED);
        myText.setTextSize(22);
        
		RelativeLayout myLayout = new RelativeLayout(this);
		myLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		myLayout.setBackgroundColor(Color.BLACK);

		myLayout.addView(myImage);
        // The red label is added only in a test environment, and bringToFront keeps it drawn above
        // the image.
        if (Settings.Instance.isTestEnvironment()) {
        	myLayout.addView(myText);
        	myText.bringToFront();
        }
		
        Log.d("MySDK_Common", "TalraTor SplashScreen. Game is landscape?" + Settings.Instance.isGameLandscape());
        Log.d("MySDK_Common", "TalraTor SplashScreen. Splash image resource identifier is " + imageResource);
        // These run before the views are laid out, so the sizes logged here are 0.
        Log.d("MySDK_Common","myImage.getWidth(): " + myImage.getWidth());
        Log.d("MySDK_Common","myImage.getHeight(): " + myImage.getHeight());
        Log.d("MySDK_Common","myLayout.getWidth(): " + myLayout.getWidth());
        Log.d("MySDK_Common","myLayout.getHeight(): " + myLayout.getHeight());
        
		return myLayout;
	}
}

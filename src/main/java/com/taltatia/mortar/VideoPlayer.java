/*
 * Plays a video resource named by the launching intent and finishes with a result code for the
 * caller. Playback ending or a touch returns RESULT_OK, and pausing or stopping finishes with
 * whatever mReturnValue holds. The skippable extra decides whether Back works and whether a touch
 * opens a store page.
 */
package com.taltatia.mortar;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

public class VideoPlayer extends Activity implements MediaPlayer.OnCompletionListener, View.OnTouchListener
{		
	private VideoView mVV;
	private boolean mSkippable = false;
	private int mReturnValue = 0; 
	
	@Override
	/** Called when the activity is first created. */    
	public void onCreate(Bundle savedInstanceState) 
	{  
		super.onCreate(savedInstanceState); 

		setContentView(R.layout.videoplayer); 
				
		int fileRes = 0;
		// Extras passed in with the launching intent.
		Bundle extras = getIntent().getExtras();
		if(extras != null)
		{
			// A missing key yields 0, which playFileRes treats as nothing to play, so the activity
			// finishes at once.
			fileRes = extras.getInt("fileRes");			  
			mSkippable = extras.getBoolean("skippable");
		}
		else
		{
			Log.i("Engine.GameStudio", "VideoPlayer: bundle is null");
		}
		
		// result stays 0 unless playback completes or the video is touched.
		mReturnValue = 0;
		
		mVV = (VideoView) this.findViewById(R.id.myvideoview);

		mVV.setOnCompletionListener(this);
		
		mVV.setOnTouchListener(this);
		if(playFileRes(fileRes))
		{
			mVV.start();
		}
	}  
	
	@Override
	protected void onStop()
	{
		Log.i("Engine.GameStudio", "VideoPlayer: onStop");
		super.onStop();
		// The activity finishes whenever it leaves the foreground, so playback never resumes.
		stopPlaying();
	}
	

	@Override
	protected void onPause() 
	{
		Log.i("Engine.GameStudio", "VideoPlayer: onPause");
		super.onPause();		

		stopPlaying();
	}
		
	private boolean playFileRes (int fileRes)  
	{  
		Log.i("Engine.GameStudio", "VideoPlayer: playFileRes " + fileRes);
		if (fileRes == 0) 
		{  
			stopPlaying();  
			return false;  
		}  
		else
		{
			// Builds an android.resource URI from the package name and the numeric resource id.
			mVV.setVideoURI(Uri.parse("android.resource://"+getPackageName()+"/"+ fileRes));  
			return true;
		}
	}
	
	public void stopPlaying ()  
	{  
		Log.i("Engine.GameStudio", "VideoPlayer: stopPlaying");

		mVV.stopPlayback();	
		
		// Unless set to RESULT_OK earlier, this is 0, the value of RESULT_CANCELED.
		setResult(mReturnValue);
		finish();
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) 
	{
		Log.i("Engine.GameStudio", "VideoPlayer: onCompletition");
		// Recorded in the field so that the stopPlaying run by the following onPause sets OK again
		// rather than 0.
		mReturnValue = RESULT_OK;
		setResult(RESULT_OK);
		finish(); 
	}
		
	@Override
	public void onBackPressed()
	{
		// When the video cannot be skipped, Back is swallowed.
		if(mSkippable)
		{
			super.onBackPressed();
		}
	}

		
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(!mSkippable) {
			// The market scheme is tried first, then a web address if no app handles it; if
			// neither opens, the failure is ignored.
			Uri uriMarketLink = Uri.parse("market://developer?id=Example+Studios&hl=en"); 
		    Intent market = new Intent(Intent.ACTION_VIEW, uriMarketLink); 
		    
		    try {
		        startActivity(market); 
		    } catch (ActivityNotFoundException e) {
		        Uri uriUrl = Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studios&hl=en"); 
		        Intent browser = new Intent(Intent.ACTION_VIEW, uriUrl);
		        try {
					startActivity(browser);
		        } catch (ActivityNotFoundException ee) {
		        	// ignore
				}
		    }
		}
	    // Playback ends with OK whether or not a store page was opened.
	    mReturnValue = RESULT_OK;
	    setResult(RESULT_OK);
	    finish(); 
	    return true; // touch event is consumed
	}
}

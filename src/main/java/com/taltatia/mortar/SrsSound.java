package com.taltatia.mortar;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

/**
 * Applies the TruMedia preset on the audio device and restores the device's earlier values on
 * DeinitSRS.
 */
public class SrsSound {
	
	//
	// The TruMedia preset.
	//
	private static final int SRS_PRESET = 1;
	
	//
	// Keep track if it is enabled or not.
	private static boolean mIsEnabled = false;
	//
	// Keep the current TruMedia parameters so they can later be restored.
	//
	private int mSRSTruMediaPreset = 0;
	private int mSRSTruMediaSkip = 1;
	private int mSRSTruMediaEnabled = 1;

	//
	// Initialise the SRS subsystem.
	//
	public void InitSRS() {
		
		Log.e("gamestudio.Engine", "InitSRS()");
		
		//
		// Not enabled until EnableSRS is called.
		//
		mIsEnabled = false;

		//
		// Get the audio manager.
		//		
		Application context = MortarApplication.getContext();
		AudioManager AudioMan = (AudioManager)context.getSystemService( Context.AUDIO_SERVICE );
		
		 //
		 // Get the keys and split them.
		 //
		 String [] inKeys = AudioMan.getParameters("srs_cfg:trumedia_enable;srs_cfg:trumedia_preset;srs_cfg:trumedia_skip").split(";");
		 for (int i=0; i<inKeys.length; i++) {
			// Get the parameters.
			String [] inParam =  inKeys[i].split("=");
			if (inParam.length >= 2) {
				// Get the TruMedia enabled state.
				if (inParam[0].equals("srs_cfg:trumedia_enable")) {
					// Any value that does not start with "0" counts as enabled.
					mSRSTruMediaEnabled = (inParam[1].startsWith("0")?0:1);
				}					
				// Get the TruMedia preset.
				if (inParam[0].equals("srs_cfg:trumedia_preset")) {
					// Throws NumberFormatException if the device returns a value that is not a
					// number.
					mSRSTruMediaPreset = Integer.parseInt(inParam[1]);
				}					
				// Get the TruMedia skip state.
				if (inParam[0].equals("srs_cfg:trumedia_skip")) {
					mSRSTruMediaSkip = (inParam[1].startsWith("0")?0:1);
				}
			}			
		}
		
		 //
		 // Force skip and preset.
		 //
		 AudioMan.setParameters("srs_cfg:trumedia_skip=1");
		 AudioMan.setParameters("srs_cfg:trumedia_preset=1");			
	}
	
	//
	// Remove the SRS effect parameters.
	//
	public void DeinitSRS() {
		
		Log.e("gamestudio.Engine", "DeinitSRS()");
		
		//
		// Disable.
		//
		DisableSRS();
		
		//
		// Get the audio manager.
		//
		Application context = MortarApplication.getContext();
		AudioManager AudioMan = (AudioManager)context.getSystemService( Context.AUDIO_SERVICE );
				
		 //
		 // Restore.
		 //
		 AudioMan.setParameters("srs_cfg:trumedia_enable=" + mSRSTruMediaEnabled);			
		 AudioMan.setParameters("srs_cfg:trumedia_skip=" + mSRSTruMediaSkip);
		 AudioMan.setParameters("srs_cfg:trumedia_preset=" + mSRSTruMediaPreset);
		
		 mIsEnabled = false;
		
	}
	
	//
	// Enable the TruMedia effect.
	//
	public void EnableSRS() {
		
		Log.e("gamestudio.Engine", "EnableSRS()");
		
		//
		// Get the audio manager.
		//
		Application context = MortarApplication.getContext();
		AudioManager AudioMan = (AudioManager)context.getSystemService( Context.AUDIO_SERVICE );
				
		 //
		 // Enable.
		 //
		 AudioMan.setParameters("srs_cfg:trumedia_enable=" + 1);			

		 mIsEnabled = true;		
	}
	
	//
	// Disable the TruMedia effect
	//
	public void DisableSRS() {
		
		Log.e("gamestudio.Engine", "DisableSRS()");
			
		//
		 // Get the audio manager.
		//
		Application context = MortarApplication.getContext();
		AudioManager AudioMan = (AudioManager)context.getSystemService( Context.AUDIO_SERVICE );
				
		 //
		 // Disable.
		 //
		 AudioMan.setParameters("srs_cfg:trumedia_enable=" + 0);			
		 
		 mIsEnabled = false;		
	}
	
	//
	// Gets SRS TruMedia enabled state.
	//
	public boolean IsEnabled() {
		return mIsEnabled;
	}
}

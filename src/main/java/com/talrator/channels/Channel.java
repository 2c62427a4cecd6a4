/*
 * Emulates a platform login channel for testing: it keeps the activity, may schedule a simulated
 * delayed login or failure based on shared-preference flags, and reports the user as a hand-built
 * JSON string through FireEvent. The static userID, authPartner and userUniqueIdentifier hold the
 * current simulated account. Every path that changes them then calls getCurrentUserInfo, so each
 * event carries the new values. Logout and account switching both use the stored activity, which
 * only initializeChannel or doLogout(Activity) set. With multi-user support off, the channel
 * reports a fixed guest record and logout only shows a toast.
 */
package com.talrator.channels;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talrator.common.Log;
import com.talrator.common.Settings;

public class Channel extends AbstractChannel
{
	/**
	 * Static, so the simulated account is shared by every Channel instance. Each login path sets
	 * all three together, with userUniqueIdentifier built as authPartner + "-" + userID, for
	 * example "auth3-12345".
	 */
	public static String userID,authPartner,userUniqueIdentifier;	
	private boolean isInitialized = false;
	/**
	 * Neither this flag nor exitOnDeinit is changed anywhere in the class, so both getters return
	 * false.
	 */
	private boolean hasExitDialog = false;
	private boolean exitOnDeinit = false;
	
	private Activity mAct;
	/**
	 * Created with the object, so posted runnables run on the looper of the thread that built this
	 * channel.
	 */
	private Handler mHandler = new Handler();
	
	@Override
	public void applicationHeater(Application app) {	
	}

	@Override
	/**
	 * Initialization code
	 * @param activity activity source
	 */
	public void initializeChannel(Activity activity) {
		  Log.e("MySDK Channel", "Hello from Default Channel");
		  isInitialized = true;
		  mAct = activity;
		  // Mode 0 is private mode. DelayedLogin wins over DelayedFail; when both are false,
		  // nothing is scheduled and the inherited login flags are left as they were.
		  SharedPreferences mpref = mAct.getSharedPreferences("MySDK", 0);
		  boolean DelayedLogin = mpref.getBoolean("DelayedLogin", false);
		  boolean DelayedFail = mpref.getBoolean("DelayedFail", false);
		  if (DelayedLogin){
			  // Cleared before posting so that, for the 5000 ms wait, the inherited flags show a
			  // login still in progress.
			  isLoginCompleted = false;
			  isLoginResultOk = false;
			  mHandler.postDelayed (new Runnable(){
				public void run(){
					  isLoginCompleted = true;
					  isLoginResultOk = true;
					  userID = "12345";
					  authPartner = "auth3";
					  userUniqueIdentifier = authPartner + "-" + userID;
					  FireEvent(11, getCurrentUserInfo());
				}
			  }, 5000);
		  } else 
		  if (DelayedFail){
			  isLoginCompleted = false;
			  isLoginResultOk = false;
			  mHandler.postDelayed (new Runnable(){
				public void run(){
					  // The failure path marks login complete but leaves isLoginResultOk false,
					  // and it empties the identity before firing event 12.
					  isLoginCompleted = true;
					  userID = "";
					  authPartner = "";
					  userUniqueIdentifier = "";
					  FireEvent(12, getCurrentUserInfo());
				}
			  }, 5000);
		  }
	}
	

	@Override
	/**
	 * de-initialization code
	 */	
	public void deinitializeChannel() {
		  // Only the flag is cleared; the stored activity, the static identity and any runnable
		  // already posted to mHandler are kept.
		  isInitialized = false;
	}
	
	@Override
	/**
	 * Activity lifecylce methods call
	 */
	public void onActivityLifeCycle(int lc) {
	}
	
	@Override
	/**
	 * @return true if channel is initialize as expected
	 */
	public boolean isInitialized(){
		return isInitialized;
	}

	@Override
	/**
	 * @return true if channel requires custom exit dialog
	 */
	public boolean hasExitDialog(){
		return hasExitDialog;
	}
	
	@Override
	/**
	 * @return true if channel requires to call exit() on deinitialize call
	 */
	public boolean exitOnDeinit(){
		return exitOnDeinit;
	}
	
	@Override
	/**
	 * @param GameEventID ID of the game event; 1 = onPause
	 */
	public void onGameEvent(int GameEventID){
		Log.i("MySDK Channel", "Channel Game Event called with GameEventID " + GameEventID);
		// Only ID 1 gets its own log line and any other ID is logged as unsupported; neither
		// branch changes channel state.
		switch (GameEventID){
		case 1:
			Log.i("MySDK Channel", "Default Channel and onPause GameEvent.");
			Settings mySettings = Settings.Instance;
			break;
		default:
			Log.i("MySDK Channel", "Default Channel does not support GameEventID " +  GameEventID);
			break;
		}
	}
	
	@Override
	/**
	 * @return has some JSON string with the result of your channel required properties
	 */
	public String getCurrentUserInfo(){
		String ReturnValue;
		// "result" is "true" in both branches. With multi-user support on, the static fields are
		// placed between quotes as they are, so userID "12345" and authPartner "auth1" give
		// user_unique_identifier "auth1-12345".
		if (!Settings.Instance.getMultiUserSuppoprt()){
			ReturnValue = "{ " +  
					"\"result\":\"true\"," + 
					"\"user_unique_identifier\":\"\"," + 
					"\n\"user_id\":\"\"," + 
					"\n\"auth_partner\":\"guest\"" + 
					"\n}";
		} else 
		    ReturnValue = "{ " +  
				"\"result\":\"true\"," + 
				"\"user_unique_identifier\":\"" + userUniqueIdentifier + "\"," + 
				"\n\"user_id\":\"" + userID + "\"," + 
				"\n\"auth_partner\":\"" + authPartner + "\"" + 
				"\n}";		
		Log.i("MySDK Channel", "Channel getCurrentUserInfo() is going to return " + ReturnValue);
		return ReturnValue;
	}
	
	@Override
	/**
	 * Stores the activity and emulates the logout procedure.
	 */
	public void doLogout(Activity activity){
		// Replaces the stored activity so the toast and dialog that follow attach to the caller's
		// activity.
		mAct = activity;
		this.doLogout();
	}
	
	@Override
	public void doLogout(){
		//I will emulate some logout. 
		if (!Settings.Instance.getMultiUserSuppoprt()){
			// A Toast must be shown from the UI thread, so it is posted through the activity
			// rather than shown directly.
			mAct.runOnUiThread(new Runnable(){
 				public void run() {
	  			    Toast.makeText(mAct, "Logout stub called. Multi-account support is off - no actions in logout.", Toast.LENGTH_LONG).show();		  			    
	 			  }
	 		});			
			Log.i("MySDK Common Java", "Logout stub called. Multi-account support is off - no actions in logout.");
		} else {
			    // Event 20 fires before the identity is cleared, so its payload still describes
			    // the account being logged out. The dialog is then opened with fireLogout false so
			    // that event 20 is not sent twice.
			    FireEvent(20, getCurrentUserInfo());
			    userID = "";
				userUniqueIdentifier = "";
				authPartner = "";
				mAct.runOnUiThread(new Runnable(){
	 			public void run() {
	  			  doSwitchAccount(false);
	 			}
	 		});
		}
	}

	
	
	// ---------------------- Sample --- start
	public void doSwitchAccount(final boolean fireLogout){
		// doLogout opens this through runOnUiThread. Each button dismisses the dialog first; when
		// fireLogout is true, it then fires event 20 with the old identity before replacing it.
		final Dialog dialog = new Dialog(mAct);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(20, 10, 20, 10);

		Button btnAccount1 = new Button(mAct);
		btnAccount1.setText("Account 1");
		btnAccount1.setTextColor(0xFFFF6600);
		btnAccount1.setLayoutParams(lp);
		btnAccount1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				if (fireLogout) FireEvent(20, getCurrentUserInfo());

				// The flags are dropped and raised again within one click on the same thread, so
				// the state left behind is complete and successful when event 11 fires.
				isLoginCompleted = false;
				isLoginResultOk = false;
				userID = "12345";
				authPartner = "auth1";
				userUniqueIdentifier = authPartner + "-" + userID;
				isLoginCompleted = true;
				isLoginResultOk = true;
				FireEvent(11, getCurrentUserInfo());
			}
		});

		Button btnAccount2 = new Button(mAct);
		btnAccount2.setText("Account 2");
		btnAccount2.setTextColor(0xFFFF6600);
		btnAccount2.setLayoutParams(lp);
		btnAccount2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				if (fireLogout) FireEvent(20, getCurrentUserInfo());

				isLoginCompleted = false;
				isLoginResultOk = false;
				userID = "12345";
				authPartner = "auth2";
				userUniqueIdentifier = authPartner + "-" + userID;
				isLoginCompleted = true;
				isLoginResultOk = true;
				FireEvent(11, getCurrentUserInfo());				
			}
		});

		Button btnAccount3 = new Button(mAct);
		btnAccount3.setText("Delayed login");
		btnAccount3.setTextColor(0xFFFF6600);
		btnAccount3.setLayoutParams(lp);
		btnAccount3.setOnClickListener(new View.OnClickListener() { //This button would simulate delayed login
			public void onClick(View v) {
				dialog.dismiss();
				// Unlike the other buttons, the flags are cleared before event 20, and the old
				// identity stays in place until the runnable sets auth3 five seconds later.
				isLoginCompleted = false;
				isLoginResultOk = false;
				if (fireLogout) FireEvent(20, getCurrentUserInfo());
				mHandler.postDelayed (new Runnable(){
					public void run(){
						userID = "12345";
						authPartner = "auth3";
						userUniqueIdentifier = authPartner + "-" + userID;
						isLoginCompleted = true;
						isLoginResultOk = true;
                        FireEvent(11, getCurrentUserInfo());
					}
				  }, 5000);				
			}
		});	
		
		Button btnguest = new Button(mAct);
		btnguest.setText("No account");
		btnguest.setTextColor(0xFFFF6600);
		btnguest.setLayoutParams(lp);
		btnguest.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				if (fireLogout) FireEvent(20, getCurrentUserInfo());

				// "No account" empties the identity yet still reports success with event 11. With
				// multi-user support on, the payload then carries empty user_id and auth_partner.
				isLoginCompleted = false;
				isLoginResultOk = false;
				userID = "";
				authPartner = "";
				userUniqueIdentifier = "";
				isLoginCompleted = true;
				isLoginResultOk = true;
				FireEvent(11, getCurrentUserInfo());
			}
		});

		
		Button btnCancel = new Button(mAct);
		btnCancel.setText("Cancel");
		btnCancel.setTextColor(0xFFFF6600);
		btnCancel.setLayoutParams(lp);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				if (fireLogout) FireEvent(20, getCurrentUserInfo());

				// Same resets as "No account", but the result is reported as event 13 instead of
				// 11.
				isLoginCompleted = false;
				isLoginResultOk = false;
				userID = "";
				authPartner = "";
				userUniqueIdentifier = "";
				isLoginCompleted = true;
				isLoginResultOk = true;
				FireEvent(13, getCurrentUserInfo());
			}
		});
		
		// lay them len tong
		LinearLayout.LayoutParams LLParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout layout = new LinearLayout(mAct);
		layout.setLayoutParams(LLParam);
		layout.setGravity(Gravity.CENTER);
		layout.setOrientation(LinearLayout.VERTICAL);
		// The order of the addView calls sets the top-to-bottom order of the buttons: Account 1,
		// Account 2, No account, Delayed login, Cancel.
		layout.addView(btnAccount1);
		layout.addView(btnAccount2);
		layout.addView(btnguest);
		layout.addView(btnAccount3);
		layout.addView(btnCancel);

		RelativeLayout.LayoutParams panelParams;
		panelParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		// Both rules are added to the same panel params, and the 50 bottom margin is in pixels.
		panelParams.addRule(RelativeLayout.CENTER_IN_PARENT,
				RelativeLayout.TRUE);
		panelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
				RelativeLayout.TRUE);
		panelParams.bottomMargin = 50;

		// setup layout
		RelativeLayout myLayout = new RelativeLayout(mAct);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		myLayout.setLayoutParams(layoutParams);
		myLayout.addView(layout, panelParams);

		// setup dialog
		Window window = dialog.getWindow();
		// requestWindowFeature has to come before setContentView, because Android throws once the
		// window already has content.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(myLayout);
		// Called after setContentView so the dialog window fills the screen and the MATCH_PARENT
		// RelativeLayout takes up all of it.
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		dialog.show();
	}	
	// ---------------------- Sample --- stop
	
}

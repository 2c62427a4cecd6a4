/*
 * Static methods forward each lifecycle event of the game activity to MyBilling, always passing
 * MortarGameActivity.sActivity, so that field must be set before onCreate. onCreate also installs
 * the billing callback. RequestExit posts the exit prompt to the UI thread and reports the
 * player's choice to the native side.
 */
package com.taltatia.mortar;

import android.content.Intent;

import com.talrator.billing.ChinaBillingPayCallback;
import com.talrator.billing.ITalraTorExitCallbackListener;
import com.talrator.billing.MyBilling;
import com.talrator.billing.TalraTorExitCallback;

/**
 * The game's bridge to the publisher SDK: the game activity's lifecycle, purchase results into
 * the engine, and the SDK's exit confirmation when the engine wants to quit.
 */
public class Provider_TalraTor
{
	/**
	 * Set while an exit prompt is pending, so repeated requests are ignored; either answer clears
	 * it.
	 */
	private static boolean sExitRequested = false;

	public static native void ResultPurchase(String orderId, int code);

	public static void onCreate()
	{
		MyBilling.onCreate(MortarGameActivity.sActivity);
		MyBilling.setBillingCallback(new ChinaBillingPayCallback(new BillingListener()));
	}

	public static void onStart()
	{
		MyBilling.onStart(MortarGameActivity.sActivity);
	}

	public static void onResume()
	{
		MyBilling.onResume(MortarGameActivity.sActivity);
	}

	public static void onPause()
	{
		MyBilling.onPause(MortarGameActivity.sActivity);
	}

	public static void onStop()
	{
		MyBilling.onStop(MortarGameActivity.sActivity);
	}

	public static void onDestroy()
	{
		MyBilling.onDestroy(MortarGameActivity.sActivity);
	}

	public static void onNewIntent(Intent intent)
	{
		MyBilling.onNewIntent(intent);
	}

	/** Called on every frame while the game wants to quit: the exit dialog is shown once. */
	public static synchronized void RequestExit()
	{
		if (sExitRequested)
			return;
		// Set under the class lock before posting, so a call on the next frame returns early even
		// before the dialog is up.
		sExitRequested = true;
		MortarGameActivity.sActivity.runOnUiThread(new Runnable() {
			public void run()
			{
				MyBilling.exit(MortarGameActivity.sActivity, new TalraTorExitCallback(new ITalraTorExitCallbackListener() {
					public void onConfirmExit()
					{
						sExitRequested = false;
						NativeGameLib.confirmQuitRequest(true);
					}

					public void onCancelExit()
					{
						sExitRequested = false;
						NativeGameLib.confirmQuitRequest(false);
					}
				}));
			}
		});
	}
}

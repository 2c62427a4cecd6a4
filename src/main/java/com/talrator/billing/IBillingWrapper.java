/*
 * Declares what a billing backend provides to the rest of the package: starting a payment,
 * re-checking an uncompleted one with an AbstractChinaBillingPayCallback, setup with an Activity
 * and teardown, pause and resume, exit with a TalraTorExitCallback, showing more games, and
 * storing and looking up BillingPoint entries by key.
 */
package com.talrator.billing;

import android.app.Activity;
import android.content.Context;

import com.talrator.common.Consts;

import java.util.HashMap;

interface IBillingWrapper {
	public void doBilling(final PayInfo payinfo, AbstractChinaBillingPayCallback callback);
	
	public int isMusicEnabled();
	
	public void initializeApp(Activity activity);
	
	public void checkUncompletedPayment(PayInfo payinfo, AbstractChinaBillingPayCallback callback, boolean showRetryDialog);
	
	public void exit(Context context, TalraTorExitCallback exitCallback);
	
	public void onResume(Context context);
	
	public void onPause(Context context);
	
	public void deinitializeBilling();
	
	public void viewMoreGames(Context context);
	
	public void viewMoreGames(Context context, Consts.GameStore gameStore);
	
	public void setBillingPoints(HashMap<String, BillingPoint> billingPoints);
	
	public BillingPoint getBillingPoint(String key);
}

/*
 * The results of new Settings(this) and new MyPhoneInfo() are discarded; the calls are kept for
 * their side effects. Settings.Instance is used only after the constructor has run, and the biller
 * is heated last.
 */
package com.talrator.common;

import android.app.Application;

import com.talrator.billing.MyBilling;

/**
 * The game's Application extends this: it creates the SDK's Settings and phone info and heats up
 * the biller before any activity starts.
 */
public class MySDKApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		new Settings(this);
		new MyPhoneInfo();
		Settings.Instance.setAndroidID(this);
		MyBilling.applicationHeater(this);
	}
}

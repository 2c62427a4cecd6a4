/*
 * Sends every channel duty (lifecycle events, application start-up, initialisation, exit
 * behaviour) to the channel SDK that Settings holds at the time of each call. It installs
 * BillingWrapperWeChat as the payment backend, and it makes order ids locally.
 */
package com.talrator.billing;

import android.app.Activity;
import android.app.Application;

import com.talrator.common.Settings;

import java.util.UUID;

/**
 * The biller of this build: payments go through the vendor's pay app and are validated by the
 * publisher's server over MQTT (BillingWrapperWeChat); login and lifecycle go to the channel set
 * in Settings.
 */
class Biller extends AbstractBiller {

	@Override
	public void onActivityLifeCycle(int activityLifecycleEventID) {
		// Settings.Instance.getChannelSdk() is read again on every call, so a channel replaced in
		// Settings takes effect at once.
		Settings.Instance.getChannelSdk().onActivityLifeCycle(activityLifecycleEventID);
	}

	@Override
	protected void applicationHeater(Application app) {
		Settings.Instance.getChannelSdk().applicationHeater(app);
	}

	@Override
	protected void setBillingSDK() {
		// Fills the inherited actualBillingSDK field, which the base biller uses for payments.
		actualBillingSDK = new BillingWrapperWeChat();
	}

	@Override
	public void initializeChannel(Activity appActivity) {
		Settings.Instance.getChannelSdk().initializeChannel(appActivity);
	}

	@Override
	public boolean isInitialized() {
		return Settings.Instance.getChannelSdk().isInitialized();
	}

	@Override
	public void deinitializeChannel() {
		Settings.Instance.getChannelSdk().deinitializeChannel();
	}

	@Override
	public boolean exitOnDeinit() {
		return Settings.Instance.getChannelSdk().exitOnDeinit();
	}

	@Override
	public String getOrderId() {
		// A random UUID has 36 characters; removing its four dashes leaves a 32-character hex
		// order id.
		return UUID.randomUUID().toString().replace("-", "");
	}

	@Override
	public boolean hasExitDialog() {
		return Settings.Instance.getChannelSdk().hasExitDialog();
	}
}

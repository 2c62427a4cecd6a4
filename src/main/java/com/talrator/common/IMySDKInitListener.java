/*
 * Takes no arguments, so the listener learns only that initialisation has finished, not how it
 * went.
 */
package com.talrator.common;

/**
 * Told when MyBilling.onCreate has initialised the SDK.
 */
public interface IMySDKInitListener {
	void onMySDKInit();
}

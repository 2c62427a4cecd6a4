/*
 * Callback with no arguments, invoked once the server settings are available to read.
 */
package com.talrator.common;

/**
 * Told when the settings from the server have been loaded.
 */
public interface SettingsReceivedListener {
	void onSettingsReceived();
}

/*
 * Starts ChannelLoginActivity and finishes at once, so going back from the login screen does not
 * return to this empty step.
 */
package com.talrator.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The channel's step after the publisher splash: the player logs in through the channel before
 * the game starts.
 */
public class ChannelSplash extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, ChannelLoginActivity.class));
		finish();
	}
}

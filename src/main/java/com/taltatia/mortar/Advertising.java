/*
 * Static helpers that go through a shared game activity. They check network connectivity, open a
 * mail chooser with a prefilled message, and show HTML only when a connection exists. Every method
 * except getContext dereferences activity, so activity must be assigned before any of them runs.
 */
package com.taltatia.mortar;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

public class Advertising
{
	public static MortarGameActivity activity = null;
	public static Handler handler = null;
	
	public static Context getContext()
	{
		return Advertising.activity;
	}

	// Test to see if there is an active network connection.
	public static boolean isConnected()
	{
		// Grab a reference to the connectivity manager.
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// getActiveNetworkInfo is null when no network is active, so a missing manager and a
		// missing network both count as disconnected.
		if (connectivity != null && connectivity.getActiveNetworkInfo() != null)
		{
			return connectivity.getActiveNetworkInfo().isConnected();
		}
		else
		{
			return false;
		}
	}
	
	public static boolean sendEmail(String addressTo, String subject, String content)
	{
		boolean result = false;

		// The submit intent
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setData(Uri.parse("mailto:"));
		emailIntent.setType("text/plain");

		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { addressTo });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, content);

		try
		{
			// true means only that the chooser was started, not that mail went out; an
			// ActivityNotFoundException leaves result false.
			activity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
			result = true;
			Log.i("taltatia.Mortar", "Finished sending email...");
		}
		catch (android.content.ActivityNotFoundException ex)
		{
			Log.i("taltatia.Mortar", "There is no email client installed.");
		}

		return result;
	}

	public static boolean showWebHtml(String html)
	{
		boolean show = false;
		// Without a connection the activity is never asked, and false is returned.
		if (!isConnected())
		{
			Log.i("taltatia.Mortar", "No network connection.  Dismissing web.");
		}
		else 
		{
			show = activity.showWebHtml(html);
		}
		return show;
	}
}

/*
 * Static wrappers that let the game set crash keys and log lines in Crashlytics and record
 * analytics events in Answers. Initialise registers both kits with Fabric using
 * MortarGameActivity.sActivity, so that activity must already be set. The other calls rely on that
 * registration.
 */
package com.taltatia.mortar;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.LevelEndEvent;
import com.crashlytics.android.answers.LevelStartEvent;
import com.crashlytics.android.ndk.CrashlyticsNdk;

import io.fabric.sdk.android.Fabric;

public class MortarCrashlytics
{
	public static void Initialise()
	{
		Log.i("Crashlytics","Initialise()");
		// CrashlyticsNdk is registered too, so native crashes are reported along with Java ones.
		Fabric.with(MortarGameActivity.sActivity, new Crashlytics(), new CrashlyticsNdk());
		Log.i("Crashlytics","--- Initialise Done ---");
	}

	/**
	 * These keyed values are attached to later crash reports; setting the same name again replaces
	 * the earlier value.
	 */
	public static void SetKeyValue_String(String name, String data)
	{
		Crashlytics.setString(name, data);
	}

	public static void SetKeyValue_Float(String name, float data)
	{
		Crashlytics.setFloat(name, data);
	}

	public static void SetKeyValue_Int(String name, int data)
	{
		Crashlytics.setInt(name, data);
	}

	/**
	 * The character goes in a custom attribute named "character"; EventLevelEnd also adds score
	 * and success.
	 */
	public static void EventLevelStart(String levelName, String character)
	{
		Answers.getInstance().logLevelStart(new LevelStartEvent()
			.putLevelName(levelName)
			.putCustomAttribute("character", character));
	}

	public static void EventLevelEnd(String levelName, String character, int score, boolean success)
	{
		Answers.getInstance().logLevelEnd(new LevelEndEvent()
			.putLevelName(levelName)
			.putScore(score)
			.putSuccess(success)
			.putCustomAttribute("character", character));
	}

	public static void EventCustom(String eventName, String extra)
	{
		// The single attribute is always named "Extra"; the Pair variants let the caller name two
		// to four attributes.
		Answers.getInstance().logCustom(new CustomEvent(eventName)
	        	.putCustomAttribute("Extra", extra));
	}

	public static void EventCustomPair2(String eventName, String key0, String value0, String key1, String value1)
	{
		Answers.getInstance().logCustom(new CustomEvent(eventName)
	        	.putCustomAttribute(key0, value0)
	        	.putCustomAttribute(key1, value1));
	}

	public static void EventCustomPair3(String eventName, String key0, String value0, String key1, String value1, String key2, String value2)
	{
		Answers.getInstance().logCustom(new CustomEvent(eventName)
	        	.putCustomAttribute(key0, value0)
	        	.putCustomAttribute(key1, value1)
	        	.putCustomAttribute(key2, value2));
	}

	public static void EventCustomPair4(String eventName, String key0, String value0, String key1, String value1, String key2, String value2, String key3, String value3)
	{
		Answers.getInstance().logCustom(new CustomEvent(eventName)
	        	.putCustomAttribute(key0, value0)
	        	.putCustomAttribute(key1, value1)
	        	.putCustomAttribute(key2, value2)
	        	.putCustomAttribute(key3, value3));
	}

	public static void SendEvent(String eventName)
	{
		Answers.getInstance().logCustom(new CustomEvent(eventName));
	}

	public static void Log(String data)
	{
		// Adds a line to the log sent with the next crash report.
		Crashlytics.log(data);
	}
}

/*
 * Each method forwards to the android.util.Log level of the same name with the same tag. LOG is a
 * public static field, so any code can turn all output on or off while the app runs.
 */
package com.talrator.common;

/**
 * The SDK's log: writes to the Android log only while LOG is on (Settings sets it from the
 * manifest's show_logs). A null message is written as "null".
 */
public class Log {
	public static boolean LOG = false;

	public static void i(String tag, String msg) {
		// String.valueOf is needed because android.util.Log throws on a null message.
		if (LOG) android.util.Log.i(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		if (LOG) android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		if (LOG) android.util.Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		if (LOG) android.util.Log.e(tag, String.valueOf(msg));
	}

	public static void v(String tag, String msg) {
		if (LOG) android.util.Log.v(tag, String.valueOf(msg));
	}
}

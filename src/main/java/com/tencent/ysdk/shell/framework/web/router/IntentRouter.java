/*
 * Routes a URL either to an external activity or to an in-SDK web browser. Every commonJump
 * overload ends in the six-argument form, which reads the URL scheme. A "tmast" scheme goes to
 * tmastJump. A scheme containing "http" opens a YSDKWebBrowser chosen by browserId, sized from
 * orientation-specific query parameters or, failing those, from extraData. Exceptions are printed
 * and swallowed, so callers get no signal when a jump fails.
 */
package com.tencent.ysdk.shell.framework.web.router;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowser;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowserManager;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;

import java.util.HashMap;

public class IntentRouter {

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets the activity start even when the given context is not an
	 * Activity, such as an application context.
	 */
	public static void tmastJump(Context context, String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			// Starting the intent only after queryIntentActivities finds at least one handler
			// avoids launching an intent nothing can resolve.
			boolean isSupportYYB = context.getPackageManager()
					.queryIntentActivities(intent, 0).size() > 0;
			if (isSupportYYB) {
				context.startActivity(intent);
			} else {
				Toast.makeText(context, "请下载应用宝后重试", Toast.LENGTH_LONG).show();
				// The fallback shows a long toast, then opens a fixed web page with a second VIEW
				// intent; if that start also throws, the catch below only prints it.
				Intent _intent = new Intent();
				_intent.setAction(Intent.ACTION_VIEW);
				_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				_intent.setData(Uri
						.parse("http://app.qq.com/#id=detail&appid=1101070898"));
				context.startActivity(_intent);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each shorter overload passes null for the arguments it lacks and ends in the six-argument
	 * form.
	 */
	public static void commonJump(Context context, String url, int browserId) {
		commonJump(context, url, null, browserId);
	}

	public static void commonJump(Context context, String url,
			HashMap<String, String> params, int browserId) {
		commonJump(context, url, params, browserId, null);
	}

	public static void commonJump(Context context, String url,
			HashMap<String, String> params, int browserId,
			HashMap<String, String> extraData) {
		commonJump(context, url, params, browserId, extraData, null);
	}

	public static void commonJump(Context context, String url,
			HashMap<String, String> params, int browserId,
			HashMap<String, String> extraData,
			YSDKWebBrowser.OnBrowserStateChangeListener listener) {
		try {
			// A URL without a scheme makes getScheme return null, so the equals call throws and
			// the catch below ends the jump with no action. A scheme that is neither "tmast" nor
			// contains "http" is ignored silently.
			Uri uri = Uri.parse(url);
			String scheme = uri.getScheme();

			if (scheme.equals("tmast")) {
				tmastJump(context, url);
			} else if (scheme.contains("http")) {
				int[] widthAndHeight = getWidthAndHeightFromUri(context, uri);
				// If either dimension is missing, both are replaced by the extraData values. For
				// example, portrait_width=600 without portrait_height gives {600, 0}, so extraData
				// is read, and a null extraData yields {0, 0}.
				if (widthAndHeight[0] == 0 || widthAndHeight[1] == 0) {
					widthAndHeight = getWidthAndHeightFromExtraData(context,
							extraData);
				}
				YSDKWebBrowser webBrowser = YSDKWebBrowserManager.getInstance(
						browserId, YSDKSystem.getInstance().getPluginContext(),
						widthAndHeight[0], widthAndHeight[1]);
				webBrowser.loadURL(url, params, extraData);
				if (listener != null) {
					webBrowser.regOnBrowserStateChangeListener(listener);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Square or undefined orientations fall to the landscape keys. A non-numeric value throws and
	 * is caught here. Width is parsed first, so "landscape_width=800&landscape_height=abc" returns
	 * {800, 0}, while a bad width returns {0, 0}.
	 */
	private static int[] getWidthAndHeightFromUri(Context context, Uri uri) {
		int width = 0;
		int height = 0;
		try {
			String widthStr = "";
			String heightStr = "";

			if (context.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
				widthStr = uri.getQueryParameter("portrait_width");
				heightStr = uri.getQueryParameter("portrait_height");
			} else {
				widthStr = uri.getQueryParameter("landscape_width");
				heightStr = uri.getQueryParameter("landscape_height");
			}
			width = TextUtils.isEmpty(widthStr) ? 0 : Integer
					.parseInt(widthStr);
			height = TextUtils.isEmpty(heightStr) ? 0 : Integer
					.parseInt(heightStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new int[] { width, height };
	}

	/**
	 * Orientation comes from DeviceUtils here, not from the resource configuration. A pair is used
	 * only when both keys are present. A non-numeric value is not caught in this method, so it
	 * reaches commonJump's catch and no browser is opened.
	 */
	private static int[] getWidthAndHeightFromExtraData(Context context,
			HashMap<String, String> extraData) {
		int width = 0;
		int height = 0;
		if (extraData != null) {
			String widthStr = "";
			String heightStr = "";
			int orientation = DeviceUtils.getOrientation(context);
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				if (extraData.containsKey("webview_portrait_width")
						&& extraData.containsKey("webview_portrait_height")) {
					widthStr = extraData.get("webview_portrait_width");
					heightStr = extraData.get("webview_portrait_height");
				}
			} else {
				if (extraData.containsKey("webview_landscape_width")
						&& extraData.containsKey("webview_landscape_height")) {
					widthStr = extraData.get("webview_landscape_width");
					heightStr = extraData.get("webview_landscape_height");
				}
			}
			width = TextUtils.isEmpty(widthStr) ? 0 : Integer
					.parseInt(widthStr);
			height = TextUtils.isEmpty(heightStr) ? 0 : Integer
					.parseInt(heightStr);
		}
		return new int[] { width, height };
	}
}

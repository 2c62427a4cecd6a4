/* App-store SDK (missing from the tree, written here): keeps one in-app browser per type (IntentRouter, JS bridge, floating icon). */
package com.tencent.ysdk.shell.framework.web.browser;

import android.content.Context;

import java.util.HashMap;

/**
 * Registry keyed by integer type. At most one browser per type lives in the static map, shared by
 * every caller in the process.
 */
public class YSDKWebBrowserManager {
    private static final HashMap<Integer, YSDKWebBrowser> sBrowsers = new HashMap<Integer, YSDKWebBrowser>();

    /**
     * Lookup only: returns null when no browser of this type has been made yet, or after
     * destroyByType removed it.
     */
    public static synchronized YSDKWebBrowser getInstance(int type) {
        return sBrowsers.get(type);
    }

    /**
     * Creates a browser on the first call for a type. Later calls reuse it and only apply the new
     * size, so their context is ignored. Example: the call (1, ctx, 0.8f, 0.6f) creates a browser,
     * and a later call (1, ctx2, 0.5f, 0.5f) returns the same browser resized to 0.5 by 0.5.
     */
    public static synchronized YSDKWebBrowser getInstance(int type, Context context, float widthPercentage, float heightPercentage) {
        YSDKWebBrowser browser = sBrowsers.get(type);
        if (browser == null) {
            browser = new YSDKWebBrowser(type, context, widthPercentage, heightPercentage);
            sBrowsers.put(type, browser);
        } else {
            browser.getView().setSize(widthPercentage, heightPercentage);
        }
        return browser;
    }

    /**
     * The lookup runs under the class lock, but the close itself runs outside it.
     */
    public static void closeForOut(int type) {
        YSDKWebBrowser browser = getInstance(type);
        if (browser != null) {
            browser.closeFromOuter();
        }
    }

    /**
     * Only removes the map entry and does not close the view. The next getInstance call that
     * passes a context builds a new browser.
     */
    public static synchronized void destroyByType(int type) {
        sBrowsers.remove(type);
    }

    /**
     * Walks the browsers under the class lock, so none is added or removed during the walk.
     */
    public static synchronized void onPause() {
        for (YSDKWebBrowser browser : sBrowsers.values()) {
            browser.onPause();
        }
    }

    public static synchronized void onResume() {
        for (YSDKWebBrowser browser : sBrowsers.values()) {
            browser.onResume();
        }
    }

    /**
     * Empty: nothing is preloaded.
     */
    public static void initPreLoadSW() {
    }
}

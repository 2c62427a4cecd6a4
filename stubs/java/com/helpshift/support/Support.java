// Stand-in for the support-desk SDK (com.helpshift). There is no support-desk server: opening a screen
// collects the metadata the app supplies and logs it; the unread count is 0.
package com.helpshift.support;

import android.app.Activity;
import android.util.Log;

import com.helpshift.Core;

public class Support {
    private static MetadataCallable sMetadataCallable;
    private static String sUserId;

    public static void setMetadataCallback(MetadataCallable callable) {
        sMetadataCallable = callable;
    }

    public static void setUserIdentifier(String userId) {
        sUserId = userId;
    }

    public static int getNotificationCount() {
        return 0;
    }

    public static void showConversation(Activity activity, ApiConfig config) {
        open("conversation", config);
    }

    public static void showFAQs(Activity activity, ApiConfig config) {
        open("faqs", config);
    }

    private static void open(String screen, ApiConfig config) {
        if (!Core.isInstalled()) {
            Log.e("Helpshift", screen + ": not installed");
            return;
        }
        Metadata metadata = sMetadataCallable == null ? null : sMetadataCallable.call();
        Log.i("Helpshift", screen + " user=" + sUserId + " privacy=" + config.enableFullPrivacy
                + (metadata == null ? "" : " metadata=" + metadata.data + " tags=" + metadata.tags.length));
    }
}

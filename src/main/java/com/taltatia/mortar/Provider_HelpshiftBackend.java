/*
 * Sets up the Helpshift support SDK and opens its conversation and FAQ screens. Initialise
 * installs the SDK and registers a metadata callback. When invoked, the callback refreshes native
 * metadata and copies it into a Metadata object while holding the NativeGameLib monitor, so the
 * native count and index reads see one consistent snapshot. The other methods forward the user id,
 * notification count and screen requests to Support.
 */
package com.taltatia.mortar;

import android.util.Log;

import com.helpshift.All;
import com.helpshift.Core;
import com.helpshift.exceptions.InstallException;
import com.helpshift.support.ApiConfig;
import com.helpshift.support.Metadata;
import com.helpshift.support.MetadataCallable;
import com.helpshift.support.Support;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Provider_HelpshiftBackend {
	private static final String TAG = "Provider_HelpshiftBackend";

    public static void Initialise(String apiKey, String domainName, String appId) {
        Log.i("Helpshift","Initialise()");
        
        // No options are placed in this map before install.
        Map<String, Object> config = new HashMap<String, Object>();
        Core.init(All.getInstance());
        // An InstallException is logged and swallowed, so the metadata callback is still
        // registered after a failed install.
        try {
            Core.install(MortarApplication.getContext(), apiKey, domainName, appId, config);
        } catch (InstallException e) {
            Log.e(TAG, "invalid install credentials : ", e);
        }
        Support.setMetadataCallback(new MetadataCallable() {
            @Override
            public Metadata call() {
                // UpdateMetadata and the count, key, value and tag reads are separate native
                // calls. Holding the shared lock keeps NativeGameLib wrappers from changing native
                // state between them.
                synchronized (NativeGameLib.GetSyncObj()) {
                    Provider_HelpshiftBackend.UpdateMetadata();

                    HashMap<String, Object> meta   = new HashMap<String, Object>();
                    ArrayList<String>       tags   = new ArrayList<String>();
                    
                    // Each count is read once at loop start. Keys pair with values by index, and a
                    // duplicate key overwrites the earlier entry in the HashMap.
                    for (int iMeta = 0, numMetadata = GetMetadataCount(); iMeta < numMetadata; ++iMeta)
                    {
                        meta.put(
                            Provider_HelpshiftBackend.GetMetadataKey(iMeta), 
                            Provider_HelpshiftBackend.GetMetadataValue(iMeta));
                    }
                    
                    for (int iTag = 0, numTags = GetUserTagCount(); iTag < numTags; ++iTag)
                    {
                        tags.add(Provider_HelpshiftBackend.GetUserTag(iTag));
                    }
                    
                    // Passing a presized array lets toArray fill it directly; three tags, for
                    // example, give a String[3].
                    return new Metadata(meta, tags.toArray(new String[tags.size()]));
                }
            }
        });
        Log.i("Helpshift","--- Initialise Done ---");
    }
    
    public static void SetUserId(String userId) {
        Support.setUserIdentifier(userId);
    }
    
    public static int GetNotificationCount() {
        return Support.getNotificationCount();
    }
    
    public static void ShowConversation()
    {
        // Both screens build a config with full privacy enabled and rely on
        // MortarGameActivity.sActivity being set before they are called.
        final ApiConfig apiCfg = new ApiConfig.Builder().setEnableFullPrivacy(true).build();
        Support.showConversation(MortarGameActivity.sActivity, apiCfg);
    }

    public static void ShowFAQ() {
        final ApiConfig config = new ApiConfig.Builder().setEnableFullPrivacy(true).build();
        Support.showFAQs(MortarGameActivity.sActivity, config);
    }

    private static native void UpdateMetadata();
    private static native int GetMetadataCount();
    private static native String GetMetadataKey(int iMeta);
    private static native String GetMetadataValue(int iMeta);
    private static native int GetUserTagCount();
    private static native String GetUserTag(int iTag);

}

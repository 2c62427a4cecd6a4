/*
 * Static entry point to the ad layer, delegating to one AdSystemWrapper created when the class
 * loads. The three ad objects are cached in static fields. prepareAds fetches all three together
 * the first time any getter finds its own field null, so later calls reuse them whatever activity
 * is passed. Permission checks go to the ad system, which by default reads Settings. The
 * deprecated Unity section wraps ad events in listeners that format each event as a JSON string
 * and deliver it to a named Unity object and method via UnitySendMessage, posted to the UI thread
 * of the supplied activity.
 */
package com.talrator.advertising;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrator.common.Log;
import com.talrator.common.Settings;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

public class MyAdSystem {
    /**
     * Shared by every static method; initialize, initFromApplication, destroy and lifecycle calls
     * all reach this one object.
     */
    private static IAdSystem adSystem = new AdSystemWrapper();

    /**
     * Filled together by prepareAds and never cleared in this class, not even by destroy, so they
     * outlive the activity passed when they were fetched.
     */
    private static RewardedVideoAd videoInstance;
    private static InterstitialAd interstitialInstance;
    private static BannerAd bannerInstance;

    private MyAdSystem() {}

    public static void initAdSystem(Context context) {
        adSystem.initialize(context);
    }

    /**
     * Replaces all three cached ads at once, even when only one is wanted; each getter calls this
     * on a cache miss, so asking for one ad may also refresh the other two.
     */
    public static void prepareAds(Activity activity){
        videoInstance = adSystem.getRewardedVideoAdInstance(activity);
        interstitialInstance = adSystem.getInterstitialAdInstance(activity);
        bannerInstance = adSystem.getBannerAdInstance(activity);
    }

    public static void initAdSystemFromApplication(Application app) {
        Log.i("MySDK_Ads", "MyAdSystem: initAdSystemFromApplication() called.");
        adSystem.initFromApplication(app);
    }

    /**
     * Lazy getter: the activity is used only when the cache is empty, and if the ad system returns
     * null the next call runs prepareAds again.
     */
    public static RewardedVideoAd getRewardedVideoAdInstance(Activity activity) {
        Log.i("MySDK_Ads", "MyAdSystem: getRewardedVideoAdInstance() called.");
        if (videoInstance == null) {
            Log.i("MySDK_Ads", "MyAdSystem getRewardedVideoAdInstance(): Going to prepare ads");
            prepareAds(activity);
        }
        return videoInstance;
    }

    /**
     * Same lazy rule as the rewarded getter; a miss here also re-fetches the video and banner ads.
     */
    public static InterstitialAd getInterstitialAdInstance(Activity activity) {
        Log.i("MySDK_Ads", "MyAdSystem: getInterstitialAdInstance() called.");
        if(interstitialInstance == null) {
            Log.i("MySDK_Ads", "MyAdSystem getInterstitialAdInstance(): Going to prepare ads");
            prepareAds(activity);
        }
        return interstitialInstance;
    }

    /**
     * Same lazy rule; a miss here also re-fetches the video and interstitial ads.
     */
    public static BannerAd getBannerAdInstance(Activity activity) {
        Log.i("MySDK_Ads", "MyAdSystem: getBannerAdInstance() called.");
        if(bannerInstance == null) {
            Log.i("MySDK_Ads", "MyAdSystem getBannerAdInstance(): Going to prepare ads");
            prepareAds(activity);
        }
        return bannerInstance;
    }

    /**
     * Only the ad system is torn down; the cached instances stay set, so the getters keep
     * returning them afterwards.
     */
    public static void destroy() {
        Log.i("MySDK_Ads", "MyAdSystem: destroy() called.");
        adSystem.destroy();
    }

    /**
     * The logged value is read from Settings directly while the returned one comes from adSystem,
     * which gives the same flag unless the wrapper overrides the check.
     */
    public static boolean isInterstitialAllowed() {
        Log.i("MySDK_Ads", "MyAdSystem: isInterstitialAllowed() called.");
        Log.i("MySDK_Ads", "MyAdSystem: Is Interstitial Allowed? " + Settings.Instance.isInterstitialAllowed());
        return adSystem.isInterstitialAllowed();
    }

    public static boolean isRewardedVideoAllowed() {
        Log.i("MySDK_Ads", "MyAdSystem: isRewardedVideoAllowed() called.");
        Log.i("MySDK_Ads", "MyAdSystem: Is Rewarded Video Allowed? " + adSystem.isRewardedVideoAllowed());
        return adSystem.isRewardedVideoAllowed();
    }

    public static boolean isBannerAdAllowed() {
        Log.i("MySDK_Ads", "MyAdSystem: isBannerAdAllowed() called.");
        Log.i("MySDK_Ads", "MyAdSystem: Are banner ads allowed? " + Settings.Instance.isBannerAdAllowed());
        return adSystem.isBannerAdAllowed();
    }

    /**
     * Reads the cached rewarded video directly without preparing it, so a getter or prepareAds
     * must have run first.
     */
    public static boolean isRewardedVideoReady() {
        Log.i("MySDK_Ads", "MyAdSystem: Is Rewarded Video Loaded? " + videoInstance.isLoaded());
        return videoInstance.isLoaded();
    }


    ////// Deprecated behavior for Unity: //////

    @Deprecated
    public static void getRewardedVideoAd(final Context context, final String gameObject, final String callback, final String rewardsJson){
        // context must be an Activity, since it is cast both for the getter and for posting
        // callbacks. Each listener method builds the JSON result first, then sends it on the UI
        // thread; if context is null the cast yields null and the message is sent from the calling
        // thread instead.
        final RewardedVideoAdListener rewardedVideoAdListener = new RewardedVideoAdListener() {
            @Override
            public void onStarted() {
                final String results = resultsToJSON("onStarted", "[]");
                Activity unityActivity = (Activity) context;
                if(unityActivity != null ){
                    unityActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UnityPlayer.UnitySendMessage(gameObject, callback, results);
                        }
                    });
                } else {
                    UnityPlayer.UnitySendMessage(gameObject, callback, results);
                }
            }

            @Override
            public void onComplete(Reward[] rewards) {
                // The string from Reward.rewardsToJSON becomes the unquoted rewards value of the
                // result.
                final String results = resultsToJSON("onComplete", Reward.rewardsToJSON(rewards));
                Activity unityActivity = (Activity) context;
                if(unityActivity != null ){
                    unityActivity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            UnityPlayer.UnitySendMessage(gameObject, callback, results);
                        }
                    });
                } else {
                    UnityPlayer.UnitySendMessage(gameObject, callback, results);
                }
            }

            @Override
            public void onCancel() {
                final String results = resultsToJSON("onCancel", "[]");
                Activity unityActivity = (Activity) context;
                if(unityActivity != null ){
                    unityActivity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            UnityPlayer.UnitySendMessage(gameObject, callback, results);
                        }
                    });
                } else {
                    UnityPlayer.UnitySendMessage(gameObject, callback, results);
                }
            }

            @Override
            public void onError(int code, String message) {
                // The error code and message are dropped; Unity receives only the event name with
                // an empty rewards array.
                final String results = resultsToJSON("onError", "[]");
                Activity unityActivity = (Activity) context;
                if(unityActivity != null ){
                    unityActivity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            UnityPlayer.UnitySendMessage(gameObject, callback, results);
                        }
                    });
                } else {
                    UnityPlayer.UnitySendMessage(gameObject, callback, results);
                }
            }
        };

        RewardedVideoAd rewardedVideoAd = MyAdSystem.getRewardedVideoAdInstance((Activity)context);

        // rewardsJson must be an object holding a rewards key, such as {"rewards":[...]}; a
        // missing key yields null, which is passed to setRewards as is.
        Reward[] rewards = ((HashMap<String, Reward[]>) new Gson().fromJson(rewardsJson,(new TypeToken<HashMap<String, Reward[]>>(){}).getType())).get("rewards");
        rewardedVideoAd.setRewards(rewards);

        // Rewards and listener are both set before show, so the completion uses this call's
        // rewards and every event goes to this call's Unity target.
        rewardedVideoAd.setRewardedVideoAdListener(rewardedVideoAdListener);
        rewardedVideoAd.show();
    }

    @Deprecated
    public static String resultsToJSON(String callback, String rewards) {
        // rewards is inserted unquoted: callers pass a JSON array ("[]" for none).
        String json = "{\"triggeredevent\":\"" + callback + "\", \"rewards\":"+rewards+"}";
        // Example: resultsToJSON("onCancel", "[]") gives {"triggeredevent":"onCancel",
        // "rewards":[]}.
        return json;
    }

    @Deprecated
    public static String interstitialResultsToJSON(String callback, String message) {
        // Listeners pass the literal "" for events without details, producing only triggeredevent,
        // e.g. {"triggeredevent":"onShown"}; any other message is inserted unquoted as
        // errormessage, so it must already be JSON, as the object built in onError is. Both
        // branches log the result at debug level.
        if (message != ""){
            String json = "{\"triggeredevent\":\"" + callback + "\", \"errormessage\":"+message+"}";
            Log.d("MyAdSystem",json);
            return  json;
        }else{
            String json = "{\"triggeredevent\":\"" + callback + "\"}";
            Log.d("MyAdSystem",json);
            return  json;
        }

    }

    /**
     * Shared by every call to getInterstitialAd; it becomes true on each onPrepared and is
     * cleared when the ad is shown.
     */
    private static boolean  isInterstitialReady=false;
    /**
     * Each call builds a fresh listener and installs it on the shared interstitial, but shows the
     * ad only if an onPrepared has arrived since the last show. A first call therefore just
     * registers the listener; once Unity receives onPrepared, calling again shows the ad.
     */
    @Deprecated
    public static void getInterstitialAd(final Context context, final String gameObject, final String callback) {
        final InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onPrepared() {
                // Set before the message is posted, so a getInterstitialAd call triggered by
                // Unity's handling of that message finds the flag already true.
                isInterstitialReady=true;
                final String results = interstitialResultsToJSON("onPrepared", "");
                Activity unityActivity = (Activity) context;
                if(unityActivity != null ){
                    unityActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UnityPlayer.UnitySendMessage(gameObject, callback, results);
                        }
                    });
                } else {
                    UnityPlayer.UnitySendMessage(gameObject, callback, results);
                }
            }

            @Override
            public void onError(String code, String message) {
                // code goes in unquoted and message quoted, so code "3" with message "no fill"
                // gives {"triggeredevent":"onError", "errormessage":{"code":3, "message":"no
                // fill"}}.
                final String results = interstitialResultsToJSON("onError", "{\"code\":"+code+", \"message\":\""+message+"\"}");
                Activity unityActivity = (Activity) context;
                if(unityActivity != null ){
                    unityActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UnityPlayer.UnitySendMessage(gameObject, callback, results);
                        }
                    });
                } else {
                    UnityPlayer.UnitySendMessage(gameObject, callback, results);
                }
            }

            @Override
            public void onShown() {
                final String results = interstitialResultsToJSON("onShown", "");
                Activity unityActivity = (Activity) context;
                if(unityActivity != null ){
                    unityActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UnityPlayer.UnitySendMessage(gameObject, callback, results);
                        }
                    });
                } else {
                    UnityPlayer.UnitySendMessage(gameObject, callback, results);
                }
            }

            @Override
            public void onClicked() {
                final String results = interstitialResultsToJSON("onClicked", "");
                Activity unityActivity = (Activity) context;
                if(unityActivity != null ){
                    unityActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UnityPlayer.UnitySendMessage(gameObject, callback, results);
                        }
                    });
                } else {
                    UnityPlayer.UnitySendMessage(gameObject, callback, results);
                }
            }

            @Override
            public void onClosed() {
                final String results = interstitialResultsToJSON("onClosed", "");
                Activity unityActivity = (Activity) context;
                if(unityActivity != null ){
                    unityActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UnityPlayer.UnitySendMessage(gameObject, callback, results);
                        }
                    });
                } else {
                    UnityPlayer.UnitySendMessage(gameObject, callback, results);
                }
            }
        };

        // The cast requires an Activity; a cache miss here prepares all three ads.
        InterstitialAd interstitialAd = MyAdSystem.getInterstitialAdInstance((Activity)context);
        interstitialAd.setInterstitialAdListener(interstitialAdListener);

        // The flag is cleared before show, so a repeat call before the next onPrepared does not
        // show the same ad again.
        if (isInterstitialReady){
            isInterstitialReady=false;
            interstitialAd.show();
        }
    }


    // Forwards activity lifecycle events 1..7 to the ad system; other values are ignored.
    public static void onActivityLifeCycle(int event, Context context){
        // Each case forwards its own constant, so the ad system receives exactly event; a new code
        // needs its own case, since default drops it.
        switch (event) {
            case 1:
                adSystem.onActivityLifeCycle(1, context);
                break;
            case 2:
                adSystem.onActivityLifeCycle(2, context);
                break;
            case 3:
                adSystem.onActivityLifeCycle(3, context);
                break;
            case 4:
                adSystem.onActivityLifeCycle(4, context);
                break;
            case 5:
                adSystem.onActivityLifeCycle(5, context);
                break;
            case 6:
                adSystem.onActivityLifeCycle(6, context);
                break;

            case 7:
                adSystem.onActivityLifeCycle(7, context);
                break;
            default:
                break;

        }
    }

}

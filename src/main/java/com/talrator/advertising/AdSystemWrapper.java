/*
 * Builds the ad objects for this build. initialize loads the app's manifest meta-data once. Each
 * get...Instance call then builds a new ad from the unit ids found there, or returns null when the
 * server has not allowed that kind. Banners are never offered, and destroy and lifecycle events do
 * nothing.
 */
package com.talrator.advertising;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.talrator.common.Log;

/**
 * The ad system of this build: the Mintegral ads, with their unit ids read from the manifest
 * meta-data com_talrator_mintegral_{video,interstitial,interstitial_video,interactive}_unit_id.
 * An ad kind the server does not allow (ads_*_allowed) is not created.
 */
class AdSystemWrapper extends IAdSystem {
    /**
     * Starts as an empty Bundle, so lookups made before initialize, or against a manifest without
     * meta-data, give null ids instead of throwing.
     */
    private Bundle metaData = new Bundle();

    @Override
    void initialize(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                metaData = info.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("MySDK_Ads", "AdSystemWrapper: cannot read the ad unit ids: " + e.getMessage());
        }
    }

    /**
     * Builds the key from kind, so "interactive" looks up
     * com_talrator_mintegral_interactive_unit_id. A missing key gives null.
     */
    private String unitId(String kind) {
        return metaData.getString("com_talrator_mintegral_" + kind + "_unit_id");
    }

    @Override
    RewardedVideoAd getRewardedVideoAdInstance(Activity activity) {
        String unitId = unitId("video");
        // A rewarded video needs both the server's permission and a unit id. If either is missing,
        // the caller gets null instead of an ad object.
        if (!isRewardedVideoAllowed() || unitId == null) {
            return null;
        }
        return new MintegralVideoAd(activity, unitId);
    }

    @Override
    InterstitialAd getInterstitialAdInstance(Activity activity) {
        if (!isInterstitialAllowed()) {
            return null;
        }
        // Unlike the rewarded video, the three ids are passed on as read, so any of them may be
        // null here.
        return new MintegralMultiInterstitialAd(activity, unitId("interstitial"), unitId("interstitial_video"), unitId("interactive"));
    }

    @Override
    BannerAd getBannerAdInstance(Activity activity) {
        // Mintegral gives no banner here.
        return null;
    }

    @Override
    void destroy() {
    }

    @Override
    void onActivityLifeCycle(int event, Context context) {
    }
}

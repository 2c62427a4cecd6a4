/*
 * Holds up to three Mintegral interstitial adapters in a queue. Each show() picks the first one
 * not marked NOT_LOADED and then rotates the queue, so the formats take turns. A null or empty
 * unit id leaves that format out; with none configured, show() only reports a close.
 */
package com.talrator.advertising;

import android.app.Activity;

import com.talrator.common.Log;

import java.util.LinkedList;
import java.util.Queue;

public class MintegralMultiInterstitialAd implements InterstitialAd {
	private InterstitialAdListener listener;
	private final Queue<StatefulInterstitialAd> adsQueue = new LinkedList<>();

	public MintegralMultiInterstitialAd(Activity activity, String interstitialUnitId, String videoUnitId, String interactiveUnitId) {
		if (interstitialUnitId != null && !interstitialUnitId.isEmpty()) {
			adsQueue.add(new MintegralInterstitialAd(activity, interstitialUnitId));
		}
		if (videoUnitId != null && !videoUnitId.isEmpty()) {
			adsQueue.add(new MintegralInterstitialVideoAd(activity, videoUnitId));
		}
		if (interactiveUnitId != null && !interactiveUnitId.isEmpty()) {
			adsQueue.add(new MintegralInteractiveAd(activity, interactiveUnitId));
		}
	}
	
	@Override
	public void show() {
		if (adsQueue.isEmpty()) {
			Log.e("MySDK_Ads", "Cannot show Mintegral interstitial: No interstitials initialized.");
			if (listener != null) {
				listener.onClosed();
			}
			return;
		}
		// Rotate unloaded ads to the back of queue for next time
		StatefulInterstitialAd ad = adsQueue.peek();
		// The size is read once, so each ad is checked at most once. Example: [A NOT_LOADED, B
		// LOADED, C] moves A to the back, stops at B, shows B, then rotates to [C, A, B].
		for (int i = 0, size = adsQueue.size(); i < size; i++) {
			ad = adsQueue.peek();
			if (ad.getState() == State.NOT_LOADED) {
				rotateAds();
			} else {
				break;
			}
		}
		ad.show();
		rotateAds();
	}

	private void rotateAds() {
		adsQueue.add(adsQueue.remove());
	}

	@Override
	public void setInterstitialAdListener(InterstitialAdListener listener) {
		this.listener = listener;
		for (InterstitialAd ad : adsQueue) {
			ad.setInterstitialAdListener(listener);
		}
	}
}

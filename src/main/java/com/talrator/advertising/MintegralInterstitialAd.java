/*
 * Adapts the Mintegral interstitial handler to StatefulInterstitialAd, preloading in the
 * constructor and keeping progress in a State field. The inner wrapper sets that field from the
 * SDK callbacks. It also forwards show, click, close and error events to the app's
 * InterstitialAdListener. Each close starts the next preload.
 */
package com.talrator.advertising;

import android.app.Activity;

import com.mintegral.msdk.out.InterstitialListener;
import com.mintegral.msdk.out.MTGInterstitialHandler;
import com.talrator.common.Log;

import java.util.HashMap;
import java.util.Map;

public class MintegralInterstitialAd implements StatefulInterstitialAd {
	private final InterstitialListenerWrapper listener;
	private final MTGInterstitialHandler interstitialHandler;
	private State state = State.NOT_LOADED;
	
	public MintegralInterstitialAd(Activity activity, String unitId) {
		Map<String, Object> properties = new HashMap<>();
		properties.put("unit_id", unitId);
		interstitialHandler = new MTGInterstitialHandler(activity, properties);

		listener = new InterstitialListenerWrapper();
		interstitialHandler.setInterstitialListener(listener);
		
		state = State.LOADING;
		interstitialHandler.preload();
	}
	
	@Override
	public State getState() {
		return state;
	}
	
	@Override
	public void show() {
		// LOADING and NOT_LOADED ads both take the else branch.
		if (state == State.LOADED) {
			interstitialHandler.show();
		} else {
			// Nothing to show: report a close and start loading the next ad
			listener.onInterstitialClosed();
			
			state = State.LOADING;
			interstitialHandler.preload();
		}
	}

	@Override
	public void setInterstitialAdListener(InterstitialAdListener interstitialAdListener) {
		listener.setInterstitialAdListener(interstitialAdListener);
		// Replays onPrepared for a listener set after loading finished, since the SDK callback has
		// already fired.
		if (state == State.LOADED) {
			interstitialAdListener.onPrepared();
		}
	}
	
	private class InterstitialListenerWrapper implements InterstitialListener {
		/**
		 * A no-op default, so SDK callbacks before setInterstitialAdListener() need no null
		 * checks.
		 */
		private InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
			@Override public void onShown() {}
			@Override public void onClicked() {}
			@Override public void onClosed() {}
			@Override public void onError(String errorCode, String errorMessage) {}
			@Override public void onPrepared() {}
		};
		
		void setInterstitialAdListener(InterstitialAdListener listener) {
			interstitialAdListener = listener;
		}

		@Override
		public void onInterstitialLoadSuccess() {
			Log.i("MySDK_Ads", "Mintegral Interstitial onInterstitialLoadSuccess");
			// The state becomes LOADED before onPrepared, so a listener that shows the ad from
			// onPrepared finds it ready.
			state = State.LOADED;
			interstitialAdListener.onPrepared();
		}

		@Override
		public void onInterstitialLoadFail(String errorMessage) {
			Log.i("MySDK_Ads", "Mintegral Interstitial onInterstitialLoadFail: " + errorMessage);
			// No preload starts here; the ad stays NOT_LOADED until show() or a close starts one.
			state = State.NOT_LOADED;
		}

		@Override
		public void onInterstitialShowSuccess() {
			Log.i("MySDK_Ads", "Mintegral Interstitial onInterstitialShowSuccess");
			interstitialAdListener.onShown();
		}

		@Override
		public void onInterstitialShowFail(String errorMessage) {
			Log.i("MySDK_Ads", "Mintegral Interstitial onInterstitialShowFail: " + errorMessage);
			// Marking the ad NOT_LOADED sends the next show() to the reload branch instead of to
			// the handler.
			state = State.NOT_LOADED;
			// The error code is fixed at "-1"; the SDK supplies only a message.
			interstitialAdListener.onError("-1", errorMessage);
		}

		@Override
		public void onInterstitialClosed() {
			Log.i("MySDK_Ads", "Mintegral Interstitial onInterstitialClosed");
			interstitialAdListener.onClosed();
			
			// There is no LOADING guard here, so each close issues a preload.
			state = State.LOADING;
			interstitialHandler.preload();
		}

		@Override
		public void onInterstitialAdClick() {
			Log.i("MySDK_Ads", "Mintegral Interstitial onInterstitialAdClick");
			interstitialAdListener.onClicked();
		}
	}
}

/*
 * Adapts the Mintegral interstitial video handler to StatefulInterstitialAd, loading in the
 * constructor and keeping progress in a State field. The inner wrapper updates that field from SDK
 * callbacks and forwards events to the app's InterstitialAdListener. A close or a failed show
 * starts the next load unless one is already running. show() on an ad that is not loaded goes
 * through the same close path, so the app still gets onClosed and a load begins.
 */
package com.talrator.advertising;

import android.app.Activity;

import com.mintegral.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mintegral.msdk.interstitialvideo.out.MTGInterstitialVideoHandler;
import com.talrator.common.Log;

public class MintegralInterstitialVideoAd implements StatefulInterstitialAd {
	private final InterstitialVideoListenerWrapper listener;
	private final MTGInterstitialVideoHandler interstitialHandler;
	private State state = State.NOT_LOADED;
	
	public MintegralInterstitialVideoAd(Activity activity, String unitId) {
		// This handler takes the unit id directly, not a properties map.
		interstitialHandler = new MTGInterstitialVideoHandler(activity, unitId);
		
		listener = new InterstitialVideoListenerWrapper();
		interstitialHandler.setInterstitialVideoListener(listener);
		
		state = State.LOADING;
		interstitialHandler.load();
	}
	
	@Override
	public State getState() {
		return state;
	}

	@Override
	public void show() {
		// LOADING and NOT_LOADED both take the else branch; the close path then loads only if the
		// state is not LOADING.
		if (state == State.LOADED) {
			interstitialHandler.show();
		} else {
			// Imitate a close event so the next interstitial gets loaded
			listener.onAdClose(false);
		}
	}

	@Override
	public void setInterstitialAdListener(InterstitialAdListener interstitialAdListener) {
		listener.setInterstitialAdListener(interstitialAdListener);
		// Replays onPrepared for a listener attached after the video already loaded.
		if (state == State.LOADED) {
			interstitialAdListener.onPrepared();
		}
	}
	
	private class InterstitialVideoListenerWrapper implements InterstitialVideoListener {
		/**
		 * A no-op default, so callbacks before setInterstitialAdListener() need no null checks.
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
		public void onLoadSuccess(String unitId) {
			// This callback is only logged; the ad counts as LOADED once onVideoLoadSuccess
			// reports the video itself.
			Log.i("MySDK_Ads", "Mintegral InterstitialVideoAd onLoadSuccess: " + unitId);
		}

		@Override
		public void onVideoLoadSuccess(String unitId) {
            Log.i("MySDK_Ads", "Mintegral InterstitialVideoAd onVideoLoadSuccess: " + unitId);
            // LOADED is set before onPrepared, so a listener that shows the ad from onPrepared
            // finds it ready.
            state = State.LOADED;
			interstitialAdListener.onPrepared();
		}

		@Override
		public void onVideoLoadFail(String errorMessage) {
			Log.i("MySDK_Ads", "Mintegral InterstitialVideoAd onVideoLoadFail: " + errorMessage);
            // No reload starts here; the next show() imitates a close, and that close starts the
            // load.
            state = State.NOT_LOADED;
		}

		@Override
		public void onAdShow() {
			Log.i("MySDK_Ads", "Mintegral InterstitialVideoAd onAdShow");
			interstitialAdListener.onShown();
		}

		@Override
		public void onAdClose(boolean isCompleteView) {
			Log.i("MySDK_Ads", "Mintegral InterstitialVideoAd onAdClose: " + isCompleteView);
            // The guard keeps a second load() from starting while one is already pending.
            if (state != State.LOADING) {
                state = State.LOADING;
                interstitialHandler.load();
            }
			interstitialAdListener.onClosed();
		}

		@Override
		public void onShowFail(String errorMessage) {
			Log.i("MySDK_Ads", "Mintegral InterstitialVideoAd onShowFail: " + errorMessage);
            // Same guard as on close, so a failed show also refills the ad.
            if (state != State.LOADING) {
                state = State.LOADING;
                interstitialHandler.load();
            }
			// The error code is fixed at "-1" because only a message is reported.
			interstitialAdListener.onError("-1", errorMessage);
		}

		@Override
		public void onVideoAdClicked(String unitId) {
			Log.i("MySDK_Ads", "Mintegral InterstitialVideoAd onVideoAdClicked: " + unitId);
			interstitialAdListener.onClicked();
		}
	}
}

/*
 * Wraps a Mintegral interactive ad handler as a StatefulInterstitialAd, keeping load progress in a
 * State field that the SDK callbacks update. The constructor registers the inner wrapper as the
 * SDK listener and then starts the first load. The wrapper sets the state and forwards events to
 * the app's InterstitialAdListener. A close or a failed show starts the next load unless one is
 * already running, so the ad refills itself after each use.
 */
package com.talrator.advertising;

import android.app.Activity;

import com.mintegral.msdk.interactiveads.out.InteractiveAdsListener;
import com.mintegral.msdk.interactiveads.out.MTGInteractiveHandler;
import com.talrator.common.Log;

import java.util.HashMap;
import java.util.Map;

public class MintegralInteractiveAd implements StatefulInterstitialAd {
	private final InterstitialListenerWrapper listener;
	private final MTGInteractiveHandler interstitialHandler;
	private State state = State.NOT_LOADED;

	public MintegralInteractiveAd(Activity activity, String unitId) {
		Map<String, Object> properties = new HashMap<>();
		properties.put("unit_id", unitId);
		interstitialHandler = new MTGInteractiveHandler(activity, properties);

		listener = new InterstitialListenerWrapper();
		// The wrapper is registered before load() is called, so it is in place when load callbacks
		// arrive.
		interstitialHandler.setInteractiveAdsListener(listener);

		state = State.LOADING;
		interstitialHandler.load();
	}

	@Override
	public State getState() {
		return state;
	}

	@Override
	public void show() {
		// LOADING and NOT_LOADED both take the else branch; with LOADING the close callback skips
		// load(), so no second request starts.
		if (state == State.LOADED) {
			interstitialHandler.show();
		} else {
			// Nothing to show: report a close and start loading the next ad
			listener.onInteractiveClosed();
		}
	}

	@Override
	public void setInterstitialAdListener(InterstitialAdListener interstitialAdListener) {
		listener.setInterstitialAdListener(interstitialAdListener);
		// A listener attached after loading finished would never hear onPrepared, because that
		// callback already fired; this replays it.
		if (state == State.LOADED) {
			interstitialAdListener.onPrepared();
		}
	}

	private class InterstitialListenerWrapper implements InteractiveAdsListener {
		/**
		 * A no-op default, so callbacks that arrive before setInterstitialAdListener() need no
		 * null checks.
		 */
		private InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
			@Override
			public void onShown() {
			}

			@Override
			public void onClicked() {
			}

			@Override
			public void onClosed() {
			}

			@Override
			public void onError(String errorCode, String errorMessage) {
			}

			@Override
			public void onPrepared() {
			}
		};

		void setInterstitialAdListener(InterstitialAdListener listener) {
			interstitialAdListener = listener;
		}

		@Override
		public void onInteractivelLoadSuccess(int unitId) {
			Log.i("MySDK_Ads", "Mintegral Interactive onInteractiveLoadSuccess: " + unitId);
			// The state becomes LOADED before onPrepared, so a listener that calls show() from
			// onPrepared finds the ad ready.
			state = State.LOADED;
			interstitialAdListener.onPrepared();
		}

		@Override
		public void onInterActiveMaterialLoadSuccess() {
			Log.i("MySDK_Ads", "Mintegral Interactive onInteractiveLoadSuccess");
		}

		@Override
		public void onInteractiveLoadFail(String unitId) {
			Log.i("MySDK_Ads", "Mintegral Interactive onInteracitveLoadFail: " + unitId);
			// No load starts here; a later show() on a NOT_LOADED ad reports a close, and that
			// close starts the next load.
			state = State.NOT_LOADED;
		}

		@Override
		public void onInteractiveShowSuccess() {
			Log.i("MySDK_Ads", "Mintegral Interactive onInteractiveShowSuccess");
			interstitialAdListener.onShown();
		}

		@Override
		public void onInteractiveShowFail(String errorMessage) {
			Log.i("MySDK_Ads", "Mintegral Interactive onInteractiveShowFail: " + errorMessage);
			// The guard keeps a second load() from starting while one is in progress.
			if (state != State.LOADING) {
				state = State.LOADING;
				interstitialHandler.load();
			}
			// The error code is fixed at "-1" because this callback gives only a message.
			interstitialAdListener.onError("-1", errorMessage);
		}

		@Override
		public void onInteractiveClosed() {
			Log.i("MySDK_Ads", "Mintegral Interactive onInteractiveClosed");
			if (state != State.LOADING) {
				state = State.LOADING;
				interstitialHandler.load();
			}
			interstitialAdListener.onClosed();
		}

		@Override
		public void onInteractiveAdClick() {
			Log.i("MySDK_Ads", "Mintegral Interactive onInteractiveAdClick");
			interstitialAdListener.onClicked();
		}

		@Override
		public void onInteractivePlayingComplete(boolean b) {
			Log.i("MySDK_Ads", "Mintegral Interactive onInteractivePlayingComplete, isComplete: " + b);
		}
	}
}

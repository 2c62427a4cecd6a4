/*
 * Adapts Mintegral's reward video handler to RewardedVideoAd, loading in the constructor and again
 * after each close. Readiness is answered by the handler's isReady(); the State field only decides
 * whether isLoaded() must start a new load. The inner wrapper turns SDK callbacks into started,
 * complete, cancel and error events for the app's listener. Complete events carry the rewards set
 * through setRewards().
 */
package com.talrator.advertising;

import android.app.Activity;

import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.mintegral.msdk.out.RewardVideoListener;
import com.talrator.common.Log;

public class MintegralVideoAd implements RewardedVideoAd {
	/**
	 * Stays empty until setRewards() is called, so a completed view before then hands the listener
	 * an empty array.
	 */
	private Reward[] rewards = new Reward[0];
	private final MTGRewardVideoHandler videoHandler;
	private State state = State.NOT_LOADED;
	private final RewardVideoListenerWrapper rewardVideoListener;
	
	public MintegralVideoAd(Activity activity, String unitId) {
		videoHandler = new MTGRewardVideoHandler(activity, unitId);
		rewardVideoListener = new RewardVideoListenerWrapper();
		videoHandler.setRewardVideoListener(rewardVideoListener);
		state = State.LOADING;
		Log.i("MySDK_Ads", "Going to load Mintegral RewardedVideo with videoHandler.load() in TalraTor MintegralVideoAd constructor.");
		videoHandler.load();
	}
	
	@Override
	public void show() {
		// Calls the handler whether or not a video is ready; readiness is checked only in
		// isLoaded().
		videoHandler.show("1");
	}
	
	@Override
	public boolean isLoaded() {
		// A load starts only when the state is NOT_LOADED and the handler has nothing ready, so
		// repeated polling does not stack requests. Example: after onShowFail sets NOT_LOADED with
		// no video ready, the next isLoaded() sets LOADING, calls load() and returns false.
		if (state == State.NOT_LOADED && !videoHandler.isReady()) {
			state = State.LOADING;
			Log.i("MySDK_Ads", "Going to load Mintegral RewardedVideo with videoHandler.load() in TalraTor MintegralVideoAd isLoaded() method.");
			videoHandler.load();
		}
		// The answer comes from the handler, not from the state field.
		return videoHandler.isReady();
	}
	
	@Override
	public void setRewardedVideoAdListener(RewardedVideoAdListener rewardedVideoAdListener) {
		rewardVideoListener.setRewardedVideoAdListener(rewardedVideoAdListener);
	}
	
	@Override
	public void setRewards(Reward[] rewards) {
		this.rewards = rewards;
	}
	
	private class RewardVideoListenerWrapper implements RewardVideoListener {
		/**
		 * A no-op default, so SDK callbacks before setRewardedVideoAdListener() need no null
		 * checks.
		 */
		private RewardedVideoAdListener listener = new RewardedVideoAdListener() {
			@Override public void onStarted() {}
			@Override public void onCancel() {}
			@Override public void onError(int errorCode, String errorMessage) {}
			@Override public void onComplete(Reward[] rewards) {}
		};

		void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
			this.listener = listener;
		}
		
		@Override
		public void onVideoLoadSuccess(String unitId) {
			Log.i("MySDK_Ads", "Mintegral RewardedVideo onVideoLoadSuccess: " + unitId);
            state = State.LOADED;
		}

		@Override
		public void onLoadSuccess(String unitId) {
			Log.i("MySDK_Ads", "Mintegral RewardedVideo onLoadSuccess: " + unitId);
            // Either load callback marks the ad LOADED.
            state = State.LOADED;
		}

		@Override
		public void onVideoLoadFail(String errorMessage) {
			Log.i("MySDK_Ads", "Mintegral RewardedVideo onVideoLoadFail: " + errorMessage);
			state = State.NOT_LOADED;
		}

		@Override
		public void onAdShow() {
			Log.i("MySDK_Ads", "Mintegral RewardedVideo onAdShow");
			listener.onStarted();
		}

		@Override
		public void onAdClose(boolean isCompleteView, String rewardName, float rewardAmount) {
			Log.i("MySDK_Ads", "Mintegral RewardedVideo onAdClose rewardinfo :RewardName:" + rewardName + "RewardAmount:" + rewardAmount + " isCompleteView：" + isCompleteView);
			// Both a completed and a cancelled view start a reload.
			if (isCompleteView) {
				// The listener gets the rewards from setRewards(); the SDK's rewardName and
				// rewardAmount are only logged.
				listener.onComplete(rewards);
			} else {
				listener.onCancel();
			}
			state = State.LOADING;
			Log.i("MySDK_Ads", "Going to load Mintegral RewardedVideo with videoHandler.load() in RewardVideoListener.onAdClose()");
			videoHandler.load();
		}

		@Override
		public void onShowFail(String errorMessage) {
			Log.i("MySDK_Ads", "Mintegral RewardedVideo onShowFail: " + errorMessage);
			// The state is set to NOT_LOADED, so the next isLoaded() starts a reload if the
			// handler is not ready.
			state = State.NOT_LOADED;
			// The error code is fixed at -1 because only a message is reported.
			listener.onError(-1, errorMessage);
		}

		@Override
		public void onVideoAdClicked(String unitId) {
			// Clicks are logged but not forwarded to the app listener.
			Log.i("MySDK_Ads", "Mintegral RewardedVideo onVideoAdClicked: " + unitId);
		}
	}
}

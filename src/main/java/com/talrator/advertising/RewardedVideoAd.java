/*
 * A rewarded video that the game can give rewards and a listener, ask whether it is loaded, and
 * show.
 */
package com.talrator.advertising;

public interface RewardedVideoAd {
    boolean isLoaded();
    void show();
    void setRewardedVideoAdListener(RewardedVideoAdListener listener);
    void setRewards(Reward[] rewards);
}

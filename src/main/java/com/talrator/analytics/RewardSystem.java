package com.talrator.analytics;

/**
 * A game's reward system, handed to the SDK with Settings.setRewardSystem.
 */
public interface RewardSystem {
}

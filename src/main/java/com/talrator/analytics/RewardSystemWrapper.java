/*
 * Holds the game's reward system. The field stays null until setRewardSystem is called.
 */
package com.talrator.analytics;

/**
 * The SDK's handle on the game's reward system, which may be set later.
 */
public class RewardSystemWrapper implements RewardSystem {
	private RewardSystem rewardSystem;

	public void setRewardSystem(RewardSystem rs) {
		rewardSystem = rs;
	}
}

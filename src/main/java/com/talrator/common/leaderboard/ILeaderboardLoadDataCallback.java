/*
 * Callback for the end of a leaderboard data load, carrying its result and a message.
 */
package com.talrator.common.leaderboard;

public interface ILeaderboardLoadDataCallback {
	/** resultCode is one of the MyLeaderboard codes. */
	void onLeaderboardDataLoaded(int resultCode, String message);
}

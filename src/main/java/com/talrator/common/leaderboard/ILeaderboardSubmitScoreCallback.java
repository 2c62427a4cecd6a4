/*
 * Callback for the end of a score submission, carrying its result code and a message.
 */
package com.talrator.common.leaderboard;

public interface ILeaderboardSubmitScoreCallback {
	/** resultCode is one of the MyLeaderboard codes. */
	void onScoreSubmitted(int resultCode, String message);
}

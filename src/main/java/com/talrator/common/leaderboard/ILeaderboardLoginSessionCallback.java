/*
 * Callback for the end of a leaderboard login session attempt, with its result and message.
 */
package com.talrator.common.leaderboard;

public interface ILeaderboardLoginSessionCallback {
	/** resultCode is one of the MyLeaderboard codes. */
	void onLoginSessionResult(int resultCode, String message);
}

/*
 * Sorts scores in descending order by swapping the arguments to Integer.compare; equal scores
 * compare as 0 and keep their order in a stable sort.
 */
package com.talrator.common.leaderboard;

import com.talrator.common.leaderboard.LeaderboardData.Score;

import java.util.Comparator;

/**
 * Rank order: the highest score first.
 */
public class ScoreComparator implements Comparator<Score> {
	@Override
	public int compare(Score a, Score b) {
		return Integer.compare(b.getScore(), a.getScore());
	}
}

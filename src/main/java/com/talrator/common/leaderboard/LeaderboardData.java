/*
 * Gson fills these plain fields from the reply. The initialisers give an empty array or a zero
 * Rank where the reply omits a part, so readers need not check for null there.
 */
package com.talrator.common.leaderboard;

/**
 * The leaderboard reply (Gson): each board with its top 10 scores and the player's own rank.
 */
public class LeaderboardData {
	private LeaderboardObj[] leaderboards = new LeaderboardObj[0];

	public LeaderboardObj[] getLeaderboards() {
		return leaderboards;
	}

	/**
	 * One board: its id, its top scores in the order sent, and the player's own standing.
	 */
	public static class LeaderboardObj {
		private String leaderboardid;
		private Score[] top10 = new Score[0];
		private Rank rank = new Rank();

		public String getLeaderboardid() { return leaderboardid; }
		public void setLeaderboardid(String leaderboardid) { this.leaderboardid = leaderboardid; }
		public Score[] getTop10() { return top10; }
		public void setTop10(Score[] top10) { this.top10 = top10; }
		public Rank getRank() { return rank; }
		public void setRank(Rank rank) { this.rank = rank; }
	}

	/**
	 * The player's own position and score on a board; both stay 0 when the reply has no rank.
	 */
	public static class Rank {
		private int rank;
		private int score;

		public int getRank() { return rank; }
		public void setRank(int rank) { this.rank = rank; }
		public int getScore() { return score; }
		public void setScore(int score) { this.score = score; }
	}

	/**
	 * One row of a top list; currentPlayer marks the player's own row, and ScoreComparator orders
	 * these rows by score.
	 */
	public static class Score {
		private String name;
		private String playerid;
		private int position;
		private int score;
		private boolean currentPlayer;

		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public String getPlayerid() { return playerid; }
		public void setPlayerid(String playerid) { this.playerid = playerid; }
		public int getPosition() { return position; }
		public void setPosition(int position) { this.position = position; }
		public int getScore() { return score; }
		public void setScore(int score) { this.score = score; }
		public boolean isCurrentPlayer() { return currentPlayer; }
		public void setCurrentPlayer(boolean currentPlayer) { this.currentPlayer = currentPlayer; }
	}
}

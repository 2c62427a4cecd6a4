/*
 * Checks how DBboard merges a server leaderboard reply with the scores stored locally for the
 * player. insertResult stores local results, insertGlobalResultData takes the server's boards with
 * the player's id, and getGlobalResults returns the merged board. order flattens a board into
 * position, name and score entries, starred for the current player, so one string compares the
 * whole order.
 */
package com.talrator.common.leaderboard;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.google.gson.Gson;
import com.talrator.SdkTestSupport;
import com.talrator.common.leaderboard.LeaderboardData.LeaderboardObj;
import com.talrator.common.leaderboard.LeaderboardData.Score;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBboardTest {

    @Test
    public void serverBoardMergesWithThePlayersBetterLocalScoreInRankOrder() throws Exception {
        Activity game = SdkTestSupport.startGame();
        DBboard board = new DBboard(game);
        board.setActivity(game);
        // Two local results for "me": 300, then 350.
        board.insertResult("weekly", "me", 300, 1L, "Me");
        board.insertResult("weekly", "me", 350, 2L, "Me");

        LeaderboardData reply = new Gson().fromJson("{\"leaderboards\":[{\"leaderboardid\":\"weekly\",\"rank\":{\"rank\":2,\"score\":350},"
                + "\"top10\":[{\"name\":\"Ann\",\"playerid\":\"ann\",\"position\":1,\"score\":500},"
                + "{\"name\":\"Me\",\"playerid\":\"me\",\"position\":3,\"score\":200,\"currentPlayer\":true},"
                + "{\"name\":\"Bob\",\"playerid\":\"bob\",\"position\":2,\"score\":320}]}]}", LeaderboardData.class);
        // The server has the player third with 200; the local 350 is better, so the player's row
        // shows 350 and the rows are re-ranked by score, 500, 350, 320, as positions 1 to 3.
        board.insertGlobalResultData(reply.getLeaderboards(), "me");

        LeaderboardObj weekly = board.getGlobalResults("weekly")[0];
        assertEquals("1Ann500 2Me350* 3Bob320 ", order(weekly));
        // The rank object is kept as the server sent it.
        assertEquals(2, weekly.getRank().getRank());

        // A better score from the server takes the place of the player's local one.
        board.insertGlobalResultData(new Gson().fromJson("{\"leaderboards\":[{\"leaderboardid\":\"weekly\",\"rank\":{\"rank\":2,\"score\":400},"
                + "\"top10\":[{\"name\":\"Ann\",\"playerid\":\"ann\",\"position\":1,\"score\":500},"
                + "{\"name\":\"Me\",\"playerid\":\"me\",\"position\":2,\"score\":400,\"currentPlayer\":true}]}]}", LeaderboardData.class)
                .getLeaderboards(), "me");
        // Now the server's 400 beats the local 350 and is kept.
        assertEquals("1Ann500 2Me400* ", order(board.getGlobalResults("weekly")[0]));

        // With an older row of the player's on the board, the best of the rows is the one compared.
        board.insertGlobalResultData(new Gson().fromJson("{\"leaderboards\":[{\"leaderboardid\":\"weekly\",\"rank\":{\"rank\":2,\"score\":400},"
                + "\"top10\":[{\"name\":\"Me\",\"playerid\":\"me\",\"position\":3,\"score\":300},"
                + "{\"name\":\"Me\",\"playerid\":\"me\",\"position\":2,\"score\":380,\"currentPlayer\":true}]}]}", LeaderboardData.class)
                .getLeaderboards(), "me");
        // The player has two rows, 300 and the current 380; the current row shows 400 and moves to
        // position 1, while the older 300 row stays unstarred at 2.
        assertEquals("1Me400* 2Me300 ", order(board.getGlobalResults("weekly")[0]));
    }

    /**
     * An empty top-10 gives an empty string; every entry ends with a space.
     */
    private static String order(LeaderboardObj board) {
        StringBuilder order = new StringBuilder();
        for (Score s : board.getTop10()) {
            order.append(s.getPosition()).append(s.getName()).append(s.getScore()).append(s.isCurrentPlayer() ? "*" : "").append(" ");
        }
        return order.toString();
    }
}

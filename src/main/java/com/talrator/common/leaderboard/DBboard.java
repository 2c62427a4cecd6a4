/*
 * Keeps a local SQLite copy of leaderboards in three tables: the player's own submitted results,
 * per-board global rows with positions and a current-player flag, and per-board rank rows.
 * insertGlobalResultData merges server data into the global table and insertResult stores a new
 * local score; both end in sortGlobalTable, which reorders a board's rows and rewrites their
 * positions. getGlobalResults reads rows back as LeaderboardObj arrays grouped by board id. Fetch
 * times live in SharedPreferences reached through the Activity passed to setActivity, so
 * setActivity must be called before insertGlobalResultData, insertResult or any sort.
 */
package com.talrator.common.leaderboard;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talrator.common.Log;
import com.talrator.common.Settings;
import com.talrator.common.leaderboard.LeaderboardData.LeaderboardObj;
import com.talrator.common.leaderboard.LeaderboardData.Rank;
import com.talrator.common.leaderboard.LeaderboardData.Score;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class DBboard extends SQLiteOpenHelper
{
    private static final String DATABASE_NAME = "leaderboard";
    /**
     * Changing this value makes onUpgrade drop and recreate every table, discarding all stored
     * results.
     */
    private static final int DATABASE_VERSION = 13;
    private static final String TABLE_RESULTS = "results";
    private static final String TABLE_RESULTS_GLOBAL = "global_results";
    private static final String TABLE_RANKS = "ranks";
    /**
     * Autoincrement row key in all three tables; KEY_ID holds the board id in both result tables,
     * while the ranks table uses KEY_LEADERBOARD_ID.
     */
    private static final String KEY_RID = "cid";
    private static final String KEY_ID = "id";
    private static final String KEY_PLAYERID = "name";
    private static final String KEY_RESULT = "result";
    private static final String KEY_RANK = "rank";
    private static final String KEY_LEADERBOARD_ID = "leaderboard";
    private static final String KEY_TIMESTAMP = "timestamp";
    private static final String KEY_PLAYERNAME = "playername";
    private static final String KEY_POSITION = "position";
    private static final String KEY_ISCURRENT_PLAYER = "iscurrent";
    /**
     * Holds the fetch time in seconds written by insertGlobalResultData and copied again by
     * sortGlobalTable.
     */
    private static final String KEY_GLOBAL_FETCHED = "updated";
	/**
	 * Source of the SharedPreferences used for fetch times; stays null until setActivity is
	 * called.
	 */
	private Activity activity;
    private static final String CREATE_RESULTS_TABLE = "create table " + TABLE_RESULTS + "("
            + KEY_RID + " integer primary key autoincrement, " + KEY_ID + " text, " + KEY_PLAYERID + " text, " + KEY_RESULT + " integer, " + KEY_TIMESTAMP + " integer, " + KEY_PLAYERNAME + " text);";
    private static final String CREATE_RESULTS_GLOBAL_TABLE = "create table " + TABLE_RESULTS_GLOBAL + "("
            + KEY_RID + " integer primary key autoincrement, " + KEY_ID + " text, " + KEY_PLAYERID + " text, " + KEY_RESULT + " integer, " + KEY_TIMESTAMP + " long, " + KEY_PLAYERNAME + " text, " + KEY_GLOBAL_FETCHED + " integer, " + KEY_POSITION + " integer, " + KEY_ISCURRENT_PLAYER + " integer);";
    private static final String CREATE_RANK_TABLE = "create table " + TABLE_RANKS + " ("
            + KEY_RID + " integer primary key autoincrement, " + KEY_LEADERBOARD_ID + " text, " + KEY_RANK + " integer, " + KEY_RESULT + " integer);";

    public DBboard(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL(CREATE_RESULTS_TABLE);
        db.execSQL(CREATE_RESULTS_GLOBAL_TABLE);
        db.execSQL(CREATE_RANK_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Upgrades do not migrate: every table is dropped and rebuilt empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RESULTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RESULTS_GLOBAL);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RANKS);

        onCreate(db);
    }

    public void setActivity(Activity activity)
    {
        this.activity = activity;
    }

    private Cursor getResultsGlobalCursor()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        // Ordering by board id first puts each board's rows next to each other, which the grouping
        // in getGlobalResultsObjects relies on.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_RESULTS_GLOBAL + " ORDER BY " + KEY_ID + ", " + KEY_POSITION, null);
        return cursor;
    }

    private Cursor getResultsGlobalCursor(String leaderboard)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_RESULTS_GLOBAL + " WHERE " + KEY_ID + "=? ORDER BY " + KEY_POSITION, new String[] { String.valueOf(leaderboard) });
        return cursor;
    }

    private Rank getRank(String leaderboard)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        // At most one row; if none matches, the loop does not run and a Rank with its default
        // values is returned.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_RANKS + " WHERE " + KEY_LEADERBOARD_ID + " = ? LIMIT 1", new String[] { String.valueOf(leaderboard) });

        cursor.moveToFirst();

        Rank rank = new Rank();

        while (!cursor.isAfterLast())
        {
            rank.setRank(cursor.getInt(cursor.getColumnIndex(KEY_RANK)));
            rank.setScore(cursor.getInt(cursor.getColumnIndex(KEY_RESULT)));
            cursor.moveToNext();
        }

        return rank;
    }

    // return all results as LeaderboardObj[] object array
    public LeaderboardObj[] getGlobalResults(String leaderboard)
    {
        return getGlobalResultsObjects(getResultsGlobalCursor(leaderboard));
    }

    public LeaderboardObj[] getGlobalResults()
    {
        return getGlobalResultsObjects(getResultsGlobalCursor());
    }

    /**
     * Walks the cursor once, starting a new score list whenever the board id differs from the
     * previous row, so rows must arrive grouped by id. For rows A, A, B the map ends as A with two
     * scores and B with one, the last group being stored after the loop. Each group becomes one
     * LeaderboardObj with its rank from getRank; the array order follows HashMap iteration, not
     * the cursor. An empty cursor gives an empty array.
     */
    private LeaderboardObj[] getGlobalResultsObjects(Cursor cursor)
    {
        if (cursor.getCount() == 0)
            return new LeaderboardObj[0];

        cursor.moveToFirst();

        HashMap<String, ArrayList<Score>> tsa = new HashMap<String, ArrayList<Score>>();
        ArrayList<Score> scoreList = new ArrayList<Score>();
        String tmpId = "";

        while (!cursor.isAfterLast())
        {
            if (!cursor.getString(cursor.getColumnIndex(KEY_ID)).equals(tmpId))
            {
                // Skips storing on the first row, where tmpId still holds its empty start value.
                if (!tmpId.equals(""))
                    tsa.put(tmpId, scoreList);

                scoreList = new ArrayList<Score>();
                tmpId = cursor.getString(cursor.getColumnIndex(KEY_ID));
            }

            Score score = new Score();
            score.setName(cursor.getString(cursor.getColumnIndex(KEY_PLAYERNAME)));
            score.setPlayerid(cursor.getString(cursor.getColumnIndex(KEY_PLAYERID)));
            score.setPosition(cursor.getInt(cursor.getColumnIndex(KEY_POSITION)));
            score.setScore(cursor.getInt(cursor.getColumnIndex(KEY_RESULT)));

            boolean isCurrent = false;

            // The flag column is stored as 1 or 0; only 1 counts as the current player.
            if (cursor.getInt(cursor.getColumnIndex(KEY_ISCURRENT_PLAYER)) == 1)
                isCurrent = true;

            score.setCurrentPlayer(isCurrent);

            scoreList.add(score);

            cursor.moveToNext();
        }

        tsa.put(tmpId, scoreList); // Add the last id

        Log.i("MySDK_Leaderboard", "tsa SIZE " + tsa.size());

        Set<String> keys = tsa.keySet();

        LeaderboardObj[] lObj = null;
        ArrayList<LeaderboardObj> leaderboards = new ArrayList<LeaderboardObj>();

        for (String key : keys)
        {
            LeaderboardObj obj = new LeaderboardObj();
            ArrayList<Score> scores = tsa.get(key);
            Score[] scoresFinal = scores.toArray(new Score[scores.size()]);
            obj.setTop10(scoresFinal);
            Rank rank = getRank(key);
            obj.setRank(rank);
            obj.setLeaderboardid(key);

            leaderboards.add(obj);
        }

        lObj = leaderboards.toArray(new LeaderboardObj[leaderboards.size()]);

        return lObj;
    }

    // Insert results into global table
    public void insertGlobalResultData(LeaderboardObj[] lObj, String currentPlayerId)
    {
        // A general key and one key per board hold the fetch time in seconds since the epoch; the
        // general key is written even when no boards arrive.
        SharedPreferences prefs = activity.getSharedPreferences("com.talrator." + Settings.Instance.getAppID(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        long currentTime = Calendar.getInstance().getTimeInMillis() / 1000;
        editor.putLong("leaderboard_data_fetched_", currentTime);
        editor.apply();

        if (lObj.length == 0)
        {
            editor.putLong("leaderboard_data_fetched_", currentTime);
            editor.apply();
            Log.i("MySDK_Leaderboard", "On insertGlobalResultData(). Length zero, nothing to insert.");
            return;
        }

        Log.i("MySDK_Leaderboard", "On insertGlobalResultData(). Inserting values.");
        SQLiteDatabase db = this.getWritableDatabase();
        // Clear and recreate the local results table
        db.execSQL("DELETE FROM " + TABLE_RESULTS);
        db.execSQL("DROP TABLE " + TABLE_RESULTS);
        db.execSQL(CREATE_RESULTS_TABLE);

        db.beginTransaction();

        try
        {
            editor.putLong("leaderboard_data_fetched_", currentTime);
            editor.apply();

            for (LeaderboardObj leaderboard : lObj)
            {
                // Delete other players' results from local global table before inserting from json
            	db.execSQL("DELETE FROM " + TABLE_RESULTS_GLOBAL + " WHERE " + KEY_ID + " = ? AND " + KEY_PLAYERID + " != ?", new Object[] { String.valueOf(leaderboard.getLeaderboardid()), String.valueOf(currentPlayerId) });
                db.execSQL("DELETE FROM " + TABLE_RANKS + " WHERE " + KEY_LEADERBOARD_ID + " = ?", new Object[] { String.valueOf(leaderboard.getLeaderboardid()) });

                editor.putLong("leaderboard_data_fetched_" + leaderboard.getLeaderboardid(), currentTime);

                for (Score score : leaderboard.getTop10())
                {
                    ContentValues values = new ContentValues();
                    values.put(KEY_ID, leaderboard.getLeaderboardid());
                    values.put(KEY_PLAYERID, score.getPlayerid());
                    // Global rows get an empty timestamp; the fetch time goes into
                    // KEY_GLOBAL_FETCHED instead.
                    values.put(KEY_TIMESTAMP, "");
                    values.put(KEY_PLAYERNAME, score.getName());
                    values.put(KEY_POSITION, score.getPosition());

                    int isCurrent = 0;

                    if (score.isCurrentPlayer())
                        isCurrent = 1;

                    values.put(KEY_ISCURRENT_PLAYER, isCurrent);

                    int newScore = score.getScore();
                    
                    // For the current player the server score is kept only if it beats the stored
                    // one. Stored 120 against server 100 skips the insert, leaving the 120 row and
                    // setting 120 on the Score object; stored 80 against 100 deletes the 80 row
                    // and inserts 100. With no stored row getTopResult gives 0, so any positive
                    // server score is inserted.
                    if (isCurrent == 1)
                    {
                        int oldScore = getTopResult(leaderboard.getLeaderboardid(), currentPlayerId);
                        
                        Log.d("MySDK_Leaderboard", "Current player found, old score: " + oldScore + ", new score: " + newScore + ". Board: " + leaderboard.getLeaderboardid());
                        
                        if (oldScore >= newScore)
                        {
                            Log.d("MySDK_Leaderboard", "Old score is better, let's keep it.");
                            score.setScore(oldScore);
                            continue;
                        }

                        db.execSQL("DELETE FROM " + TABLE_RESULTS_GLOBAL + " WHERE " + KEY_ID + " = ? AND " + KEY_PLAYERID + " = ?", new Object[] { String.valueOf(leaderboard.getLeaderboardid()), String.valueOf(currentPlayerId) });
                    }

                    values.put(KEY_RESULT, newScore);

                    values.put(KEY_GLOBAL_FETCHED, currentTime);
                    db.insert(TABLE_RESULTS_GLOBAL, null, values);
                    
                }

                Rank rank = leaderboard.getRank();
                ContentValues values = new ContentValues();
                values.put(KEY_LEADERBOARD_ID, leaderboard.getLeaderboardid());
                values.put(KEY_RANK, rank.getRank());
                values.put(KEY_RESULT, rank.getScore());
                db.insert(TABLE_RANKS, null, values);
                
                // Runs inside this transaction and rewrites the board's rows with positions
                // counted from 1.
                sortGlobalTable(leaderboard.getLeaderboardid());
            }

            db.setTransactionSuccessful();
            Log.i("MySDK_Leaderboard", "On insertGlobalResultData(). Inserted values.");
        }
        finally
        {
            // Applies the per-board fetch-time keys put during the loop, whether or not the
            // inserts succeeded.
            editor.apply();
            db.endTransaction();
        }
    }

    public Cursor getTopResultCursor(String leaderboard, String playerId)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        // Highest result for this player on this board, at most one row.
        Cursor cursor = db.rawQuery("select * from " + TABLE_RESULTS_GLOBAL + " where " + KEY_ID + "=?" + " AND " + KEY_PLAYERID + " = ?" + " order by " + KEY_RESULT + " desc limit 1", new String[] { String.valueOf(leaderboard), String.valueOf(playerId) });
        return cursor;
    }

    public int getTopResult(String leaderboard, String playerId)
    {
        Cursor cursor = getTopResultCursor(leaderboard, playerId);
        cursor.moveToFirst();

        if (!cursor.isAfterLast())
        {
            return cursor.getInt(cursor.getColumnIndex(KEY_RESULT));
        }

        // 0 when the player has no row on the board.
        return 0;
    }

    /**
     * True when no stored row exists; false when the stored best is equal or higher, so with 50
     * stored, 50 is not better and 51 is.
     */
    public boolean isBetterResult(String leaderboard, int newResult, String playerId)
    {
        boolean isBetter = true;
        Cursor cur = getTopResultCursor(leaderboard, playerId);
        cur.moveToFirst();

        while (!cur.isAfterLast())
        {
            Log.i("Leaderboard", "Previous: " + cur.getInt(cur.getColumnIndex(KEY_RESULT)));
            Log.i("Leaderboard", "Current: " + newResult);
            if (cur.getInt(cur.getColumnIndex(KEY_RESULT)) >= newResult)
            {
                isBetter = false;
            }

            cur.moveToNext();
        }

        return isBetter;
    }

    public boolean insertResult(String leaderboard, String playerId, int result, long timestamp, String playername)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_ID, leaderboard);
        values.put(KEY_PLAYERID, playerId);
        values.put(KEY_RESULT, result);
        values.put(KEY_TIMESTAMP, timestamp);
        values.put(KEY_PLAYERNAME, playername);
        // Every call adds a row to the submissions table; only the global table is checked for an
        // existing entry.
        db.insert(TABLE_RESULTS, null, values);
        
        Cursor cur = db.rawQuery("SELECT * FROM " + TABLE_RESULTS_GLOBAL + " WHERE " + KEY_ID + " = ? AND " + KEY_PLAYERID + " = ?", new String[] { String.valueOf(leaderboard), String.valueOf(playerId) });

        if (cur.getCount() == 0)
        {
        	Log.d("MySDK_Leaderboard", "Did not find local score for board: " + leaderboard + ". Inserting.");
        	
            // Score not found, let's add
            ContentValues innerValues = new ContentValues();
            innerValues.put(KEY_ID, leaderboard);
            innerValues.put(KEY_PLAYERID, playerId);
            innerValues.put(KEY_RESULT, result);
            innerValues.put(KEY_TIMESTAMP, timestamp);
            innerValues.put(KEY_PLAYERNAME, playername);
            innerValues.put(KEY_ISCURRENT_PLAYER, 1);
            // A new entry starts at position 1 flagged as the current player; sortGlobalTable then
            // assigns its real position.
            innerValues.put(KEY_POSITION, 1);
            db.insert(TABLE_RESULTS_GLOBAL, null, innerValues);
            
            db.close();
            
            sortGlobalTable(leaderboard);
        }
        else
        {
        	Log.d("MySDK_Leaderboard", "Updating existing score");
        	
        	// Score found, let's update
        	db.execSQL("UPDATE " + TABLE_RESULTS_GLOBAL + " SET " + KEY_RESULT + " = " + Integer.toString(result) + " WHERE " + KEY_PLAYERID + " = ? AND " + KEY_ID + " = ?", new Object[] { String.valueOf(playerId), String.valueOf(leaderboard) });
        	db.close();
        	
        	sortGlobalTable(leaderboard);
        }

        // Returns true on both paths.
        return true;
    }
    
    /**
     * Sorts the specified local leaderboard table to the correct rank order.
     */
    private void sortGlobalTable(String boardToSort)
    {
    	Log.d("MySDK_Leaderboard", "On sortGlobalTable(board), board: " + boardToSort);
		
		LeaderboardObj[] localBoard = getGlobalResultsObjects(getResultsGlobalCursor(boardToSort));
		Score[] localScores = localBoard[0].getTop10();
		
		List<Score> scoreList = new ArrayList<Score>();
		Collections.addAll(scoreList, localScores);
		Collections.sort(scoreList, new ScoreComparator());
		
		Log.d("MySDK_Leaderboard", "Sorted score list -->");
		for (Score score : scoreList)
		{
			Log.d("MySDK_Leaderboard", score.getName() + ", " + Integer.toString(score.getScore()));
		}
		Log.d("MySDK_Leaderboard", "<-- Sorted score list");

		// Replace old score list with sorted list
		localBoard[0].setTop10(scoreList.toArray(new Score[scoreList.size()]));

		SQLiteDatabase db = this.getWritableDatabase();

		// Delete old board
		db.execSQL("DELETE FROM " + TABLE_RESULTS_GLOBAL + " WHERE " + KEY_ID + " = ?", new Object[] { String.valueOf(boardToSort) });

		db.beginTransaction();
		
		try
		{
		    SharedPreferences prefs = activity.getSharedPreferences("com.talrator." + Settings.Instance.getAppID(), Context.MODE_PRIVATE);
	        long currentTime = prefs.getLong("leaderboard_data_fetched_" + boardToSort, 0);
			int position = 1;
			
			for (LeaderboardObj leaderboard : localBoard)
			{
				for (Score score : leaderboard.getTop10())
				{
					ContentValues values = new ContentValues();
					values.put(KEY_ID, leaderboard.getLeaderboardid());
					values.put(KEY_PLAYERID, score.getPlayerid());
					values.put(KEY_RESULT, score.getScore());
					values.put(KEY_TIMESTAMP, "");
					values.put(KEY_PLAYERNAME, score.getName());
					values.put(KEY_POSITION, position);
					position++;
					values.put(KEY_ISCURRENT_PLAYER, score.isCurrentPlayer() ? 1 : 0);
					values.put(KEY_GLOBAL_FETCHED, currentTime);
					
					db.insert(TABLE_RESULTS_GLOBAL, null, values);
				}
				
				Rank rank = leaderboard.getRank();
                ContentValues values = new ContentValues();
                values.put(KEY_LEADERBOARD_ID, leaderboard.getLeaderboardid());
                values.put(KEY_RANK, rank.getRank());
                values.put(KEY_RESULT, rank.getScore());
                db.insert(TABLE_RANKS, null, values);
			}
			
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
    }
    
    public String[] getLocalLeaderboardNames()
    {
    	List<String> boardNames = new ArrayList<String>();
    	
    	// GROUP BY board id yields one row per board, so each id appears once.
    	Cursor cursor = this.getWritableDatabase().rawQuery("SELECT * FROM " + TABLE_RESULTS_GLOBAL + " GROUP BY " + KEY_ID, null);
    	cursor.moveToFirst();
    	
    	while (!cursor.isAfterLast())
    	{
    		boardNames.add(cursor.getString(cursor.getColumnIndex(KEY_ID)));
    		cursor.moveToNext();
    	}
    	
    	return boardNames.toArray(new String[boardNames.size()]);
    }
}

/*
 * Offers a static leaderboard API in which every method either does nothing or returns an empty
 * default: no leaderboard names, an inactive status, and newly created data objects. None of the
 * methods calls the callback passed to it, so callers that wait on a callback get no result. Calls
 * can come in any order, since no method depends on another having run.
 */
package com.talrator.leaderboard;

import android.app.Activity;

import com.talrator.common.leaderboard.ILeaderboardLoadDataCallback;
import com.talrator.common.leaderboard.ILeaderboardLoginSessionCallback;
import com.talrator.common.leaderboard.ILeaderboardSubmitScoreCallback;
import com.talrator.common.leaderboard.Leaderboard;
import com.talrator.common.leaderboard.LeaderboardData;

@Deprecated
public class MyLeaderboard {
	private static Leaderboard leaderboard;
	
	/**
	 * Integer result codes: zero means success, and one through eight each name a separate failure
	 * reason.
	 */
	public static final int SUCCESS_CODE = 0;
	public static final int ERROR_CODE_INVALID_JSON = 1;
	public static final int ERROR_CODE_INVALID_NAME = 2;
	public static final int ERROR_CODE_ALREADY_LOGGED_IN = 3;
	public static final int ERROR_CODE_NOT_LOGGED_IN = 4;
	public static final int ERROR_CODE_PERSONAL_RECORD_NOT_BROKEN = 5;
	public static final int ERROR_CODE_SERVER_NOT_AVAILABLE = 6;
	public static final int ERROR_CODE_SESSION_ID_NOT_VALID = 7;
	public static final int ERROR_CODE_NO_CONNECTION = 8;
    
	
    public static void initialize(Activity activity){
    	
    	
    }
    
    public static String[] getLeaderboardNames()
    {
       return new String[0];
    }
    
    /**
     * Always false, so callers that check this first will skip leaderboard features.
     */
    public static boolean isLeaderboardActivated()
    {
       return false;
    }

    public static void loginSession(Activity activity, ILeaderboardLoginSessionCallback callback){
    	
    
    }
    
    public static void loadLeaderboardData(Activity activity, ILeaderboardLoadDataCallback callback){
    	
    }
    
    public static void loadLeaderboardData(Activity activity, String leaderboardName, ILeaderboardLoadDataCallback callback){
    	
    }
    
    /**
     * Builds a new empty object on each call instead of returning stored data, so changes a caller
     * makes to it are not kept.
     */
    public static LeaderboardData getLeaderboardData(Activity activity){
    	return new LeaderboardData();
    }
    
    public static LeaderboardData.LeaderboardObj getLeaderboardData(Activity activity, String leaderboardName){
    	return new LeaderboardData.LeaderboardObj();
    }
    
    /**
     * The score, player name and callback are all ignored, and nothing is sent anywhere.
     */
    public static void submitScore(Activity activity, String leaderboardName, int score, String playerName, ILeaderboardSubmitScoreCallback callback){
    	
    }
    

}

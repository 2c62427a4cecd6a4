/*
 * Stores string values in a SharedPreferences file, each paired with an integer revision under key
 * + "~~rev", and asks the backup service to save after each successful commit. GetValue, SetValue
 * and SetValueIf all go through GetValueEx first. On its first read, GetValueEx copies the older
 * preferences file into the current one. SetValue and SetValueIf write the revision they read plus
 * one.
 */
package com.taltatia.mortar;

import android.app.backup.BackupManager;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;

public class KeyStore
{
	static final String USERSTORE_FILE = "userstore";
	/**
	 * Lowest revision GetValueEx reports, so the first SetValue on a new key stores 1000001.
	 */
	static final int STARTING_REVISION_NUMBER = 1000000;	
	
 	public static String GetUserStoreFilename()
 	{
		return USERSTORE_FILE;
 	}

 	public static String GetOldUserStoreFilename()
 	{
 		return MortarApplication.getContext().getApplicationInfo().packageName + ".UserStore";
 	}

	private static SharedPreferences GetSharedPreferences()
	{
		return MortarApplication.getContext().getSharedPreferences(GetUserStoreFilename(), 0);
	}
	
	/**
	 * Built when the class initialises, reading MortarApplication's context at that moment, so
	 * KeyStore should first be used after MortarApplication.onCreate has set it.
	 */
	static final BackupManager s_backupManager = new BackupManager(MortarApplication.getContext()); 

	/**
	 * Only Boolean, Float, Integer, Long and String entries are copied. The "userstore-v2" marker
	 * goes in the same commit, so a failed commit leaves it unset and the next read tries the copy
	 * again.
	 */
	private static void MigrateUserStore(SharedPreferences newStore)
	{
		SharedPreferences oldStore = MortarApplication.getContext().getSharedPreferences(GetOldUserStoreFilename(), 0);
		SharedPreferences.Editor editor = newStore.edit();
		editor.putBoolean("userstore-v2", true);
		Map<String, ?> prefs = oldStore.getAll();
    for(Map.Entry<String,?> entry : prefs.entrySet())
    {
    	Object val = entry.getValue();
    	String key = entry.getKey();
    	if(val instanceof Boolean) editor.putBoolean(key, (Boolean)val);
    	else if(val instanceof Float) editor.putFloat(key, (Float)val);
    	else if (val instanceof Integer) editor.putInt(key, (Integer)val);
		else if (val instanceof Long) editor.putLong(key, (Long)val);
		else if (val instanceof String) editor.putString(key, (String)val);
    }
		
		if(editor.commit())
			s_backupManager.dataChanged();
		else
			Log.e("taltatia.Mortar.KeyStore", "Failed to migrate userstore file");
	}
	
	/**
	 * rev is a one-element out parameter. A string is returned only when its revision entry
	 * exists, otherwise "". The revision is raised to at least STARTING_REVISION_NUMBER: a stored
	 * 5 or a missing -1 both report 1000000, while 1000007 reports 1000007. On an error it logs
	 * and returns "".
	 */
	public static String GetValueEx(String key, Integer rev[])
	{	
		String ret = "";
		try
		{
			SharedPreferences sp = GetSharedPreferences();
			
			if(!sp.contains("userstore-v2")) 
			{
				Log.i("taltatia.Mortar.KeyStore", "Migrating userstore file");
				MigrateUserStore(sp);
			}
		
			int highRev = -1;
			String curr = sp.getString(key, "");
			int currRev = sp.getInt(key + "~~rev", -1);
	
			if (currRev > highRev)
			{
				ret = curr;
				highRev = currRev;
			}
			rev[0] = highRev;
			if (rev[0] < STARTING_REVISION_NUMBER)
			{
				rev[0] = STARTING_REVISION_NUMBER;
			}
		}
		catch(Exception e)
		{
			Log.e("taltatia.Mortar.KeyStore", "Exception thrown in GetValueEx("+key+")");
			Log.e("taltatia.Mortar.KeyStore", e.toString());
			ret = "";
		}
	    return ret;
	}
	
	/**
	 * Writes the value and its revision in one commit and returns whether it succeeded; an
	 * exception logs and gives false.
	 */
	public static boolean SetValueEx(String key, String value, Integer rev)
	{	
		boolean committed = false;
		try
		{
			SharedPreferences sp = GetSharedPreferences();
			SharedPreferences.Editor ed = sp.edit();
			ed.putString(key, value);
			ed.putInt(key + "~~rev",(int)rev);
			committed = ed.commit();
			if (committed) 
			{
				Log.i("taltatia.mortar.KeyStore", "flagging sharedprefs for backup");
				s_backupManager.dataChanged();
			}
		}
		catch(Exception e)
		{
			Log.e("taltatia.Mortar.KeyStore", "Exception thrown in SetValueEx("+key+", "+value+")");
			Log.e("taltatia.Mortar.KeyStore", e.toString());
			committed = false;
		}
	    return committed;			
	}

	public static String GetValue(String key)
	{
		Integer rev[] = {STARTING_REVISION_NUMBER};
		return GetValueEx(key, rev);
	}

	public static boolean SetValue(String key, String value)
	{
		Integer rev[] = {STARTING_REVISION_NUMBER};
		GetValueEx(key, rev);
		rev[0] = rev[0] + 1;
		return SetValueEx(key, value, rev[0]);
	}
	
	/**
	 * Writes only when the stored value is empty, equals cond, or cond is null or empty. For
	 * example, stored "a" with cond "b" writes nothing and returns false.
	 */
	public static boolean SetValueIf(String key, String value, String cond)
	{
		boolean hasExecuted = false;
		try
		{
			Integer rev[] = {STARTING_REVISION_NUMBER};
			String keyVal = GetValueEx (key, rev);
			hasExecuted = keyVal == null || keyVal.length() == 0 || keyVal.equals(cond) || cond == null || cond.length() == 0;
			if (hasExecuted)
			{
				rev[0] = rev[0] + 1;
				hasExecuted = SetValueEx(key, value, rev[0]);
			}
		}
		catch(Exception e)
		{
			Log.e("taltatia.Mortar.KeyStore", "Exception thrown in SetValueIf("+key+", "+value+", "+cond+")");
			Log.e("taltatia.Mortar.KeyStore", e.toString());
		}
		return hasExecuted;
	}
}

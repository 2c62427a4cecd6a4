/*
 * Stores guest login results in one SQLite table keyed by open_id, using static helpers on the
 * shared GuestUserDBHelper. saveUserLoginRet checks with hasUserLoginRet whether the open_id
 * exists, then updates or inserts. Both paths build the row through userLoginRet2CV, which stamps
 * update_at with the current time and marks the row active. readLastUserLoginRet orders by
 * update_at descending, so it returns the most recently saved or cleared row, mapped through
 * getColumnData. pf, pf_key and the registration channel are written with putEnValues and read
 * back with getDesStringByName. open_id stays plain so it can be matched in WHERE clauses.
 */
package com.tencent.ysdk.shell.module.user.impl.guest.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.database.BaseTableModel;
import com.tencent.ysdk.shell.framework.database.DBQueryParams;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.user.impl.guest.GuestUserLoginRet;

public class GuestUserTableModel extends BaseTableModel
{
	public static final String	TAG	= "GuestUserTableModel";

	public static final String	TABLE_NAME					= "guest_user_info";
	/**
	 * open_id is UNIQUE NOT NULL, so a second insert with the same id cannot add a row;
	 * saveUserLoginRet checks for it first and updates instead.
	 */
	public static final String	TABLE_CREATE_SQL
	= "CREATE TABLE IF NOT EXISTS [guest_user_info] ("
			+ "[open_id] NVARCHAR(128)  UNIQUE NOT NULL,"
			+ "[pf] NVARCHAR(64)  NULL,"
			+ "[pf_key] NVARCHAR(128)  NULL,"
			+ "[regc] NVARCHAR(64)  NULL,"
			+ "[is_active] BOOLEAN  NULL,"
			+ "[create_at] TIMESTAMP  NULL,"
			+ "[update_at] TIMESTAMP DEFAULT CURRENT_TIMESTAMP NULL"
			+ ")";
	public static final String	TABLE_DROP_SQL				= "DROP TABLE IF EXISTS guest_user_info";

	private static final String	col_open_id					= "open_id";
	private static final String	col_pf						= "pf";
	private static final String	col_pf_key					= "pf_key";
	private static final String	col_regChannel				= "regc";
	private static final String	col_create_at				= "create_at";
	private static final String	col_update_at				= "update_at";
	private static final String	col_is_active				= "is_active";

	public static int deleteAll()
	{
		GuestUserDBHelper dbHelper = GuestUserDBHelper.getInstance();
		return deleteAll(dbHelper, TABLE_NAME);
	}

	/**
	 * Builds the values for both insert and update. An empty pf or pf_key, or a channel that
	 * isDefauleChannel accepts, is left out, so an update keeps whatever those columns already
	 * held. When create_timestamp is 0 (a fresh login), create_at and update_at both come from the
	 * clock.
	 */
	private static ContentValues userLoginRet2CV(GuestUserLoginRet userLogin)
	{
		ContentValues cv = new ContentValues();

		putValues(cv, col_open_id, userLogin.open_id);
		if (!YSDKTextUtils.ckIsEmpty(userLogin.pf))
		{
			putEnValues(cv, col_pf, userLogin.pf);// need encode
		}

		if (!YSDKTextUtils.ckIsEmpty(userLogin.pf_key))
		{
			putEnValues(cv, col_pf_key, userLogin.pf_key);// need encode
		}

		if (!YSDKSystem.getInstance().isDefauleChannel(userLogin.getRegChannel()))
		{
			putEnValues(cv, col_regChannel, userLogin.getRegChannel());// need
																		// encode
		}
		long createAt = userLogin.create_timestamp;
		if (createAt == 0)
		{
			createAt = System.currentTimeMillis();
		}
		putValues(cv, col_create_at, createAt);
		putValues(cv, col_update_at, System.currentTimeMillis());
		putValues(cv, col_is_active, 1);

		return cv;
	}

	/**
	 * Reads only the first row, and the caller owns and closes the cursor. A null or empty cursor
	 * gives a fresh GuestUserLoginRet with its defaults, and an exception returns whatever fields
	 * were filled before it.
	 */
	private static GuestUserLoginRet getColumnData(Cursor cursor)
	{
		GuestUserLoginRet userLogin = new GuestUserLoginRet();
		if (cursor == null)
		{
			return userLogin;
		}
		try
		{
			if (cursor != null && cursor.getCount() > 0)
			{
				cursor.moveToFirst();

				String strRegChannel = getDesStringByName(cursor, col_regChannel);// need decode
				if (YSDKTextUtils.ckIsEmpty(strRegChannel))
				{
					// A missing or empty stored channel is replaced by this fixed default, so
					// callers always get a non-empty channel.
					strRegChannel = "00000000";
				}
				userLogin.setRegChannel(strRegChannel);

				// Null columns become "", so callers need not null-check open_id, pf or pf_key.
				String strOpenId = getStringByName(cursor, col_open_id);
				if (strOpenId == null)
					strOpenId = "";
				userLogin.open_id = strOpenId;

				String strPf = getDesStringByName(cursor, col_pf);
				if (strPf == null)
					strPf = "";
				userLogin.pf = strPf;

				String strPfkey = getDesStringByName(cursor, col_pf_key);
				if (strPfkey == null)
					strPfkey = "";
				userLogin.pf_key = strPfkey;

				userLogin.create_timestamp = getLongByName(cursor, col_create_at);
			}

		} catch (Exception e)
		{
			e.printStackTrace();
			return userLogin;
		}

		return userLogin;
	}

	/**
	 * Returns false when the helper reports row id -1, for example an insert that hits the UNIQUE
	 * open_id.
	 */
	private static boolean insertUserLoginRet(GuestUserLoginRet userLoginRet)
	{
		ContentValues initialValues = userLoginRet2CV(userLoginRet);

		GuestUserDBHelper dbHelper = GuestUserDBHelper.getInstance();
		long rowsId = dbHelper.insert(TABLE_NAME, null, initialValues);

		if (rowsId == -1)
		{
			return false;
		} else
		{
			return true;
		}

	}

	/**
	 * Matches the plain open_id column; false means no row matched and nothing was written.
	 */
	private static boolean updateUserLoginRet(GuestUserLoginRet userLoginRet)
	{

		ContentValues initialValues = userLoginRet2CV(userLoginRet);

		String sql = " `" + col_open_id + "` = ? ";
		String[] selectionArgs = { userLoginRet.open_id };

		GuestUserDBHelper dbHelper = GuestUserDBHelper.getInstance();

		int rows = dbHelper.update(TABLE_NAME, initialValues, sql, selectionArgs);

		if (rows == 0)
		{
			return false;
		} else
		{
			return true;
		}
	}

	/**
	 * The cursor is closed after counting, and an exception while counting reports false.
	 */
	private static boolean hasUserLoginRet(String openId)
	{
		DBQueryParams queryParams = new DBQueryParams();
		queryParams.setTable(TABLE_NAME);
		queryParams.setSelection(" " + col_open_id + " = ? ");

		String[] selectionArgs = { openId };
		queryParams.setSelectionArgs(selectionArgs);

		boolean isExist = false;

		GuestUserDBHelper dbHelper = GuestUserDBHelper.getInstance();
		Cursor cursor = dbHelper.queryInfo(queryParams);

		try
		{
			if (cursor != null && cursor.getCount() > 0)
			{
				isExist = true;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		if (cursor != null)
		{
			cursor.close();
		}

		return isExist;
	}

	/**
	 * update_at is rewritten by every save and clear, so DESC with LIMIT 1 yields the last touched
	 * row; an empty table gives an empty GuestUserLoginRet.
	 */
	public static GuestUserLoginRet readLastUserLoginRet()
	{
		DBQueryParams queryParams = new DBQueryParams();
		queryParams.setTable(TABLE_NAME);
		String selectionOrder = " `" + col_update_at + "` DESC ";
		queryParams.setOrderBy(selectionOrder);
		queryParams.setLimit("1");

		GuestUserDBHelper dbHelper = GuestUserDBHelper.getInstance();
		Cursor cursor = dbHelper.queryInfo(queryParams);

		GuestUserLoginRet userLogin = getColumnData(cursor);

		if (cursor != null)
		{
			cursor.close();
		}

		return userLogin;
	}

	/**
	 * A null result or null open_id returns false without touching the database.
	 */
	public static boolean saveUserLoginRet(GuestUserLoginRet userLoginRet)
	{
		if (userLoginRet == null)
		{
			return false;
		}

		if (userLoginRet.open_id == null)
		{
			return false;
		}

		boolean isExited = hasUserLoginRet(userLoginRet.open_id);

		if (isExited)
		{
			return updateUserLoginRet(userLoginRet);
		} else
		{
			return insertUserLoginRet(userLoginRet);
		}

	}

	/**
	 * With no WHERE clause every row is updated: credentials and channel are blanked, is_active
	 * becomes 0 and update_at is bumped. open_id and create_at stay, so readLastUserLoginRet still
	 * returns the open id afterwards. Returns the number of rows changed.
	 */
	public static int clearUserLoginRet()
	{
		ContentValues cv = new ContentValues();
		cv.put(col_pf, "");
		cv.put(col_pf_key, "");
		cv.put(col_is_active, 0);
		cv.put(col_regChannel, "");
		cv.put(col_update_at, System.currentTimeMillis());
		GuestUserDBHelper dbHelper = GuestUserDBHelper.getInstance();
		int rows = dbHelper.update(TABLE_NAME, cv, null, null);
		Logger.d("GuestUserDBHelper", "clearUserLoginRet rows:" + rows);
		return rows;
	}

}

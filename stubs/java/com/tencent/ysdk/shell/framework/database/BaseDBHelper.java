/*
 * Stand-in for the app-store SDK's SQLite helper base: one database holding one table.
 */
package com.tencent.ysdk.shell.framework.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BaseDBHelper extends SQLiteOpenHelper {
    private final String mCreateSql;

    protected BaseDBHelper(Context context, String dbName, String createSql) {
        super(context, dbName, null, 1);
        mCreateSql = createSql;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(mCreateSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return getWritableDatabase().insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String where, String[] whereArgs) {
        return getWritableDatabase().update(table, values, where, whereArgs);
    }

    public Cursor queryInfo(DBQueryParams params) {
        return getReadableDatabase().query(params.table, params.columns, params.selection, params.selectionArgs,
                null, null, params.orderBy, params.limit);
    }
}

/*
 * Stand-in for the app-store SDK's table helpers; "encoded" columns hold Base64 text.
 */
package com.tencent.ysdk.shell.framework.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class BaseTableModel {
    protected static void putValues(ContentValues cv, String column, String value) {
        cv.put(column, value);
    }

    protected static void putValues(ContentValues cv, String column, long value) {
        cv.put(column, value);
    }

    protected static void putEnValues(ContentValues cv, String column, String value) {
        cv.put(column, Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
    }

    protected static String getStringByName(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    protected static String getDesStringByName(Cursor cursor, String column) {
        String value = getStringByName(cursor, column);
        if (value == null || value.isEmpty()) {
            return value;
        }
        return new String(Base64.decode(value, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    protected static long getLongByName(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getLong(index);
    }

    protected static int deleteAll(BaseDBHelper helper, String table) {
        return helper.getWritableDatabase().delete(table, null, null);
    }
}

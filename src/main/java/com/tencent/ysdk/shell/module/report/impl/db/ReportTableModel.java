/*
 * Stores lists of Serializable report items in an SQLite table, grouped by a caller key that is
 * written to the type column, with each item serialized into its own blob row. saveReportItemToDB
 * replaces a key's rows: it first deletes them through clearReportItem, then inserts up to
 * REPORT_MAX_DB_SIZE items in one transaction. getReportItemFromDB deserializes the rows back into
 * a list, and getReportSize only counts them. Every public method is static synchronized on the
 * class, so calls made through these methods never interleave with one another.
 */
package com.tencent.ysdk.shell.module.report.impl.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.ysdk.shell.framework.database.BaseTableModel;
import com.tencent.ysdk.shell.framework.database.DBQueryParams;
import com.tencent.ysdk.shell.libware.file.Closer;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReportTableModel extends BaseTableModel {

    public static final String TAG = "YSDK_ReportTableModel";
    /**
     * Projection that getReportSize uses to fetch a single column, because only the number of
     * matching rows matters there.
     */
    protected static final String[] COLS_SIZE = {
            "key",
    };
    /**
     * Cap on rows written per save; items past this index are dropped, so a list of 35 items
     * stores only the first 20.
     */
    protected static final int REPORT_MAX_DB_SIZE = 20;

    public static final String TABLE_NAME = "report_cgi";
    private static final String COL_KEY = "key";
    private static final String COL_TYPE = "type";
    private static final String COL_BLOB = "blob";

    /**
     * Rows are matched by the type column, which holds the caller's key; the key column is
     * declared but the methods here never write it.
     */
    public static final String TABLE_CREATE_SQL = "CREATE TABLE IF NOT EXISTS [" + TABLE_NAME + "] ("
            + "[ _id ] INTEGER PRIMARY KEY,"
            + COL_KEY + " TEXT,"
            + COL_TYPE + " TEXT,"
            + COL_BLOB + " BLOB);";

    public static final String TABLE_DROP_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * Deletes every row whose type equals key. An empty key is ignored, and database errors are
     * logged rather than thrown.
     */
    public synchronized static void clearReportItem(String key) {
        if (YSDKTextUtils.ckIsEmpty(key)) {
            return;
        }

        try {
            ReportDBHelper.getInstance().delete(TABLE_NAME, COL_TYPE + " = ?", new String[]{key});
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    public synchronized static void saveReportItemToDB(String key, List<Serializable> items) {
        // items must be non-null. An empty list returns before anything is cleared, so the rows
        // already stored for the key are kept.
        if (items.size() == 0) {
            return;
        }
        int size = 0;
        if (items.size() > REPORT_MAX_DB_SIZE) {
            size = REPORT_MAX_DB_SIZE;
        } else {
            size = items.size();
        }

        // The empty-key check comes after the size is computed but still before any database
        // change.
        if (YSDKTextUtils.ckIsEmpty(key)) {
            return;
        }
        // This delete runs before and outside the transaction below, so it stays committed even if
        // the inserts are rolled back.
        clearReportItem(key);
        SQLiteDatabase dbHelper = ReportDBHelper.getInstance().getWritableDatabase();
        dbHelper.beginTransaction();
        try {
            // One ContentValues is reused for every row and cleared at the end of each iteration,
            // so no value carries over to the next insert.
            ContentValues contentValues = new ContentValues();

            for (int i = 0; i < size; i++) {
                Serializable item = items.get(i);
                // Null entries are skipped but still use up a slot under the cap. For example, 25
                // items with one null among the first 20 give 19 rows.
                if (item != null) {
                    contentValues.put(COL_TYPE, key);
                    ByteArrayOutputStream array = new ByteArrayOutputStream(512);
                    ObjectOutputStream objectOutputStream = null;
                    try {
                        // An IOException during writeObject is swallowed, and the row is still
                        // inserted with whatever bytes were written before the failure.
                        objectOutputStream = new ObjectOutputStream(array);
                        objectOutputStream.writeObject(item);
                    } catch (IOException exception) {
                    } finally {
                        Closer.closeStream(objectOutputStream);
                    }
                    Closer.closeStream(array);
                    contentValues.put(COL_BLOB, array.toByteArray());
                    dbHelper.insert(TABLE_NAME, null, contentValues);
                }

                contentValues.clear();
            }
            // Marks the transaction so endTransaction commits it; if an exception leaves the loop
            // first, endTransaction rolls back every insert from this call.
            dbHelper.setTransactionSuccessful();
        } catch (Exception exception) {
            Logger.e(TAG, exception);
        } finally {
            dbHelper.endTransaction();
        }
    }

    /**
     * Counts the rows stored for key by taking the count of a query cursor. Returns 0 for an empty
     * key, a null cursor or a logged error.
     */
    public synchronized static int getReportSize(String key) {
        if (YSDKTextUtils.ckIsEmpty(key)) {
            return 0;
        }
        Cursor cursor = null;
        int size = 0;
        try {
            DBQueryParams dbQueryParams = new DBQueryParams();
            dbQueryParams.setTable(TABLE_NAME);
            dbQueryParams.setColumns(COLS_SIZE);
            dbQueryParams.setSelection(COL_TYPE + " = ?");
            dbQueryParams.setSelectionArgs(new String[]{key});
            cursor = ReportDBHelper.getInstance().queryInfo(dbQueryParams);
            if (cursor != null) {
                size = cursor.getCount();
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return size;
    }

    /**
     * Rebuilds the stored items for key, in cursor order, as a synchronized list. The list is
     * empty for an empty key, for no rows or on a query error.
     */
    public synchronized static List<Serializable> getReportItemFromDB(String key) {
        List<Serializable> items = Collections.synchronizedList(new ArrayList<Serializable>());
        Cursor cursor = null;
        if (YSDKTextUtils.ckIsEmpty(key)) {
            return items;
        }
        try {
            DBQueryParams dbQueryParams = new DBQueryParams();
            dbQueryParams.setTable(TABLE_NAME);
            dbQueryParams.setSelection(COL_TYPE + " = ?");
            dbQueryParams.setSelectionArgs(new String[]{key});
            cursor = ReportDBHelper.getInstance().queryInfo(dbQueryParams);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    // Looks up the blob column by name, so the code does not depend on the column
                    // order the query returns.
                    int blobIndex = cursor.getColumnIndex(COL_BLOB);
                    byte[] itemBlob = cursor.getBlob(blobIndex);
                    Serializable item = null;
                    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(itemBlob);
                    ObjectInputStream objectInputStream = null;
                    try {
                        objectInputStream = new ObjectInputStream(byteArrayInputStream);
                        // If deserialization fails, item stays null and the row is silently
                        // dropped, so the list can be shorter than getReportSize reports.
                        item = (Serializable) objectInputStream.readObject();
                    } catch (Exception exception) {
                    } finally {
                        Closer.closeStream(objectInputStream);
                    }
                    Closer.closeStream(byteArrayInputStream);
                    if (item != null) {
                        items.add(item);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

}

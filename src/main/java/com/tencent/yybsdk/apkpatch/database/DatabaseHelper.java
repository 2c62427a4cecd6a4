/*
 * Creates, upgrades and downgrades a SQLite database whose tables come from a subclass as DbTable
 * classes. Each table class is instantiated afresh with its no-argument constructor whenever its
 * SQL or hooks are needed. onOpen compares the stored schema version with getVersion() and sends
 * the database to onUpgrade or onDowngrade. The synchronized getters wait until no other thread
 * holds the database lock.
 */
package com.tencent.yybsdk.apkpatch.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.SystemClock;

import com.tencent.yybsdk.apkpatch.storage.db.DbTable;

public abstract class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Each class must be a DbTable with a public no-argument constructor; one that fails to
     * instantiate is logged and skipped.
     */
    public abstract Class[] getTableClasses();

    public abstract int getVersion();

    public DatabaseHelper(Context context, String str, SQLiteDatabase.CursorFactory cursorFactory, int i) {
        super(context, str, cursorFactory, i);
    }

    /**
     * A table with null or empty create SQL is skipped, but an error from execSQL is not caught
     * and stops the remaining tables.
     */
    private void createTables(SQLiteDatabase sQLiteDatabase) {
        for (Class cls : getTableClasses()) {
            String str = null;
            try {
                str = ((DbTable) cls.newInstance()).getCreateSql();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (str != null && str.length() > 0) {
                sQLiteDatabase.execSQL(str);
            }
        }
    }

    /**
     * Deletes every row of each table; the tables themselves stay in place.
     */
    private void dropTables(SQLiteDatabase sQLiteDatabase) {
        for (Class cls : getTableClasses()) {
            try {
                sQLiteDatabase.delete(((DbTable) cls.newInstance()).getTableName(), null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        SQLiteDatabase readableDatabase;
        readableDatabase = super.getReadableDatabase();
        // Busy-waits in 10 ms steps while another thread holds the connection lock; because the
        // method is synchronized, other callers are blocked while it waits.
        while (!readableDatabase.isDbLockedByCurrentThread() && readableDatabase.isDbLockedByOtherThreads()) {
            SystemClock.sleep(10);
        }
        return readableDatabase;
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase writableDatabase;
        writableDatabase = super.getWritableDatabase();
        while (!writableDatabase.isDbLockedByCurrentThread() && writableDatabase.isDbLockedByOtherThreads()) {
            SystemClock.sleep(10);
        }
        return writableDatabase;
    }

    @Override
    public void onCreate(SQLiteDatabase sQLiteDatabase) {
        // Every table is created before any onTableCreated hook runs, so a hook can rely on the
        // other tables existing.
        createTables(sQLiteDatabase);
        for (Class cls : getTableClasses()) {
            try {
                ((DbTable) cls.newInstance()).onTableCreated();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase sQLiteDatabase, int i, int i2) {
        // The version numbers are ignored: every table is emptied and its create SQL is run again.
        dropTables(sQLiteDatabase);
        createTables(sQLiteDatabase);
    }

    @Override
    public void onOpen(SQLiteDatabase sQLiteDatabase) {
        super.onOpen(sQLiteDatabase);
        int version = sQLiteDatabase.getVersion();
        // A stored version of 0 skips both paths. Otherwise the stored version is checked against
        // getVersion(), which can differ from the version given to the constructor; for example,
        // stored 5 with getVersion() 3 calls onDowngrade.
        if (version != 0) {
            if (version < getVersion()) {
                onUpgrade(sQLiteDatabase, version, getVersion());
            } else if (version > getVersion()) {
                onDowngrade(sQLiteDatabase, version, getVersion());
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sQLiteDatabase, int i, int i2) {
        // Upgrade one version step at a time for every table.
        for (int i3 = i; i3 < i2; i3++) {
            for (Class cls : getTableClasses()) {
                try {
                    DbTable dbTable = (DbTable) cls.newInstance();
                    int i4 = i3 + 1;
                    dbTable.beforeUpgrade(i3, i4, sQLiteDatabase);
                    String[] upgradeSql = dbTable.getUpgradeSql(i3, i4);
                    if (upgradeSql != null) {
                        for (int i5 = 0; i5 < upgradeSql.length; i5++) {
                            try {
                                sQLiteDatabase.execSQL(upgradeSql[i5]);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    dbTable.afterUpgrade(i3, i4, sQLiteDatabase);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }
}

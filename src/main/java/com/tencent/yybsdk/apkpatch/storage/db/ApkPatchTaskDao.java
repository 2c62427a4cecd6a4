/*
 * Stores resumable APK patch progress in the SQLite table apkpatchtask, one row per combination of
 * old APK path, patch path, new APK path and algorithm. save writes a PatchParams by first trying
 * an update that matches those four keys and inserts only when no row changed; query rebuilds a
 * PatchParams from the first matching row, and delete removes matching rows. Every operation
 * reaches the database through getHelper, which passes the context field to DatabaseManager, so an
 * instance built with the no-argument constructor has a null context until it is assigned.
 * deleteExpired prunes rows by status and age, and the DbTable methods supply the create and
 * version 5-to-6 upgrade SQL.
 */
package com.tencent.yybsdk.apkpatch.storage.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tencent.yybsdk.apkpatch.PatchParams;
import com.tencent.yybsdk.apkpatch.PatchRequest2;
import com.tencent.yybsdk.apkpatch.database.DatabaseHelper;
import com.tencent.yybsdk.apkpatch.database.DatabaseManager;

public class ApkPatchTaskDao implements DbTable {
   /**
    * The methods below spell these same column names, including alorithms, as string literals, so
    * renaming a column means changing both the fields and every literal.
    */
   private final String columnOldApkPath = "oldApkPath";
   private final String columnPatchPath = "patchPath";
   private final String columnNewApkPath = "newApkPath";
   private final String columnAlgorithms = "alorithms";
   private final String columnProcess = "process";
   private final String columnSuccessFileIndex = "successFileIndex";
   private final String columnSuccessFilePosition = "successFilePosition";
   private final String columnBspatchNewPointer = "bspatchNewPointer";
   private final String columnBspatchOldPointer = "bspatchOldPointer";
   private final String columnBspatchReadedBytes = "bspatchReadedBytes";
   private final String columnSuccessInflateCount = "successInflateCount";
   private final String columnSuccessDeflateCount = "successDeflateCount";
   private final String columnStatus = "status";
   private final String columnUpdateTime = "updateTime";
   public Context context;

   public ApkPatchTaskDao() {
   }

   public ApkPatchTaskDao(Context context) {
      this.context = context;
   }

   /**
    * Returns -1 for null params, -2 when the update throws, and otherwise the number of rows
    * changed, clamped at 0. save treats any result of 0 or less as "no row", so an update error
    * also leads to an insert attempt. The algorithm is matched as text, for example 1 becomes "1".
    */
   private int update(PatchParams params, SQLiteDatabase database) {
      if(params == null) {
         return -1;
      } else {
         int updated;
         try {
            updated = database.update("apkpatchtask", this.toContentValues(params), "oldApkPath = ? and patchPath = ? and newApkPath=? and alorithms=?", new String[]{params.oldApkPath, params.patchPath, params.newApkPath, params.algorithm + ""});
         } catch (Exception e) {
            e.printStackTrace();
            return -2;
         }

         if(updated <= 0) {
            updated = 0;
         }

         return updated;
      }
   }

   /**
    * Reads each column by name. The algorithm column holds text and is parsed with Short.valueOf,
    * so a null or non-numeric value throws NumberFormatException, which query catches before
    * returning null.
    */
   private PatchParams fromCursor(Cursor cursor) {
      PatchParams params = new PatchParams();
      params.oldApkPath = cursor.getString(cursor.getColumnIndex("oldApkPath"));
      params.patchPath = cursor.getString(cursor.getColumnIndex("patchPath"));
      params.newApkPath = cursor.getString(cursor.getColumnIndex("newApkPath"));
      params.algorithm = Short.valueOf(cursor.getString(cursor.getColumnIndex("alorithms"))).shortValue();
      params.successFileIndex = cursor.getLong(cursor.getColumnIndex("successFileIndex"));
      params.successFilePosition = cursor.getLong(cursor.getColumnIndex("successFilePosition"));
      params.status = cursor.getInt(cursor.getColumnIndex("status"));
      params.updateTime = cursor.getLong(cursor.getColumnIndex("updateTime"));
      params.successDeflateCount = cursor.getInt(cursor.getColumnIndex("successDeflateCount"));
      params.successInflateCount = cursor.getInt(cursor.getColumnIndex("successInflateCount"));
      params.bspatchNewPointer = cursor.getInt(cursor.getColumnIndex("bspatchNewPointer"));
      params.bspatchReadBytes = cursor.getInt(cursor.getColumnIndex("bspatchReadedBytes"));
      params.bspatchOldPointer = cursor.getInt(cursor.getColumnIndex("bspatchOldPointer"));
      params.process = cursor.getInt(cursor.getColumnIndex("process"));
      return params;
   }

   /**
    * The four key columns are included, so an update rewrites them with their existing values and
    * an insert creates a complete row. updateTime is copied from params as is, so a caller that
    * never refreshes it leaves the row open to age-based removal by deleteExpired.
    */
   private ContentValues toContentValues(PatchParams params) {
      ContentValues values = new ContentValues();
      values.put("oldApkPath", params.oldApkPath);
      values.put("patchPath", params.patchPath);
      values.put("newApkPath", params.newApkPath);
      values.put("alorithms", params.algorithm + "");
      values.put("successFileIndex", Long.valueOf(params.successFileIndex));
      values.put("successFilePosition", Long.valueOf(params.successFilePosition));
      values.put("process", Integer.valueOf(params.process));
      values.put("successDeflateCount", Integer.valueOf(params.successDeflateCount));
      values.put("successInflateCount", Integer.valueOf(params.successInflateCount));
      values.put("bspatchNewPointer", Integer.valueOf(params.bspatchNewPointer));
      values.put("bspatchOldPointer", Integer.valueOf(params.bspatchOldPointer));
      values.put("bspatchReadedBytes", Integer.valueOf(params.bspatchReadBytes));
      values.put("status", Integer.valueOf(params.status));
      values.put("updateTime", Long.valueOf(params.updateTime));
      return values;
   }

   /**
    * Returns null when any of the three paths is empty, when no row matches, or when the query
    * throws; the cursor is closed in every case. The patch file's path must equal the patchPath
    * that was saved for the row to be found.
    */
   public PatchParams query(PatchRequest2 request) {
      if(!TextUtils.isEmpty(request.oldApkPath) && !TextUtils.isEmpty(request.patch.getPath()) && !TextUtils.isEmpty(request.newApkPath)) {
         Cursor cursor = null;
         try {
            cursor = this.getHelper().getReadableDatabase().rawQuery("select * from apkpatchtask where oldApkPath = ? and patchPath = ? and newApkPath = ? and alorithms = ?", new String[]{request.oldApkPath, request.patch.getPath(), request.newApkPath, request.algorithm + ""});
            // moveToFirst is false on an empty result; only the first matching row is read.
            if(cursor != null && cursor.moveToFirst()) {
               return this.fromCursor(cursor);
            }
         } catch (Exception e) {
            e.printStackTrace();
         } finally {
            if(cursor != null) {
               cursor.close();
            }
         }
      }

      return null;
   }

   @Override
   public String getTableName() {
      return "apkpatchtask";
   }

   @Override
   public void beforeUpgrade(int oldVersion, int newVersion, SQLiteDatabase database) {
   }

   /**
    * Null params write nothing and still return true. false comes only from an exception thrown
    * while opening the database or inserting; the insert's returned row id is not checked.
    */
   public boolean save(PatchParams params) {
      if(params != null) {
         try {
            SQLiteDatabase database = this.getHelper().getWritableDatabase();
            // A result of 0 means no row has these four keys yet, so a new row is inserted.
            if(this.update(params, database) <= 0) {
               database.insert("apkpatchtask", (String)null, this.toContentValues(params));
            }
         } catch (Exception e) {
            e.printStackTrace();
            return false;
         }
      }

      return true;
   }

   @Override
   public String[] getUpgradeSql(int oldVersion, int newVersion) {
      // Only the exact upgrade from version 5 to 6 yields statements, adding the algorithm,
      // process and bspatch progress columns; any other version pair returns null.
      return oldVersion == 5 && newVersion == 6?new String[]{"ALTER TABLE apkpatchtask ADD alorithms INTEGER;", "ALTER TABLE apkpatchtask ADD process INTEGER;", "ALTER TABLE apkpatchtask ADD successInflateCount INTEGER;", "ALTER TABLE apkpatchtask ADD successDeflateCount INTEGER;", "ALTER TABLE apkpatchtask ADD bspatchNewPointer INTEGER;", "ALTER TABLE apkpatchtask ADD bspatchOldPointer INTEGER;", "ALTER TABLE apkpatchtask ADD bspatchReadedBytes INTEGER;"}:null;
   }

   @Override
   public String getCreateTableSql() {
      // _id is generated by SQLite; taskId is declared but never read or written by this class.
      return "CREATE TABLE if not exists apkpatchtask( _id INTEGER PRIMARY KEY AUTOINCREMENT, taskId INTEGER , oldApkPath TEXT, patchPath TEXT, successFileIndex INTEGER, alorithms TEXT, successFilePosition INTEGER , newApkPath TEXT, status INTEGER, updateTime INTEGER, process INTEGER, bspatchNewPointer INTEGER, bspatchOldPointer INTEGER, bspatchReadedBytes INTEGER, successInflateCount INTEGER, successDeflateCount INTEGER);";
   }

   @Override
   public void afterUpgrade(int oldVersion, int newVersion, SQLiteDatabase database) {
   }

   /**
    * Returns true both when a path is empty and nothing is deleted and when the delete runs,
    * whatever the number of rows removed; only an exception gives false.
    */
   public boolean delete(PatchRequest2 request) {
      if(!TextUtils.isEmpty(request.oldApkPath) && !TextUtils.isEmpty(request.patch.getPath()) && !TextUtils.isEmpty(request.newApkPath)) {
         try {
            this.getHelper().getWritableDatabase().delete("apkpatchtask", "oldApkPath = ? and patchPath = ? and newApkPath = ? and alorithms = ?", new String[]{request.oldApkPath, request.patch.getPath(), request.newApkPath, request.algorithm + ""});
         } catch (Exception e) {
            e.printStackTrace();
            return false;
         }
      }

      return true;
   }

   public DatabaseHelper getHelper() {
      return DatabaseManager.getHelper(this.context);
   }

   @Override
   public void onCreate() {
   }

   // Removes finished/failed tasks and tasks not updated for 30 days.
   public boolean deleteExpired() {
      boolean deleted = false;

      try {
         // Builds "status>4 or updateTime<cutoff", with the cutoff inlined as a number so no
         // selection arguments are needed. For example, a current time of 3,000,000,000,000 ms
         // gives a cutoff of 2,997,408,000,000.
         StringBuilder where = new StringBuilder();
         where.append("status");
         where.append(">");
         where.append(4);
         where.append(" or ");
         where.append("updateTime");
         where.append("<");
         where.append(System.currentTimeMillis() - 2592000000L);
         DatabaseHelper helper = this.getHelper();
         // true only when at least one row was removed; nothing matching and an exception both
         // give false.
         if(helper.getWritableDatabase().delete("apkpatchtask", where.toString(), (String[])null) > 0) {
            deleted = true;
         }
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      }

      return deleted;
   }
}

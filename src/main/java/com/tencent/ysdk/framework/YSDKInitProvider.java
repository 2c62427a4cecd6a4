/*
 * A content provider used only for its onCreate, which the platform runs when the app process
 * starts. It passes the application object to YSDKSystem with a null second argument. Every data
 * operation is empty: query, getType and insert return null, and delete and update report 0 rows.
 */
package com.tencent.ysdk.framework;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.ysdk.shell.framework.YSDKSystem;

/**
 * The app-store SDK's start hook: a manifest provider that runs before the first
 * activity and hands the application to YSDKSystem (which then follows the activities).
 */
public class YSDKInitProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        // The application context is cast to Application, the type the platform uses for an app
        // process's application context.
        YSDKSystem.getInstance().init((Application) getContext().getApplicationContext(), null);
        // Returning true tells the platform the provider loaded.
        return true;
    }

    /**
     * Sends the stats cached before the SDK started; this start hook caches none, so there is none to send.
     */
    public static void reportStatList() {
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

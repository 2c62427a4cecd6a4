/*
 * Stand-in for the app-store SDK's guest record database.
 */
package com.tencent.ysdk.shell.module.user.impl.guest.db;

import android.content.Context;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.database.BaseDBHelper;

public class GuestUserDBHelper extends BaseDBHelper {
    private static GuestUserDBHelper instance;
    private final Context mContext;

    private GuestUserDBHelper(Context context) {
        super(context, "ysdk_guest.db", GuestUserTableModel.TABLE_CREATE_SQL);
        mContext = context;
    }

    /**
     * One helper per application context the SDK runs in.
     */
    public static synchronized GuestUserDBHelper getInstance() {
        Context context = YSDKSystem.getInstance().getApplicationContext();
        if (instance == null || instance.mContext != context) {
            instance = new GuestUserDBHelper(context);
        }
        return instance;
    }
}

package com.tencent.ysdk.shell.module.user.impl.guest.db;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.database.BaseDBHelper;

/**
 * Stand-in for the app-store SDK's guest record database.
 */
public class GuestUserDBHelper extends BaseDBHelper {
    private static GuestUserDBHelper instance;

    private GuestUserDBHelper() {
        super(YSDKSystem.getInstance().getApplicationContext(), "ysdk_guest.db", GuestUserTableModel.TABLE_CREATE_SQL);
    }

    public static synchronized GuestUserDBHelper getInstance() {
        if (instance == null) {
            instance = new GuestUserDBHelper();
        }
        return instance;
    }
}

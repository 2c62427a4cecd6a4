package com.tencent.ysdk.shell.module.share;

import android.content.Intent;

/**
 * Stand-in for the app-store SDK's share facade while the share module is not joined to this
 * build: no intent is a share result.
 */
public class ShareApiImpl {
    private static final ShareApiImpl instance = new ShareApiImpl();

    public static ShareApiImpl getInstance() {
        return instance;
    }

    public boolean checkWXCallBack(Intent intent) {
        return false;
    }
}

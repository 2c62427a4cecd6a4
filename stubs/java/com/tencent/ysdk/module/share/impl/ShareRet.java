/* App-store SDK public API (missing): the result of one share. */
package com.tencent.ysdk.module.share.impl;

public class ShareRet {
    public enum ShareType {
        BBS, QQFriend, QQFriendURL, QZone, QZoneURL, WXFriend, WXFriendURL, WXTimeLine, WXTimeLineURL
    }

    public static final int SUCCESS = 0;
    public static final int ERR_QQ_ERR_COMM = 1001;
    public static final int ERR_QQ_ERR_USER_CANCEL = 1002;
    public static final int ERR_WX_ERR_ERR_COMM = 2001;
    public static final int ERR_WX_ERR_USER_CANCEL = 2002;
    public static final int ERR_WX_ERR_SENT_FAILED = 2003;
    public static final int ERR_WX_ERR_AUTH_DENIED = 2004;
    public static final int ERR_WX_ERR_UNSUPPORT = 2005;
    public static final int ERR_WX_ERR_UNKNOWN = 2006;
    public static final int ERR_BBS_ERR_COMM = 3001;
    public static final int ERR_BBS_USER_CANCEL = 3002;

    public ShareType shareType;
    public boolean isFromCap;
    public int retCode = -1;
    public String retMsg = "";
    public String extInfo = "";
    public String url = "";

    @Override
    public String toString() {
        return "ShareRet{shareType=" + shareType + ", isFromCap=" + isFromCap + ", retCode=" + retCode + ", retMsg=" + retMsg + "}";
    }
}

/* App-store SDK internal (missing): one installed package, as APKListUtils scans it. */
package com.tencent.ysdk.shell.libware.apk;

public class LocalApkInfo {
    public String mPackageName = "";
    public String mVersionName = "";
    public int mVersionCode;
    public String mLocalFilePath = "";
    public int flags;
    public int mUid;
    public String mAppName = "";
    public boolean mIsEnabled;
    public int mAppIconRes;
    public String manifestMd5 = "";
}

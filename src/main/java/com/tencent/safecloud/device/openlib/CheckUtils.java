/*
 * Static helpers for string checks, an MD5 of the signing certificate, copying assets to storage,
 * process and package lookups, and the model name that SCInterface hands to NativeHelper at
 * start-up. Most methods catch their own failures and return "", null or the path instead of
 * throwing; getProcessName has no catch.
 */
package com.tencent.safecloud.device.openlib;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import com.tencent.safecloud.device.SCInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * 功能: 辅助类
 */

public class CheckUtils {

    /**
     * Hashes only the first signature of the running package; any failure, such as a missing
     * package or an empty signature array, is logged and gives "".
     */
    public static String getAppCert(Context context) {
        String packageName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        try {
            return getMD5(pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures[0].toByteArray());
        } catch (Exception e) {
            LogUtil.e("verify cert:" + ErrorManager.catchMsg(e), e);
        }
        return "";
    }

    /**
     * 拷贝assets中的文件
     *
     * @param destPath 如果为空，则默认使用内置存储的files目录
     * @return 目标文件的路径，拷贝失败则返回null
     */
    public static String getAssetFile(Context context, String assetFileName, String destPath) {
        // A null or empty destPath falls back to the app's files directory, for example "a.bin"
        // with no destPath lands at <filesDir>/a.bin.
        if (destPath == null || destPath.equals(""))
            destPath = context.getFilesDir().toString();
        String targetFilePath = destPath + File.separator + assetFileName;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            File destFile = new File(targetFilePath);
            if (destFile.exists())
                destFile.delete();
            in = context.getResources().getAssets().open(assetFileName, AssetManager.ACCESS_RANDOM);
            out = new FileOutputStream(destFile);
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB blocks until read returns 0 or less.
            while ((read = in.read(buffer)) > 0)
                out.write(buffer, 0, read);

            // Forces the bytes to storage before the path is returned, so a caller that opens the
            // file next sees the full content.
            out.getChannel().force(true);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // Only an IOException returns null; the streams are closed in finally, and errors from
            // closing are swallowed.
            return null;
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {
            }
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
            }
        }
        return targetFilePath;
    }

    /**
     * MD5 32位
     *
     * @param source
     * @return 字符串
     */
    private static String getMD5(byte[] source) {
        String s;
        if (source == null)
            return "";
        s = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(source);
            byte[] tmp = md.digest(); // MD5 的计算结果是一个 128 位的长整数，用字节表示就是 16 个字节
            // Signum 1 reads the 16 digest bytes as a non-negative number, so toString(16) never
            // produces a minus sign.
            BigInteger bi = new BigInteger(1, tmp);
            s = bi.toString(16).toLowerCase();
            // toString drops leading zeros, and this loop restores the fixed 32-character form;
            // for example, a digest whose first byte is 0x0a gives 31 digits and gets one "0"
            // added.
            while (s.length() < 32) {
                s = "0" + s;
            }
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, s stays "".
            LogUtil.e("md5 error\uff01" + ErrorManager.catchMsg(e), e);
        }
        return s;
    }

    public static String getModelName() {
        // Dots become underscores, so version "2.4.2" yields "safecloud_model_2_4_2".
        return "safecloud_model_" + SCInterface.instance.getSDKVersion().replace(".", "_");
    }

    public static String getProcessName(Context cxt) {
        // Matches this process's pid against the running app processes and returns "" when none
        // match.
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return "";
    }

    public static String getVersionName(Context context) {
        try {
            String packageName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            // Returns "<package>_<versionName>", for example "com.example.app_1.0"; a failure
            // gives null, unlike getAppCert, which gives "".
            return packageName + "_" + packageInfo.versionName;
        } catch (Exception e) {
            LogUtil.e("package name" + ErrorManager.catchMsg(e), e);
        }
        return null;
    }

    public static boolean isNullStr(String str) {
        // Only null and the empty string count; a string of spaces does not.
        return (null == str || "".equals(str));
    }


}

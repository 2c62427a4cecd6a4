/* App-store SDK internal (missing): external storage facts. */
package com.tencent.ysdk.shell.libware.file;

import android.os.Environment;
import android.os.StatFs;

import java.util.ArrayList;
import java.util.List;

public class ExternalStorage {
    public static boolean isAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static List<String> getExternalSDCardPaths() {
        List<String> paths = new ArrayList<String>();
        if (isAvailable()) {
            paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        return paths;
    }

    public static long getAvailableExternalSdCardSize() {
        if (!isAvailable()) {
            return 0;
        }
        StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return fs.getAvailableBytes();
    }

    public static long getTotalExternalSdCardSize() {
        if (!isAvailable()) {
            return 0;
        }
        StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return fs.getTotalBytes();
    }
}

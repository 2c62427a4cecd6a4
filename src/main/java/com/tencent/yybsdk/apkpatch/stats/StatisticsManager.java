/*
 * Gathers per-task statistics for a patch task and sends them to an event-reporting class found at
 * run time by reflection. createTask makes a TaskInfo from caller parameters or a generated id and
 * keeps it in a concurrent map keyed by task id. The caller fills in times and codes, then calls
 * report, which turns the task into an ordered key-to-string map, writes a readable summary to a
 * log file and removes the task from the map. Some keys are added only on success, for the 64
 * algorithm, or for negative error codes.
 */
package com.tencent.yybsdk.apkpatch.stats;

import android.os.Build;
import android.text.TextUtils;

import com.tencent.yybsdk.apkpatch.Config2;
import com.tencent.yybsdk.apkpatch.util.ApkUtil;
import com.tencent.yybsdk.apkpatch.util.ExceptionFormatter;
import com.tencent.yybsdk.apkpatch.util.Md5Util;
import com.tencent.yybsdk.apkpatch.util.NetworkState;
import com.tencent.yybsdk.apkpatch.util.device.DeviceSpec;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StatisticsManager {
    private static StatisticsManager instance = null;
    /**
     * Appended to generated ids so that ids made in the same millisecond still differ.
     */
    private static int taskCounter = 0;
    /**
     * Open tasks keyed by task id: createTask adds them and report removes them.
     */
    private ConcurrentHashMap tasks = new ConcurrentHashMap();

    private StatisticsManager() {
    }

    /**
     * Substrings are tested in order, so a URL containing "patch64" gives 64, one with only
     * "patch" gives 2, and one with none gives -1.
     */
    private int algorithmOf(String str) {
        return str.contains("patch32") ? 32 : str.contains("patch64") ? 64 : str.contains("patch") ? 2 : -1;
    }

    public static StatisticsManager getInstance() {
        if (instance == null) {
            instance = new StatisticsManager();
        }
        return instance;
    }

    /**
     * Ids take the form appId_millis-counter; for example, appId "a" at time 1000 with counter 3
     * gives "a_1000-3". The method is synchronized, so calls on this instance never read the same
     * counter value.
     */
    private synchronized String nextTaskId() {
        String str;
        long currentTimeMillis = System.currentTimeMillis();
        StringBuilder sb = new StringBuilder();
        sb.append(Config2.appId);
        sb.append("_");
        sb.append(currentTimeMillis);
        sb.append("-");
        int i = taskCounter;
        taskCounter = i + 1;
        sb.append(i);
        str = sb.toString();
        return str;
    }

    private HashMap buildReportParams(TaskInfo taskInfo) {
        // LinkedHashMap keeps insertion order, so the logged map and the reported map list keys in
        // the order they are added here. Optional text values are URL-encoded as UTF-8 and left
        // out when empty.
        HashMap hashMap = new LinkedHashMap();
        hashMap.put("B1", taskInfo.taskId);
        hashMap.put("B2", "" + Config2.appVersion);
        if (!TextUtils.isEmpty(Config2.appName)) {
            try {
                hashMap.put("B3", URLEncoder.encode(Config2.appName, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        hashMap.put("B4", "v1.8.5");
        if (!TextUtils.isEmpty(NetworkState.getInstance().getSdkKey())) {
            try {
                hashMap.put("B5", URLEncoder.encode(NetworkState.getInstance().getSdkKey(), "UTF-8"));
            } catch (UnsupportedEncodingException e2) {
                e2.printStackTrace();
            }
        }
        hashMap.put("B6", taskInfo.packageName);
        hashMap.put("B7", "" + taskInfo.valueB7);
        hashMap.put("B8", "" + taskInfo.valueB8);
        hashMap.put("B9", "" + taskInfo.valueB9);
        hashMap.put("B10", taskInfo.valueB10);
        hashMap.put("B11", "" + taskInfo.valueB11);
        hashMap.put("B12", taskInfo.valueB12);
        hashMap.put("B13", "" + taskInfo.downloadStartTime);
        hashMap.put("B14", "" + taskInfo.downloadEndTime);
        hashMap.put("B15", "" + taskInfo.valueB15);
        hashMap.put("B16", "" + taskInfo.valueB16);
        hashMap.put("B17", "" + taskInfo.valueB17);
        hashMap.put("B18", "" + taskInfo.valueB18);
        hashMap.put("B19", "" + taskInfo.valueB19);
        hashMap.put("B20", "" + taskInfo.startTime);
        hashMap.put("B21", "" + taskInfo.endTime);
        hashMap.put("B22", "" + taskInfo.valueB22);
        hashMap.put("B23", "" + taskInfo.valueB23);
        hashMap.put("B24", "" + taskInfo.valueB24);
        hashMap.put("B25", "" + taskInfo.errorCode);
        String encode = "";
        if (!TextUtils.isEmpty(taskInfo.errorMessage)) {
            try {
                encode = URLEncoder.encode(taskInfo.errorMessage, "UTF-8");
                // The limit applies to the encoded text: a 200-character message in which each
                // character encodes to 9 characters gives 1800 characters, cut to 1000.
                if (encode.length() > 1000) {
                    encode = encode.substring(0, 1000);
                }
                hashMap.put("B26", encode);
            } catch (UnsupportedEncodingException e3) {
                e3.printStackTrace();
            }
        }
        // The derived algorithm is written back into the task, so later reads and the summary
        // below see it.
        if (taskInfo.algorithm == -1) {
            taskInfo.algorithm = algorithmOf(taskInfo.url);
        }
        hashMap.put("B27", "" + taskInfo.algorithm);
        hashMap.put("B29", "" + NetworkState.getInstance().getNetworkType());
        hashMap.put("B31", "" + taskInfo.resultCode);
        hashMap.put("B32", taskInfo.valueB32);
        if (!TextUtils.isEmpty(Config2.appId)) {
            try {
                hashMap.put("B33", URLEncoder.encode(Config2.appId, "UTF-8"));
            } catch (UnsupportedEncodingException e4) {
                e4.printStackTrace();
            }
        }
        hashMap.put("B34", taskInfo.valueB34);
        hashMap.put("B37", taskInfo.url);
        String str = "";
        // Reduces resultCode to its sign; only 0 counts as success here and in report.
        int i = (taskInfo.resultCode > 0 ? 1 : (taskInfo.resultCode == 0 ? 0 : -1));
        if (i == 0) {
            // On success, the patched APK's digest is computed; if it is empty, a note saying
            // whether the file exists is reported in its place.
            str = ApkUtil.getCutEocdMd5(taskInfo.patchedApkPath);
            if (TextUtils.isEmpty(str)) {
                StringBuilder sb = new StringBuilder();
                sb.append("cutEocdMd5New empty,exists:");
                sb.append(new File(taskInfo.patchedApkPath).exists());
                str = sb.toString();
            }
            hashMap.put("B38", str);
            // B46 runs from task start to end and B47 from download end to task end; for example,
            // start 100, download end 400 and end 900 give 800 and 500.
            hashMap.put("B46", "" + (taskInfo.endTime - taskInfo.startTime));
            hashMap.put("B47", "" + (taskInfo.endTime - taskInfo.downloadEndTime));
        }
        hashMap.put("B45", taskInfo.valueB45);
        hashMap.put("B48", taskInfo.serverApkCutEocdMd5);
        if (i == 0) {
            // 1 when the server digest equals the patched APK's digest, otherwise 0.
            hashMap.put("B49", taskInfo.serverApkCutEocdMd5.equals(str) ? "1" : "0");
        }
        // Stage times, device CPU details and heap figures are reported only for the 64 algorithm,
        // each as one comma-joined string.
        if (taskInfo.algorithm == 64) {
            HashMap stageParams = hashMap;
            stageParams.put("B50", taskInfo.downloadStartTime + "," + taskInfo.stageTime1 + "," + taskInfo.stageTime2 + "," + taskInfo.stageTime3 + "," + taskInfo.stageTime4 + "," + taskInfo.stageTime5 + "," + taskInfo.stageTime6);
            HashMap deviceParams = hashMap;
            deviceParams.put("B51", Build.HARDWARE + "," + DeviceSpec.cpuName + "," + DeviceSpec.cpuAbi + "," + DeviceSpec.cpuFeatures);
            hashMap.put("B52", "" + DeviceSpec.patch64Support);
            hashMap.put("B54", "" + taskInfo.valueB54);
            hashMap.put("B55", "" + taskInfo.valueB55);
            HashMap heapParams = hashMap;
            StringBuilder sb2 = new StringBuilder();
            sb2.append(taskInfo.heapMax);
            sb2.append(",");
            sb2.append(taskInfo.heapLimit);
            sb2.append(",");
            sb2.append(taskInfo.heapTotal);
            sb2.append(",");
            sb2.append(taskInfo.heapFree);
            heapParams.put("B56", sb2.toString());
        }
        hashMap.put("B53", "" + taskInfo.valueB53);
        hashMap.put("B57", NetworkState.getInstance().getNetworkDescriptor());
        // Negative error codes also add a digest of the check file.
        if (taskInfo.errorCode < 0) {
            hashMap.put("B58", Md5Util.computeFileMd5(taskInfo.checkFilePath));
        }
        String str2 = "StatisticsManager";
        ExceptionFormatter.debug(str2, hashMap.toString());
        // When the task did not succeed, str is still empty, so the summary shows a blank patched
        // digest and MD5Check compares against an empty string.
        StringBuilder sb3 = new StringBuilder();
        sb3.append("ApkPatchLog :");
        sb3.append("\n {mPackageName:");
        sb3.append(taskInfo.packageName);
        sb3.append(",\n mAlgorithm:");
        sb3.append(taskInfo.algorithm);
        sb3.append(",\n mDownloadStartTime:");
        sb3.append(new Date(taskInfo.downloadStartTime));
        sb3.append(",\n mDownloadEndTime:");
        sb3.append(new Date(taskInfo.downloadEndTime));
        sb3.append(",\n mStartTime:");
        sb3.append(new Date(taskInfo.startTime));
        sb3.append(",\n mEndTime:");
        sb3.append(new Date(taskInfo.endTime));
        sb3.append(",\n costTime:");
        sb3.append(taskInfo.endTime - taskInfo.startTime);
        sb3.append(",\n feelTime:");
        sb3.append(taskInfo.endTime - taskInfo.downloadEndTime);
        sb3.append(",\n SeverApkCutEocdMd5:");
        sb3.append(taskInfo.serverApkCutEocdMd5);
        sb3.append(",\n PatchApkCutEocdMd5:");
        sb3.append(str);
        sb3.append(",\n MD5Check:");
        sb3.append(taskInfo.serverApkCutEocdMd5.equals(str));
        sb3.append(",\n url:");
        sb3.append(taskInfo.url);
        sb3.append(",\n mErrorCode:");
        sb3.append(taskInfo.errorCode);
        sb3.append(",\n mResultCode:");
        sb3.append(taskInfo.resultCode);
        sb3.append(",\n encodeMsg:");
        sb3.append(encode);
        sb3.append(",");
        sb3.append("}");
        ExceptionFormatter.writeToFile("TMUpdateSDKTaskInfo", "apkupdate.log", sb3.toString());
        return hashMap;
    }

    /**
     * With params, the fields are copied and the caller's task id is used as given; without
     * params, a new id is generated. A repeated id replaces the earlier task in the map.
     */
    public TaskInfo createTask(TaskParams params) {
        TaskInfo taskInfo = new TaskInfo();
        if (params != null) {
            taskInfo.taskId = params.taskId;
            taskInfo.packageName = params.packageName;
            taskInfo.valueB7 = params.valueB7;
            taskInfo.valueB8 = params.valueB8;
            taskInfo.valueB9 = params.valueB9;
            taskInfo.valueB10 = params.valueB10;
            taskInfo.valueB11 = params.valueB11;
            taskInfo.valueB12 = params.valueB12;
            taskInfo.valueB19 = params.valueB19;
            taskInfo.valueB18 = params.valueB18;
            // B15 starts out with the same value as B18.
            taskInfo.valueB15 = taskInfo.valueB18;
            taskInfo.valueB32 = params.valueB32;
            taskInfo.valueB34 = params.valueB34;
            taskInfo.url = params.url;
            taskInfo.valueB45 = params.valueB45;
        } else {
            taskInfo.taskId = nextTaskId();
        }
        this.tasks.put(taskInfo.taskId, taskInfo);
        return taskInfo;
    }

    public void report(TaskInfo taskInfo) {
        if (taskInfo != null) {
            boolean succeeded = taskInfo.resultCode == 0;
            try {
                // The reporting class is resolved by name at run time. If it is absent or the call
                // fails, the throwable is logged and nothing is sent. buildReportParams runs
                // inside the try, so its exceptions are caught here too.
                Class cls = Class.forName("com.tencent.beacon.event.UserAction");
                Method declaredMethod = cls.getDeclaredMethod("onUserAction", new Class[]{String.class, Boolean.TYPE, Long.TYPE, Long.TYPE, Map.class, Boolean.TYPE});
                HashMap reportParams = buildReportParams(taskInfo);
                Boolean valueOf = Boolean.valueOf(true);
                // The two long parameters receive Integer 0, which reflection unboxes and widens
                // to long.
                Object[] objArr = {"TMUpdateSDKTaskInfo", valueOf, Integer.valueOf(0), Integer.valueOf(0), reportParams, Boolean.valueOf(succeeded)};
                declaredMethod.invoke(null, objArr);
            } catch (Throwable th) {
                th.printStackTrace();
            }
            // The task is removed whether or not the report was sent.
            this.tasks.remove(taskInfo.taskId);
        }
    }
}

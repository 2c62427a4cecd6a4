/*
 * Runs APK patch jobs on a shared pool and relays their progress and state changes to one outer
 * listener. startPatch keys each request by its patch file path: runningTasks holds the
 * PatchFutureTask of the job for that path, and waitingTasks holds one request parked while the
 * previous job for the same path is stopping. Workers call back into onPatchState, which drops
 * jobs in states 4, 6, 7 and 8 from runningTasks and, for 4 and 6, starts a parked request before
 * anything reaches the listener. init should run before startPatch, since workers receive the
 * taskStore it creates.
 */
package com.tencent.yybsdk.apkpatch;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.yybsdk.apkpatch.model.PatchInfo;
import com.tencent.yybsdk.apkpatch.storage.db.ApkPatchTaskDao;
import com.tencent.yybsdk.apkpatch.util.ExceptionFormatter;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

public class ApkPatchManager implements PatchListener {

    private static final String TAG = "s";

    /**
     * Created lazily by getInstance; the constructor is private, so this is the only instance.
     */
    private static ApkPatchManager instance = null;

    /**
     * Patch path to the PatchRequest2 parked until the running job for that path stops.
     */
    private final ConcurrentHashMap waitingTasks = new ConcurrentHashMap();
    /**
     * Patch path to the PatchFutureTask submitted for it, so there is at most one job per path.
     */
    private final ConcurrentHashMap runningTasks = new ConcurrentHashMap();

    private PatchExecutor executor;

    private Config2 fileHelper;

    private PatchListener listener;

    private ApkPatchTaskDao taskStore;

    private Context context;

    private ApkPatchManager() {
        executor = new PatchExecutor(3, 3, 30, TimeUnit.SECONDS, new LinkedBlockingQueue());
        fileHelper = new Config2();
    }

    public static ApkPatchManager getInstance() {
        if (instance == null) {
            instance = new ApkPatchManager();
            ExceptionFormatter.debug(TAG,
                    new StringBuilder().append("this: ").append(instance).toString());
        }

        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setListener(PatchListener listener) {
        this.listener = listener;
    }

    public void startPatch(PatchRequest2 task) {
        if (task == null) {
            ExceptionFormatter.error(TAG, "startPatch param task == null");
            return;
        }

        ExceptionFormatter.debug(TAG, new StringBuilder().append("startPatch called with param ")
                .append(task.toString()).toString());

        boolean isTaskAddedInPool = false;
        // An existing entry for the same patch path means a job is already running, so this
        // request is either dropped or parked.
        PatchFutureTask futureTask = (PatchFutureTask) runningTasks.get(task.getPatchPath());
        if (futureTask != null) {
            if (!futureTask.stopping) {
                ExceptionFormatter.warn(TAG, "Task has existed1");
            } else {
                ExceptionFormatter.debug(TAG, "waiting last Task for stopping");
                // Asks the running job to stop and parks this request; putIfAbsent leaves an
                // already parked request for the path in place.
                getPatchInfo(task.getPatchPath()).stop();
                waitingTasks.putIfAbsent(task.getPatchPath(), task);
                isTaskAddedInPool = true;
            }

        } else {
            ApkPatchWorker worker = new ApkPatchWorker(task, this, taskStore);
            futureTask = new PatchFutureTask(worker);
            // Registered before execute so that a job which ends at once still finds its entry to
            // remove in onPatchState.
            runningTasks.put(task.getPatchPath(), futureTask);
            try {
                executor.execute(futureTask);
                isTaskAddedInPool = true;
            } catch (RejectedExecutionException e) {
                ExceptionFormatter.error(TAG, "mApkPatchThreadPool is full.");
                // Rolls back the registration and reports state 8 with code -32 straight to the
                // outer listener.
                runningTasks.remove(task.getPatchPath());
                listener.onPatchState(task, 8, -32, null);
            }

        }

        // a task that was not handed to the pool releases its patch file
        if (!isTaskAddedInPool)
            try {
                task.patchInfo.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
    }

    @Override
    public void onPatchProgress(PatchRequest2 task, int progress, int total) {
        if (listener != null)
            listener.onPatchProgress(task, progress, total);
    }

    @Override
    public void onPatchState(PatchRequest2 task, int state, int errorCode, String errorMsg) {
        ExceptionFormatter.debug(TAG, new StringBuilder().append("onApkPatchState, state = ")
                .append(state).append(" errorCode = ").append(errorCode).append(" errorMsg = ")
                .append(errorMsg).append("\n task = ").append(task.toString()).toString());

        // States other than 4, 6, 7 and 8, including 5, are not forwarded to the listener.
        switch (state) {
        case 8:
        case 7:
            ExceptionFormatter.info(TAG,
                    "remove future task from mApkFutureTaskMap as the task end");
            // Same key as getPatchPath, so this removes the entry that startPatch added.
            runningTasks.remove(task.patchInfo.getPath());

            if (listener == null) break;
            listener.onPatchState(task, state, errorCode, errorMsg);

            break;

        case 6:
        case 4:
            ExceptionFormatter.info(TAG,
                    "remove future task from mApkFutureTaskMap as the task pause|cancel");
            runningTasks.remove(task.patchInfo.getPath());

            PatchRequest2 waitTaskRequest = (PatchRequest2) waitingTasks.get(task.patchInfo
                    .getPath());
            // A parked request replaces the stopped job, and the listener is not told of this
            // state change.
            if (waitTaskRequest != null) {
                ExceptionFormatter.debug(TAG, "start a waiting task");
                waitingTasks.remove(task.patchInfo.getPath());
                startPatch(waitTaskRequest);
                return;
            }

            if (listener == null) break;
            listener.onPatchState(task, state, errorCode, errorMsg);
            break;
        case 5:
        default:
            return;
        }

    }

    public void setApkDir(String path) {
        fileHelper.setApkDir(path);
    }

    public void setDebugFlags(boolean enableLog, boolean enableLogCat) {
        ExceptionFormatter.enableLog = enableLog;
        ExceptionFormatter.enableLogCat = enableLogCat;
    }

    public Context getContext() {
        return this.context;
    }

    public void init(Context context) {
        setContext(context);
        fileHelper.setContext(this.context);

        // taskStore stays null until here, and each worker is built with whatever it holds when
        // startPatch runs.
        taskStore = new ApkPatchTaskDao(this.context);
        boolean deleteResult = taskStore.clearExpiredTasks();
        ExceptionFormatter.debug(TAG, new StringBuilder()
                .append("delete finished or expired apk patch task, result = ").append(deleteResult)
                .toString());
    }

    public void removeApkDir(String path) {
        fileHelper.removeApkDir(path);
    }

    /**
     * The argument is matched against the patch-path keys of runningTasks; a null or empty value,
     * or a path with no running job, gives null.
     */
    public PatchInfo getPatchInfo(String ticket) {
        PatchInfo patchInfo = null;
        if (!TextUtils.isEmpty(ticket)) {
            PatchFutureTask futureTask = (PatchFutureTask) runningTasks.get(ticket);
            if (futureTask != null) {
                patchInfo = futureTask.worker.task.patchInfo;
            }
        }
        return patchInfo;
    }
}

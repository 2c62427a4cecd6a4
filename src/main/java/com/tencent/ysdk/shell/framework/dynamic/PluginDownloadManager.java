/*
 * Decides whether a server-announced plugin must be downloaded, downloads it in the background,
 * then preloads it and prunes old plugin directories. startDownload first reads the record kept in
 * the "sp_download_plugin" preferences. If that record fits the host version and is not older than
 * the server version, it is only preloaded, and only when not already marked preloaded. Otherwise
 * a delayed background task registers a listener on the shared download manager and queues the
 * URL, target path and MD5. On success the listener records the file, preloads it through
 * PluginManager and deletes directories other than the loaded and recorded versions. The two
 * preference files carry state from one run to the next.
 */
package com.tencent.ysdk.shell.framework.dynamic;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tencent.ysdk.framework.dynamic.manager.LoadedPluginInfo;
import com.tencent.ysdk.framework.dynamic.manager.PluginFileInfo;
import com.tencent.ysdk.framework.dynamic.manager.PluginFileInfoBuilder;
import com.tencent.ysdk.framework.dynamic.manager.PluginManager;
import com.tencent.ysdk.innerapi.DynamicInnerApi;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.download.DownloadManager;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

class PluginDownloadManager {

    /**
     * Lazily created single instance; stays null until the first getInstance call.
     */
    private static PluginDownloadManager mInstance = null;

    /**
     * Event names passed to PluginStatHelper for the start, success and failure of a download.
     */
    private static final String DOWNLOAD_SUCCESS = "DownloadSuccess";
    private static final String DOWNLOAD_FAILED = "DownloadFailed";
    private static final String START_DOWNLOAD = "StartDownload";
    /**
     * Map key holding the milliseconds from the task start to the download callback.
     */
    private static final String DOWNLOAD_COST_TIME = "costTime";

    public static final String RESOLVE_SUCCESS = "ResolveSuccess";
    private static final String TAG = "YSDK_PLUGIN";

    /**
     * The null check is repeated inside the class lock, so threads racing on the first call
     * construct only one instance.
     */
    public static PluginDownloadManager getInstance() {
        if (mInstance == null) {
            synchronized (PluginDownloadManager.class) {
                if (mInstance == null) {
                    mInstance = new PluginDownloadManager();
                }
            }
        }
        return mInstance;
    }

    private PluginDownloadManager() {

    }

    /**
     * 下载和预加载插件
     *
     * @param context         context
     * @param pluginInfo      插件信息
     */
    public void startDownload(final Context context, final @NonNull PluginDownloadInfo pluginInfo) {

        PluginFileInfo localDownloadInfo = getLocalDownloadPluginInfo(context);
        if (localDownloadInfo != null) {
            // 如果本地有配置信息 需要根据配置信息判断是否需要
            Logger.d(TAG, "localDownloadInfo not null");
            // Pruning runs before the version check, so it keeps only the directories named after
            // the currently loaded version and the recorded download version.
            clearPlugins(context);
            // A usable local record ends the call here, so no download is scheduled.
            if (checkLocalDownloadInfo(context, pluginInfo, localDownloadInfo)) {
                Logger.d(TAG, "plugin had downloaded " + localDownloadInfo.isHasPreload());
                // A record written by recordDownloadInfo but whose preload failed or never ran is
                // preloaded now; one already marked preloaded is left alone.
                if (!localDownloadInfo.isHasPreload()) {
                    pluginOdex(context, localDownloadInfo);
                }
                return;
            }
        }

        final String downloadUrl = pluginInfo.getDownloadUrl();
        final String md5 = pluginInfo.getPluginMd5();
        Logger.d(TAG, "startDownload: downloadUrl" + downloadUrl);
        Logger.d(TAG, "startDownload: md5" + md5);
        // The target path depends only on the server plugin version: the "apk" directory for that
        // version plus "base.apk".
        final String filePath = getPluginApkPath(pluginInfo.getPluginVersion());
        // The download task is started after a random delay between 0 and the server-given limit,
        // as passed to the thread manager.
        final int randomTime = com.tencent.ysdk.shell.libware.util.Math.getRandNumByLimit(0, pluginInfo.getRandomTime());
        Logger.d(TAG, "startDownload: randomTime=" + randomTime);

        // Invalid parameters stop the call before anything is scheduled, although the values above
        // were already read.
        if (!pluginInfo.checkParam()) {
            return;
        }

        YSDKThreadManager.getInstance().start(new Runnable() {
            @Override
            public void run() {
                try {

                    Logger.d(TAG, "run: start download");
                    // Timed inside the task, so the reported cost time excludes the random start
                    // delay.
                    final long startDownloadTime = System.currentTimeMillis();

                    Map<String, String> startDownloadMap = new HashMap<String, String>();
                    startDownloadMap.put("plugin_ver", String.valueOf(pluginInfo.getPluginVersion()));
                    PluginStatHelper
                            .reportDownloadEvent(true, START_DOWNLOAD, startDownloadMap);

                    // The download manager is shared, so its listeners see events for every item;
                    // both callbacks filter by MD5 to react only to this plugin.
                    final DownloadManager downloadManager = DownloadManager.getInstance();

                    downloadManager.addListener(new DownloadManager.DownloadListener() {
                        @Override
                        public void onSuccess(DownloadManager.DownloadItem item) {
                            if (!item.mHashValue.equals(md5)) {
                                return;
                            }
                            Logger.d(TAG, "onSuccess: " + item.mHashValue);

                            Map<String, String> map = new HashMap<String, String>();
                            map.put(DOWNLOAD_COST_TIME,
                                    String.valueOf(System.currentTimeMillis() - startDownloadTime));
                            map.put("plugin_ver",
                                    String.valueOf(pluginInfo.getPluginVersion()));

                            PluginStatHelper.reportDownloadEvent(true, DOWNLOAD_SUCCESS, map);

                            // The record is written before preloading, so even if preloading fails
                            // the next startDownload finds this file and retries only the preload.
                            PluginFileInfo mDownloadInfo = recordDownloadInfo(context, pluginInfo, item.mLocalFilePath);

                            // On success pluginOdex marks the record preloaded and rewrites it; on
                            // failure the record keeps whatever preload flag it was built with.
                            pluginOdex(context, mDownloadInfo);

                            //下载任务结束，从下载管理器中删除listener
                            downloadManager.removeListener(this);

                            //全部预加载完毕，寻找要删除的插件
                            clearPlugins(context);
                        }

                        @Override
                        public void onErr(DownloadManager.DownloadItem item) {
                            if (!item.mHashValue.equals(md5)) {
                                return;
                            }
                            Logger.d(TAG, "onErr: " + item.mHashValue);

                            Map<String, String> map = new HashMap<String, String>();
                            map.put(DOWNLOAD_COST_TIME, String.valueOf(System.currentTimeMillis() - startDownloadTime));
                            map.put("plugin_ver",
                                    String.valueOf(pluginInfo.getPluginVersion()));
                            PluginStatHelper.reportDownloadEvent(false, DOWNLOAD_FAILED,
                                    map);

                            // Nothing is recorded on error, so the stored record stays as it was
                            // and a later startDownload decides again whether to download.
                            downloadManager.removeListener(this);
                        }
                    });
                    //将下载内容加入下载任务列表
                    downloadManager.addToDownloadQueue(new URL(downloadUrl), filePath, md5);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, randomTime);
    }

    /**
     * 检查本地已下载的插件是否适配当前宿主版本，
     * 且其版本号不低于服务端下发的插件版本号
     *
     * @param context 上下文对象
     * @return true 表示本地插件可用，无需重新下载
     */
    private boolean checkLocalDownloadInfo(Context context, PluginDownloadInfo pluginDownloadInfo, PluginFileInfo localDownloadInfo) {

        // No stored record means the plugin must be downloaded.
        if (localDownloadInfo == null) {
            return false;
        }

        //检查插件范围
        if (!fitHostVersion(localDownloadInfo)) {
            return false;
        }

        int localVersion = localDownloadInfo.getVersionCode();
        int serverVersion = pluginDownloadInfo.getPluginVersion();
        // For example local version 3 against server version 4 forces a download, while local 5
        // against server 4 keeps the local file.
        if (localVersion < serverVersion) {
            return false;
        }

        return true;
    }

    /**
     * Passes the record's host range, maximum first, to the resolver that checks it against the
     * running host.
     */
    private boolean fitHostVersion(@NonNull PluginFileInfo info) {
        return PluginConfigInfoResolver.isFitHostVersion(
                info.getMaxHostVersion(), info.getMinHostVersion());
    }


    /**
     * Reads the same private preference file that recordDownloadInfo and pluginOdex write.
     */
    public static PluginFileInfo getLocalDownloadPluginInfo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "sp_download_plugin", Context.MODE_PRIVATE);
        PluginFileInfo pluginFileInfo = new PluginFileInfo();
        pluginFileInfo = pluginFileInfo.readFromSp(prefs);

        return pluginFileInfo;
    }

    /**
     * Preloads through PluginManager.loadPlugin with its flag set to true, and skips the work when
     * the plugin already loaded has the same version code. On success the record is flagged as
     * preloaded, saved to both "sp_preload_plugin" and "sp_download_plugin", and the elapsed time
     * is reported; on failure nothing is written.
     */
    public void pluginOdex(Context context, PluginFileInfo info) {
        Logger.d(TAG, "load odex false");
        LoadedPluginInfo localPluginInfo = PluginManager.getInstance().getLoadedPluginInfo();
        if (localPluginInfo != null && info.getVersionCode() == localPluginInfo.getPluginFileInfo().getVersionCode()) {
            Logger.d(TAG, "版本相同,不做预加载");
            return;
        }
        long startLoadTime = System.currentTimeMillis();
        boolean success = PluginManager.getInstance().loadPlugin(context, info, true);
        if (success) {
            Logger.d(TAG, "preLoadPlugin: success:" + info.getVersionCode());
            info.setPreload(true);
            //保存预加载成功的通信信息
            SharedPreferences preloadPrefs = context.getSharedPreferences(
                    "sp_preload_plugin", Context.MODE_PRIVATE);
            info.writeToSp(preloadPrefs);
            // Rewriting the download record stores the preload flag, so the next startDownload
            // sees isHasPreload true and does not preload again.
            info.writeToSp(context.getSharedPreferences(
                    "sp_download_plugin", Context.MODE_PRIVATE));
            reportLoadSuccess(System.currentTimeMillis() - startLoadTime);
        }
    }

    /**
     * Reports a preload as a successful load: result 0, error code "0", preload true, plus the
     * elapsed milliseconds.
     */
    private void reportLoadSuccess(long time) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("loadResult",
                String.valueOf(0));

        map.put("loadTime", String.valueOf(time));
        // 预加载
        map.put("isPreload", String.valueOf(true));
        map.put("errorCode", "0");
        DynamicInnerApi
                .reportApiEventWithDeviceInfo("YSDK_PLUGIN_LOAD", 0,
                        "loadSuccess", map);
    }

    /**
     * Collects the two version codes to keep; each stays 0 when there is no loaded plugin or no
     * record, so a directory named "0" would then be kept. For example loaded 3 and recorded 5
     * keep directories "3" and "5" and delete "4".
     */
    private void clearPlugins(Context context) {

        PluginFileInfo localDownloadInfo = getLocalDownloadPluginInfo(context);

        int loadVersion = 0;
        LoadedPluginInfo localPluginInfo = PluginManager.getInstance().getLoadedPluginInfo();
        if (localPluginInfo != null) {
            loadVersion = localPluginInfo.getPluginFileInfo().getVersionCode();
        }

        int downloadVersion = 0;
        if (localDownloadInfo != null) {
            downloadVersion = localDownloadInfo.getVersionCode();
        }

        clearPlugins(loadVersion, downloadVersion);
    }

    /**
     * Works on the base directory from the application context, not on a caller's context.
     */
    private void clearPlugins(int loadVersion, int downloadVersion) {
        Logger.d(TAG,"clearPlugins start");
        String path = PluginManager.getPluginBaseDir(YSDKSystem.getInstance().getApplicationContext());
        Logger.d(TAG, "clearPlugins: path=" + path);

        File baseFile = new File(path);
        // A missing base directory means there is nothing to prune.
        if (!baseFile.exists()) {
            return;
        }

        File[] files = baseFile.listFiles();
        // listFiles returns null when the path is not a directory or cannot be read.
        if (files == null) {
            return;
        }

        for (File file : files) {
            String curDirName = file.getName();
            Logger.d(TAG, "clearPlugins: dirName=" + curDirName);
            // Names are compared as decimal strings, so only exact matches survive: with version 5
            // the directory "5" is kept but "05" and any plain file are deleted.
            if (curDirName.equals(String.valueOf(loadVersion)) || curDirName.equals(String.valueOf(downloadVersion))) {
                // 保留已加载和已下载版本的插件目录
                continue;
            }
            Logger.d(TAG, "delete plugins: " + curDirName);
            // 删除插件
            deleteFile(file);
        }
    }

    /**
     * Deletes depth first, children before their directory, because File.delete fails on a
     * non-empty directory. If a directory's listing is null the method returns without deleting
     * that directory.
     */
    private void deleteFile(File fileName) {

        File file = fileName;
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else {
                File[] files = file.listFiles();
                if (files == null) {
                    return;
                }

                for (int i = 0; i < files.length; i++) {
                    PluginDownloadManager.this.deleteFile(files[i]);
                }
            }
            file.delete();
        }
    }

    /**
     * Builds the stored record from the server's host range, MD5, version and URL, with the path
     * the download manager actually wrote, and saves it to "sp_download_plugin" before returning
     * it.
     */
    private PluginFileInfo recordDownloadInfo(Context context, PluginDownloadInfo pluginDownloadInfo, String localFilePath) {

        // save download info to SharePreference
        PluginFileInfoBuilder retInfo = new PluginFileInfoBuilder();
        PluginFileInfo pluginFileInfo = retInfo.setMaxHostVersion(pluginDownloadInfo.getMaxHostVersion())
                .setMinHostVersion(pluginDownloadInfo.getMinHostVersion())
                .setPluginMd5(pluginDownloadInfo.getPluginMd5()).setFilePath(localFilePath)
                .setPluginVersion(pluginDownloadInfo.getPluginVersion())
                .setDownloadUrl(pluginDownloadInfo.getDownloadUrl()).build();
        pluginFileInfo.writeToSp(context.getSharedPreferences("sp_download_plugin",
                Context.MODE_PRIVATE));

        return pluginFileInfo;
    }

    /**
     * Copies every archive entry ending in ".so" into the target directory, keeping only the part
     * after the last '/'. Entries from different folders with the same file name overwrite each
     * other, the last one read wins. The target directory must already exist, otherwise each
     * FileOutputStream fails and the error is only printed.
     */
    private void extractSoToFilePath(String sourceFilePath, String targetSoPath) {
        JarFile zipFile = null;
        try {
            Logger.d("YSDKPlugin", "sourceFilePath: " + sourceFilePath);
            Logger.d("YSDKPlugin", "targetSaveSoDir: " + targetSoPath);
            zipFile = new JarFile(sourceFilePath);
            Enumeration<?> entries = zipFile.entries();
            byte[] buffer = new byte[1024];
            while (entries.hasMoreElements()) {
                JarEntry entry = (JarEntry) entries.nextElement();
                String name = entry.getName();
                // Entries with no '/' at all, such as one at the archive root, are skipped.
                if (!TextUtils.isEmpty(name) && name.lastIndexOf('/') >= 0) {
                    String fileName = name.substring(name.lastIndexOf('/') + 1);
                    if (fileName.endsWith(".so")) {
                        Logger.d("YSDKPlugin", "extractSoToFilePath: " + fileName);

                        InputStream inputStream = null;
                        FileOutputStream outputStream = null;
                        String destFilePath = targetSoPath + File.separator + fileName;

                        try {
                            inputStream = zipFile.getInputStream(entry);
                            outputStream = new FileOutputStream(destFilePath);
                            int count;
                            Logger.d(TAG, "extract so:" + fileName + " to path:" + targetSoPath);
                            while ((count = inputStream.read(buffer)) != -1) {
                                outputStream.write(buffer, 0, count);
                            }
                        } catch (Exception e) {
                            // A failed entry is printed and the loop goes on with the next entry;
                            // both streams are closed in finally.
                            e.printStackTrace();
                        } finally {
                            if (outputStream != null) {
                                try {
                                    outputStream.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the default record whether or not the copy succeeded; the result is only logged.
     */
    private PluginFileInfo copyPluginInAssets(Context context) {
        Logger.d(TAG, "start copyFromAsset");
        PluginFileInfo pluginFileInfo = getLocalPluginInfos(context);
        boolean result = copyFromAsset(context, pluginFileInfo);
        Logger.d(TAG, "copyFromAsset result " + result);
        return pluginFileInfo;
    }

    private PluginFileInfo getLocalPluginInfos(Context ctx) {

        Logger.d(TAG, "getLocalPluginInfos enter..");
        PluginFileInfo retInfo = null;

        // 构建一个默认的插件信息
        PluginFileInfoBuilder infoBuilder = new PluginFileInfoBuilder();
        // Fixed default record: host versions 1 to 10, plugin version 1, path of the version 1
        // "base.apk".
        retInfo = infoBuilder.setMaxHostVersion(10).setMinHostVersion(1)
                .setFilePath(getPluginApkPath(1)).setPluginVersion(1).build();

        Logger.d(TAG, "getLocalPluginInfos from SharedPreferences is empty. construct default " +
                "plugin info.");

        return retInfo;
    }

    private boolean copyFromAsset(Context context, PluginFileInfo pluginInfo) {
        InputStream fis = null;
        FileOutputStream fos = null;
        try {
            AssetManager mng = context.getAssets();
            // The source is a fixed asset name bundled with the app.
            fis = mng.open("ysdkcore-debug" + ".apk");
            fos = new FileOutputStream(pluginInfo.getFilePath());
            byte[] buffer = new byte[1024];
            int len;
            // Copies in 1 KB chunks until read returns 0 or -1; true is returned only after the
            // whole stream is written and flushed.
            while ((len = fis.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
            return true;
        } catch (IOException e) {
            // An IOException yields false; both streams are still closed in finally.
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }

    /**
     * Path layout is PluginManager.makePluginDir(version, "apk") followed by "/base.apk", e.g. the
     * directory for version 5 plus base.apk.
     */
    private String getPluginApkPath(int pluginVersion) {
        String pluginDir = PluginManager.makePluginDir(pluginVersion, "apk");
        return pluginDir + File.separator + "base.apk";
    }

}

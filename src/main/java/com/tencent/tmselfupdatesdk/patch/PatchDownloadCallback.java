/*
 * Handles download events for a patch file requested by PatchManager. On the success state it
 * reports the event, finds the saved file through DownloadEngine's client, unzips patch.dex into
 * the manager's patch directory and runs PatchExtractor on the archive. It then checks the MD5
 * against patchInfo when one is known, stores the MD5 and installs any pending patch. The failure
 * state only reports the error code, and progress and service-invalid events are only logged.
 * Every report is keyed by buildPatchKey on the manager's patchInfo, or by the text "null" when
 * there is none.
 */
package com.tencent.tmselfupdatesdk.patch;

import com.tencent.tmassistantbase.aidl.TMAssistantDownloadTaskInfo;
import com.tencent.tmassistantbase.common.download.ITMAssistantDownloadClientListener;
import com.tencent.tmassistantbase.common.download.TMAssistantDownloadClient;
import com.tencent.tmassistantbase.util.LogUtil;
import com.tencent.tmassistantbase.util.MD5Util;
import com.tencent.tmassistantbase.util.TMLog;
import com.tencent.tmselfupdatesdk.DownloadEngine;
import com.tencent.tmselfupdatesdk.util.StatReporter;
import com.tencent.tmselfupdatesdk.util.ZipUtils;
import com.tencent.yybsdk.apkpatch.util.PatchExtractor;

class PatchDownloadCallback implements ITMAssistantDownloadClientListener
{
  final PatchManager manager;
  
  PatchDownloadCallback(PatchManager paramPatchManager)
  {
    this.manager = paramPatchManager;
  }
  
  @Override
  public void OnDownloadSDKTaskProgressChanged(TMAssistantDownloadClient paramTMAssistantDownloadClient, String paramString, long paramLong1, long paramLong2)
  {
    TMLog.i("PatchManager", "mSelfPatchDownloadCallback >> OnDownloadSDKTaskProgressChanged enter");
    TMLog.i("PatchManager", "client: " + paramTMAssistantDownloadClient + "; url: " + paramString + "; receiveDataLen: " + paramLong1 + "; totalDataLen: " + paramLong2);
    TMLog.i("PatchManager", "mSelfPatchDownloadCallback >> OnDownloadSDKTaskProgressChanged exit");
  }
  
  @Override
  public void OnDownloadSDKTaskStateChanged(TMAssistantDownloadClient paramTMAssistantDownloadClient, String paramString1, int paramInt1, int paramInt2, String paramString2)
  {
    // Key text used in the reports when manager.patchInfo is null.
    String str4 = "null";
    TMLog.i("PatchManager", "mSelfPatchDownloadCallback >> OnDownloadSDKTaskStateChanged.");
    TMLog.i("PatchManager", "mSelfPatchDownloadCallback >> clientKey:" + paramTMAssistantDownloadClient + ",state:" + paramInt1 + ",url:" + paramString1);
    String[] localObject;
    // State 4 is handled as a finished download and state 5 as a failure. All other states fall
    // through to the exit log.
    if (paramInt1 == 4)
    {
      LogUtil.info("PatchManager", "sdk更新包下载成功！");
      localObject = new String[1];
      String str3;
      if (this.manager.patchInfo != null) {
        str3 = PatchManager.buildPatchKey(this.manager, this.manager.patchInfo.patchSdkVersion, this.manager.patchInfo.patchBuilderNum);
      } else {
        str3 = "null";
      }
      localObject[0] = str3;
      StatReporter.reportStat("downloadPatchSuccess", true, localObject);
      try
      {
        // If no client is returned, the success has already been reported, but nothing is unzipped
        // or installed.
        TMAssistantDownloadClient localTMAssistantDownloadClient = DownloadEngine.getInstance().getDownloadClient(null);
        if (localTMAssistantDownloadClient != null)
        {
          TMAssistantDownloadTaskInfo localTMAssistantDownloadTaskInfo = localTMAssistantDownloadClient.getDownloadTaskState(paramString1);
          // A null task info throws here and is caught below, so it is reported as
          // unzipPatchFailed.
          LogUtil.info("PatchManager", "开始解压拷贝文件. form:" + localTMAssistantDownloadTaskInfo.mSavePath + ". to:" + this.manager.getPatchFilePath());
          boolean bool = ZipUtils.unzipFile(localTMAssistantDownloadTaskInfo.mSavePath, this.manager.getPatchDir(), "patch.dex");
          // Runs on the archive before the unzip result is checked, so it is called whether or not
          // the unzip succeeded.
          PatchExtractor.extractPatch(localTMAssistantDownloadTaskInfo.mSavePath);
          LogUtil.info("PatchManager", "解压拷贝文件" + (bool ? "成功" : "失败"));
          if (!bool) {
            throw new IllegalStateException("unzip patch failed. path:" + localTMAssistantDownloadTaskInfo.mSavePath);
          }
          String str1;
          String str2 = MD5Util.getFileMD5(this.manager.getPatchFilePath());
          // The comparison ignores case, so an upper-case expected hash matches a lower-case
          // computed one, and a null computed hash fails. With no expected MD5, the computed value
          // is accepted as is, even if it is null.
          if ((this.manager.patchInfo != null) && (this.manager.patchInfo.patchMD5 != null)) {
            str1 = this.manager.patchInfo.patchMD5;
            if ((str2 == null) || (!str1.equalsIgnoreCase(str2))) {
              throw new IllegalStateException("patch md5 mismatch. expected:" + str1 + ". actual:" + str2);
            }
          } else {
            str1 = str2;
          }
          // Stores the expected MD5 when patchInfo provides one, and otherwise the computed one.
          PatchManager.saveString(this.manager, "key_patch_md5", str1);
          // installPatch runs only when pendingPatchInfo is set, and only after the file has
          // passed the checks above.
          if (this.manager.pendingPatchInfo != null) {
            this.manager.installPatch(this.manager.pendingPatchInfo);
          }
        }
      }
      catch (Throwable localThrowable)
      {
        // Any throwable from the lookup, unzip, MD5 check, saving or installPatch ends up here and
        // is reported as unzipPatchFailed.
        LogUtil.error("PatchManager", "热更新包下载成功，但是解压拷贝文件出错.");
        localObject = new String[1];
        if (this.manager.patchInfo != null) {
          str4 = PatchManager.buildPatchKey(this.manager, this.manager.patchInfo.patchSdkVersion, this.manager.patchInfo.patchBuilderNum);
        }
        localObject[0] = str4;
        StatReporter.reportStat("unzipPatchFailed", true, localObject);
        localThrowable.printStackTrace();
      }
    }
    else if (paramInt1 == 5)
    {
      LogUtil.info("PatchManager", "sdk更新包下载失败！errorCode=" + paramInt2 + ". errorMsg=" + paramString2);
      localObject = new String[2];
      if (this.manager.patchInfo != null) {
        str4 = PatchManager.buildPatchKey(this.manager, this.manager.patchInfo.patchSdkVersion, this.manager.patchInfo.patchBuilderNum);
      }
      localObject[0] = str4;
      // The second report field is the download error code as text.
      localObject[1] = String.valueOf(paramInt2);
      StatReporter.reportStat("downloadPatchFailed", true, localObject);
    }
    TMLog.i("PatchManager", "mSelfPatchDownloadCallback >> OnDownloadSDKTaskStateChanged exit");
  }
  
  @Override
  public void OnDwonloadSDKServiceInvalid(TMAssistantDownloadClient paramTMAssistantDownloadClient)
  {
    TMLog.i("PatchManager", "mSelfPatchDownloadCallback >> OnDwonloadSDKServiceInvalid");
  }
}

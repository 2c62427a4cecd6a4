/*
 * Holds the inputs of one patch job: old APK path, patch file, output path, algorithm and options.
 * The manager keys its task maps by getPatchPath, and workers pass this object back in progress
 * and state callbacks.
 */
package com.tencent.yybsdk.apkpatch;

import com.tencent.yybsdk.apkpatch.model.PatchInfo;
import com.tencent.yybsdk.apkpatch.stats.PatchOptions;

public class PatchRequest2 {
    
    public String ticket;
    public final String oldApkPath;  
    public final PatchInfo patchInfo;
    public final String newApkPath;
    public final short patchAlgorithm;
  
    public PatchOptions listener;
    
    /**
     * ticket and listener stay reassignable after construction; the other fields are fixed here.
     */
    public PatchRequest2(String ticket, String oldApkPath, PatchInfo patchInfo, String newApkPath, short patchAlgorithm, PatchOptions listener) {
        
        super();
        this.ticket = ticket;
        this.oldApkPath = oldApkPath;
        this.patchInfo = patchInfo;
        this.newApkPath = newApkPath;
        this.listener = listener;
        this.patchAlgorithm = patchAlgorithm;
    }
    
    /**
     * Reads patchInfo's path, so patchInfo must be non-null; this is the key used in
     * ApkPatchManager's maps.
     */
    public String getPatchPath() {
        return this.patchInfo.getPath();
    }
    
    @Override
    public String toString() {
        StringBuilder patchTask = new StringBuilder();
        patchTask.append("ApkPatchTask{");
        patchTask.append(", ticket=").append(ticket);
        patchTask.append(", oldApkPath=").append(oldApkPath);
        patchTask.append(", patchPath=").append(patchInfo.getPath());
        patchTask.append(", newApkPath=").append(newApkPath);
        patchTask.append(", patchAlgorithm=").append(patchAlgorithm);
        patchTask.append("}");
        return patchTask.toString();
    }
}

/*
 * Records patch usage once per date string. run compares todayDate with the date last stored under
 * the patch's buildPatchKey key in CommonConfig. On any difference it stores todayDate and reports
 * patchDailyUsed with that key and usageStat.
 */
package com.tencent.tmselfupdatesdk.patch;

import com.tencent.tmassistantbase.common.CommonConfig;
import com.tencent.tmselfupdatesdk.util.StatReporter;

class PatchDailyUsageTask
  implements Runnable
{
  final PatchManager manager;
  final String todayDate;
  final PatchInfo patchInfo;
  final String usageStat;
  
  PatchDailyUsageTask(PatchManager paramPatchManager, String paramString1, PatchInfo paramPatchInfo, String paramString2)
  {
    this.manager = paramPatchManager;
    this.todayDate = paramString1;
    this.patchInfo = paramPatchInfo;
    this.usageStat = paramString2;
  }
  
  @Override
  public void run()
  {
    // A repeat run with the same todayDate finds a match and does nothing, so the report goes out
    // once per date per patch key.
    if (!this.todayDate.equals(CommonConfig.getInstance().getString(PatchManager.buildPatchKey(this.manager, this.patchInfo.patchSdkVersion, this.patchInfo.patchBuilderNum), "")))
    {
      CommonConfig.getInstance().setString(PatchManager.buildPatchKey(this.manager, this.patchInfo.patchSdkVersion, this.patchInfo.patchBuilderNum), this.todayDate);
      StatReporter.reportStat("patchDailyUsed", true, new String[] { PatchManager.buildPatchKey(this.manager, this.patchInfo.patchSdkVersion, this.patchInfo.patchBuilderNum), this.usageStat });
    }
  }
}

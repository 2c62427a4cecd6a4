/* App-store SDK internal (missing): told what the memory scan found and how much the clean freed. */
package com.tencent.ysdk.shell.module.icon.impl.memclean;

import java.util.ArrayList;

public interface MemCleanListener {
    void onScanFinished(ArrayList<MemCleanAppInfo> apps);

    void onCleanFinished(long freedBytes);
}

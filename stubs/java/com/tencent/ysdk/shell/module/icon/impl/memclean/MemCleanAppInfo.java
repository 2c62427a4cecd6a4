/* App-store SDK internal (missing): one app found by the memory scan and the memory its processes use. */
package com.tencent.ysdk.shell.module.icon.impl.memclean;

public class MemCleanAppInfo {
    public String packageName = "";
    public String appName = "";
    public boolean isSystem;
    public long totlaMemory;
}

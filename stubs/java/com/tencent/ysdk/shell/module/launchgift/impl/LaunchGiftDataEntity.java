/* App-store SDK internal (missing): a launch gift handed over by a web page. */
package com.tencent.ysdk.shell.module.launchgift.impl;

public class LaunchGiftDataEntity {
    public String conf = "";
    public String sig = "";
    public long ts;
}

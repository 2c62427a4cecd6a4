/*
 * Stand-in for the app-store SDK's ad service: no ads are served in this build.
 */
package com.tencent.ysdk.shell.module.ad;

public class ADManager {
    private static final ADManager instance = new ADManager();

    public static ADManager getInstance() {
        return instance;
    }

    public void initAD() {
    }
}

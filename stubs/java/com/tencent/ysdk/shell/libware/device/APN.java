/* App-store SDK internal (missing): network kinds. */
package com.tencent.ysdk.shell.libware.device;

public class APN {
    public static final int UN_DETECT = 0;
    public static final int NO_NETWORK = 1;
    public static final int WIFI = 2;
    public static final int MOBILE = 3;
}

/* App-store SDK internal (missing): what the memory clean never counts or kills: system uids and the store's own apps. */
package com.tencent.ysdk.shell.module.icon.impl.memclean;

public class MemConstant {
    public static final Integer[] STSTEM_UIDS = {0, 1000, 1001, 1002, 1003, 1007, 1010, 1013, 1019, 1027};
    public static final String[] INNER_WHITE_LIST = {"com.tencent.android.qqdownloader", "com.tencent.mm", "com.tencent.mobileqq"};
}

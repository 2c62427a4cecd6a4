/*
 * Stand-in for the app-store SDK's game screen direction.
 */
package com.tencent.ysdk.shell.framework.common;

public enum EnumScreenDir {
    SCREEN_DIR_UNKNOWN(0), SCREEN_DIR_PORTRAIT(1), SCREEN_DIR_LANDSCAPE(2);

    private final int value;

    EnumScreenDir(int value) {
        this.value = value;
    }

    public int val() {
        return value;
    }
}

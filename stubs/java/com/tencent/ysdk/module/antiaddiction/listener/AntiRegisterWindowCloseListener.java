/*
 * Stand-in for the app-store SDK's real-name window close listener.
 */
package com.tencent.ysdk.module.antiaddiction.listener;

public interface AntiRegisterWindowCloseListener {
    void onWindowClose();
}

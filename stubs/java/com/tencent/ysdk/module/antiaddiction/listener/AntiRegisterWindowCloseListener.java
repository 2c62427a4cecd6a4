package com.tencent.ysdk.module.antiaddiction.listener;

/**
 * Stand-in for the app-store SDK's real-name window close listener.
 */
public interface AntiRegisterWindowCloseListener {
    void onWindowClose();
}

/* App-store SDK internal (missing): told when the phone is flipped face down. */
package com.tencent.ysdk.shell.module.icon.impl.request;

public interface FlipListener {
    void onFlip();
}

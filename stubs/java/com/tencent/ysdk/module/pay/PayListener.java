/* App-store SDK public API (missing): the game's pay result listener. */
package com.tencent.ysdk.module.pay;

public interface PayListener {
    void OnPayNotify(PayRet ret);
}

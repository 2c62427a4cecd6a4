/* App-store SDK public API (missing): a pay result as PayModule fills it. */
package com.tencent.ysdk.module.pay;

public class PayRet {
    public int ret = 1;
    public int flag = -1;
    public String msg = "";
    public int platform;
    public int payChannel = -1;
    public int realSaveNum;
    public int payState = -1;
    public int provideState = -1;
    public String extendInfo = "";
    public String payReserve1 = "";
    public String payReserve2 = "";
    public String payReserve3 = "";
    public String ysdkExtInfo = "";

    @Override
    public String toString() {
        return "PayRet{ret=" + ret + ", flag=" + flag + ", msg=" + msg + ", platform=" + platform + ", payState=" + payState
                + ", provideState=" + provideState + ", realSaveNum=" + realSaveNum + "}";
    }
}

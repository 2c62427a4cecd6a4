/* App-store SDK public API (missing): an item bought with an SDK-made order. */
package com.tencent.ysdk.module.pay;

public class PayItem {
    public String id = "";
    public String name = "";
    public String desc = "";
    public int price;
    public int num = 1;
    public String unit = "";
}

/* App-store SDK public API (missing): parameters of a goods purchase. */
package com.tencent.ysdk.module.pay;

public class PayBuyGoodsPara {
    public String zoneId = "1";
    public int tokenType;
    public int mallType;
    public String prodcutId = "";
    public String goodsTokenUrl = "";
    public boolean isCanChange = true;
    public byte[] resData;
    public String reserv = "";
    public String unit = "";
    public boolean isShowNum = true;
    public String payChannel = "";
    public int gameLogo;
    public String ysdkExt = "";
}

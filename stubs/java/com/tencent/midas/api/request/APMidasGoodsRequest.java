/* Stand-in for the pay service's goods request (billing service, not rebuilt). */
package com.tencent.midas.api.request;

public class APMidasGoodsRequest extends APMidasBaseRequest {
    public int mallType;
    public int tokenType;
    public String prodcutId = "";
    public String goodsTokenUrl = "";
    private String unit = "";
    private boolean showNum = true;
    private String payChannel = "";

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setShowNum(boolean showNum) {
        this.showNum = showNum;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }
}

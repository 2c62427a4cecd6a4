/* Stand-in for the pay service's request (billing service, not rebuilt). */
package com.tencent.midas.api.request;

public class APMidasBaseRequest {
    public String offerId = "";
    public String openId = "";
    public String openKey = "";
    public String sessionId = "";
    public String sessionType = "";
    public String pf = "";
    public String pfKey = "";
    public String acctType = "";
    public String zoneId = "1";
    public String saveValue = "";
    public boolean isCanChange = true;
    public byte[] resData;
    public int gameLogo;
    public String reserv = "";
}

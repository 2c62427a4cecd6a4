/*
 * Stand-in for the HTTP-DNS SDK: there is no HTTP-DNS service here, so every name answers "0;0"
 * (no address) and callers keep the system's own lookup.
 */
package com.tencent.msdk.dns;

import android.content.Context;

public class MSDKDnsResolver {
    private static final MSDKDnsResolver instance = new MSDKDnsResolver();

    public static MSDKDnsResolver getInstance() {
        return instance;
    }

    public void init(Context context, String appKey, boolean debug, int timeout) {
    }

    public void WGSetDnsOpenId(String openId) {
    }

    public String getAddrByName(String domain) {
        return "0;0";
    }
}

/*
 * Stand-in for the app-store SDK's request signature: MD5 hex of timestamp, app id, openid and
 * SDK version.
 */
package com.tencent.ysdk.shell.framework.request.encrypt;

import java.math.BigInteger;
import java.security.MessageDigest;

public class SigEncryptHelper {
    public static String e(String timestamp, String appId, String openId, String version) throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] digest = md5.digest((timestamp + appId + openId + version).getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, digest));
    }
}

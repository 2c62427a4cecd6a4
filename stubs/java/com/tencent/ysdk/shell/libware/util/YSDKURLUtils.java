/*
 * Stand-in for the app-store SDK's URL helper: UTF-8 form encoding, "" for null.
 */
package com.tencent.ysdk.shell.libware.util;

import java.net.URLEncoder;

public class YSDKURLUtils {
    public static String getUrlEncodeValue(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** Appends a query to a URL, after "?" or "&" as the URL needs. */
    public static String marge(String url, String query) {
        if (query == null || query.length() == 0) {
            return url;
        }
        if (!url.contains("?")) {
            return url + "?" + query;
        }
        return url.endsWith("?") || url.endsWith("&") ? url + query : url + "&" + query;
    }
}

/*
 * Rewrites a request URL so its host becomes an address from an MSDKDnsResolver lookup, keeping
 * protocol, port, path and query. A lazily created singleton sets up the resolver once in its
 * constructor, first logging a cleartext-traffic check in dev builds. Every getHttpDns call then
 * uses that shared resolver. A URL is returned unchanged when a proxy is configured, when it
 * cannot be parsed, or when the lookup result has an unexpected form.
 */
package com.tencent.ysdk.shell.framework.request;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.msdk.dns.MSDKDnsResolver;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.shell.framework.YSDKSystem;

import java.net.MalformedURLException;
import java.net.URL;

public class HttpDNSManager {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private volatile static HttpDNSManager instance;

    private MSDKDnsResolver resolver;

    private HttpDNSManager() {
        if (YSDKSystem.getInstance().isDev()) {
            selfCheck();
        }
        String secretKey = "appkey";
        MSDKDnsResolver.getInstance().init(YSDKSystem.getInstance().getApplicationContext(),
                secretKey, YSDKSystem.getInstance().isDev(), 1000); // 初始化httpDNS
        this.resolver = MSDKDnsResolver.getInstance();
        this.resolver.WGSetDnsOpenId(null);
    }

    private void selfCheck() {
        try {
            PackageManager pm = YSDKSystem.getInstance().getApplicationContext().getPackageManager();
            String packageName = YSDKSystem.getInstance().getApplicationContext().getPackageName();
            ApplicationInfo app = pm.getApplicationInfo(packageName, 0);
            // From target SDK 28, cleartext HTTP is off unless this flag is set; the check only
            // logs a warning and never stops construction.
            if (app.targetSdkVersion >= 28
                    && (app.flags & ApplicationInfo.FLAG_USES_CLEARTEXT_TRAFFIC) == 0) {
                Logger.e("YSDK_DOCTOR", "注意！！android:usesCleartextTraffic为false，HTTP请求可能无法访问将导致HttpDNS功能异常");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //单例模式
    public static HttpDNSManager getInstance() {
        if (instance == null) {
            synchronized (HttpDNSManager.class) {
                if (instance == null) {
                    instance = new HttpDNSManager();
                }
            }
        }
        instance.getHttpDns("");
        return instance;
    }

    public String getHttpDns(String url) {

        // 如果检测到一些http网络代理的时候，将走回httpurlconnection，去掉httpdns功能
        String host_name = System.getProperty("http.proxyHost");
        String host_port = System.getProperty("http.proxyPort");
        // The bypass applies only when both proxy properties are set.
        if (host_name != null && host_port != null) {
            return url;
        }

        URL objUrl = null;
        try {
            objUrl = new URL(url);
        } catch (MalformedURLException e) {
            return url;
        }
        String ip = this.resolver.getAddrByName(objUrl.getHost());
        Log.i("HttpDNSManager", ip);
        String[] ips = ip.split(";");
        if (2 == ips.length && !"0".equals(ips[0])) {
            url = objUrl.getProtocol() + "://" + ips[0]
                    + (objUrl.getPort() != -1 ? ":" + objUrl.getPort() : "") + objUrl.getFile();
        }
        return url;
    }
}

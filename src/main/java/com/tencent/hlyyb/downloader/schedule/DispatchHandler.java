/*
 * Receives the outcome of one dispatch request for a ResourceManager and releases the latch that
 * the requester waits on. On success, it files each returned address under the current network
 * key, typed HTTPS or HTTP by its scheme. The first success also copies timing, TTL, resolved IP
 * and response data into the owner.
 */
package com.tencent.hlyyb.downloader.schedule;

import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.hlyyb.common.net.NetworkInfo;
import com.tencent.hlyyb.downloader.dispatch.DispatchListener;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * 调度结果处理
 *
 */
final class DispatchHandler implements DispatchListener {

    /**
     * 用于实现等待逻辑
     */
    private CountDownLatch latch;

    /**
     * 路由资源管理
     */
    private ResourceManager owner;

    /**
     * 构造方法
     *
     * @param owner 路由资源管理
     * @param latch 等待调度结果用
     */
    DispatchHandler(ResourceManager owner, CountDownLatch latch) {
        this.owner = owner;
        this.latch = latch;
    }

    /**
     * 调度失败
     */
    @Override
    public final void onFailure() {
        latch.countDown();
    }

    /**
     * 调度成功
     */
    @Override
    public final void onSuccess(List ips, long ttl2, String resolvedIp, List responses, String protocol, Map ipMap) {
        // Any error in this block is caught so that the countDown below is still reached; a throw
        // here would otherwise leave a waiter blocked.
        try {
            if (ips != null && ips.size() > 0) {
                NetworkInfo.refresh();
                String currentHost = NetworkInfo.getNetworkKey();
                if (!TextUtils.isEmpty(currentHost)) {
                    // Sets the used flag for the current network key, so later canFetch(true)
                    // calls for that key return false.
                    owner.markBlocked(true);

                    Iterator iter = ips.iterator();
                    while (iter.hasNext()) {
                        String host = (String) iter.next();
                        if (TextUtils.isEmpty(host)) {
                            continue;
                        }
                        int responseCode = DispatchType.HTTP;
                        if (host.toLowerCase().startsWith("https://")) {
                            responseCode = DispatchType.HTTPS;
                        }

                        owner.addAddr(currentHost, host, responseCode);
                    }

                    if (!owner.dispatched) {
                        owner.costMillis = (int) (SystemClock.elapsedRealtime() - owner.beginTime);
                        // Takes ttl2 only when the owner has no TTL yet (-1) and ttl2 is positive;
                        // otherwise the owner's TTL becomes -1. resolvedIp follows the same rule
                        // and falls back to an empty string.
                        owner.ttl = owner.ttl == -1 && ttl2 > 0 ? ttl2 : -1;
                        owner.resolvedIp = TextUtils.isEmpty(owner.resolvedIp) && !TextUtils.isEmpty(resolvedIp) ?
                                resolvedIp : "";
                        owner.responses = responses;
                        owner.protocol = protocol;
                        owner.ipMap = ipMap;

                        // Set last, so only the first successful callback fills these fields;
                        // later successes only add addresses.
                        owner.dispatched = true;
                    }
                }
            }


        } catch (Throwable t) {
        }

        latch.countDown();
    }
}

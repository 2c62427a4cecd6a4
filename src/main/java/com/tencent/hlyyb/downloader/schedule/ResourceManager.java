/*
 * Tracks every address a single download can use: the original URL as primary, an optional backup
 * link, and, for each network key, a HostEntry filled from dispatch results. fetchDispatch posts
 * the URL to the dispatch service, parses the reply and hands it to a DispatchHandler, which files
 * the addresses and records timing, TTL and response data here. selectNext, pickAvailable and
 * selectByType then choose among the stored items, while the pending queue, the counts and
 * serialize report on that state. Network keys come from NetworkInfo, so most lookups follow
 * whichever network is current at the time of the call.
 */
package com.tencent.hlyyb.downloader.schedule;

import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.hlyyb.common.net.NetworkInfo;
import com.tencent.hlyyb.common.network.http.HttpResult;
import com.tencent.hlyyb.common.network.http.HttpTask;
import com.tencent.hlyyb.common.service.ServiceManager;
import com.tencent.hlyyb.common.service.protocol.body.RequestBody;
import com.tencent.hlyyb.common.service.protocol.body.struct.ResScheduleInfo;
import com.tencent.hlyyb.common.util.CommonUtils;
import com.tencent.hlyyb.downloader.dispatch.DispatchListener;
import com.tencent.hlyyb.downloader.dispatch.ResultEntry;
import com.tencent.hlyyb.downloader.dispatch.parser.DispatchResponse;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * 路由信息集合
 * <p/>
 * 存了两个路由信息，一个是直连下载用的，一个是备份线路
 */
public final class ResourceManager {

    /**
     * 开始时间
     */
    private long startTime = -1;

    /**
     * 根据网络标识维护路由信息
     * 元素类型：String
     * 元素类型：HostEntry
     */
    private Map hostEntries = new ConcurrentHashMap();

    /**
     * id生成器
     */
    AtomicInteger idGen = new AtomicInteger(0);

    /**
     * 主机名
     */
    private String host;

    /**
     * 调度返回的TTL
     */
    volatile long ttl = -1;

    /**
     * 是否已经dispatch过了
     */
    volatile boolean dispatched = false;

    /**
     * 挂起下载任务列表,需要有顺序
     */
    private final List pending = new ArrayList();

    /**
     * 调度消耗时间
     */
    public int costMillis = 0;

    /**
     * 调度开始时间
     */
    long beginTime = -1;

    /**
     * 主任务地址
     */
    public DispatchItem primary;

    /**
     * 备份任务地址
     */
    public DispatchItem backup;

    /**
     * 调度返回的ip
     */
    String resolvedIp = "";

    /**
     * 调度返回的结果集合
     */
    List responses;

    /**
     * 调度返回的ip集合
     */
    Map ipMap;

    /**
     * 协议类型
     */
    String protocol = "";

    /**
     * 构造方法
     */
    public ResourceManager(String url, long startTime) {
        primary = new DispatchItem(url, DispatchType.PRIMARY);
        // Primary always takes id 0, because it draws first from a fresh counter.
        primary.id = idGen.getAndIncrement();
        this.startTime = startTime;
        URL mURL = null;
        try {
            mURL = new URL(url);
            // A malformed url is only logged; host then stays null and getHost2 returns null.
            host = mURL.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取ttl
     */
    public final long getTtl() {
        return ttl;
    }

    /**
     * 依据类型获取节点
     */
    public final DispatchItem selectByType(int selectType) {
        // Creates an empty entry for the current network if none exists, so on a new network this
        // returns null through the unset items. A blank network key also gives null.
        HostEntry record = getOrCreateEntry(NetworkInfo.getNetworkKey());

        if (record != null) {
            // PRIMARY and PRIMARY_ALT map to the entry's main item; every other type gets the
            // entry's backup item.
            if (selectType == DispatchType.PRIMARY || selectType == DispatchType.PRIMARY_ALT) {
                return record.mainItem;
            } else {
                return record.backupItem;
            }
        }

        return null;
    }

    /**
     * 决策下一个调度项
     *
     * @param host         网络标识
     * @param item         当前调度项
     * @param toLowerSpeed 选择下一类型时使用
     * @param skipHost     是否跳过同列表的下一个调度项
     * @param pending      是否使用挂起的列表
     * @param host2        是否先在该标识的https列表中查找
     */
    public final DispatchItem selectNext(String host, DispatchItem item, boolean toLowerSpeed, boolean skipHost,
                                         boolean pending, boolean host2) {
        DispatchItem nextOne = null;

        // step 1 在https列表中取下一个
        if (host2) {
            // Walks the HTTPS list of the given key. An item that is not in that list restarts the
            // walk at the list's head.
            nextOne = findNextInHost(host, item);
            if (nextOne != null) {
                return nextOne;
            }
        }

        // step 2 从pending里拿一个
        if (pending) {
            // Walks the pending queue the same way, in insertion order.
            nextOne = findNextPending(item);
            if (nextOne != null) {
                return nextOne;
            }
        }

        // step 3 取同列表的下一个
        int nextType = 0;

        if (item != null) {
            nextType = item.type;

            // Only list-type items have a same-list successor. With skipHost set, this step is
            // skipped and the search moves to the next type.
            if (!skipHost) {
                if (DispatchItem.isListType(nextType)) {

                    HostEntry record = (HostEntry) hostEntries.get(host);
                    if (record != null) {
                        nextOne = record.nextAfter(item);
                        if (nextOne != null) {
                            return nextOne;
                        }
                    }
                }
            }
        }

        // step 4 重置类型状态
        DispatchType.reset();

        // step 5 轮询
        int tryCount = 10;
        // Limited to ten type steps so that a run of empty types cannot loop forever. A non-host
        // type other than BACKUP yields primary, while a missing list or an unset backup leaves
        // nextOne null and the loop moves on.
        while (nextOne == null && tryCount > 0) {
            nextType = DispatchItem.nextType(nextType, toLowerSpeed);
            if (DispatchItem.isHostType(nextType)) {
                HostEntry record = (HostEntry) hostEntries.get(host);
                if (record != null) {
                    // An entry that does not exist leaves nextOne null for this step.
                    nextOne = record.getFirstOfType(nextType);
                }
            } else {
                if (nextType == DispatchType.BACKUP) {
                    nextOne = backup;
                } else {
                    nextOne = primary;
                }
            }
            tryCount = tryCount - 1;
        }

        // step 6 默认使用主地址
        if (nextOne == null) {
            // Falls back to primary when ten steps found nothing.
            nextOne = primary;
        }

        return nextOne;
    }


    /**
     * 获取同标识https列表中的下一个调度项
     */
    private DispatchItem findNextInHost(String host, DispatchItem item) {
        HostEntry entry = (HostEntry) hostEntries.get(host);
        if (entry == null) {
            return null;
        }
        // Locks the entry as its synchronized methods do, so the list cannot change between
        // indexOf and get.
        synchronized (entry) {
            List cList = entry.mainList;
            if (cList == null || cList.size() <= 0) {
                return null;
            }
            // indexOf uses equals. For the list [a,b,c], item b gives c, item c gives null, and an
            // unlisted item x gives a.
            int idx = cList.indexOf(item);
            if (idx == -1) {
                return (DispatchItem) cList.get(0);
            }
            if (idx == cList.size() - 1) {
                return null;
            } else {
                if (cList.get(idx + 1) != null) {
                    return (DispatchItem) cList.get(idx + 1);
                } else {
                    return null;
                }
            }
        }
    }

    /**
     * 获取挂起状态的调度项
     */
    private DispatchItem findNextPending(DispatchItem item) {
        synchronized (pending) {
            if (pending.size() <= 0) {
                return null;
            }
            // For pending [p,q], item q gives null and an unlisted item gives p.
            int idx = pending.indexOf(item);
            if (idx == -1) {
                return (DispatchItem) pending.get(0);
            } else {
                if (idx == pending.size() - 1) {
                    return null;
                }
                return (DispatchItem) pending.get(idx + 1);
            }
        }
    }

    /**
     * 获取或创建记录值
     */
    private HostEntry getOrCreateEntry(String host) {
        // A blank key gives null, so addresses are never filed under an empty key.
        if (TextUtils.isEmpty(host)) {
            return null;
        }

        HostEntry record = null;
        // The map lock makes lookup and insert one step, so two threads asking for a new key share
        // a single entry.
        synchronized (hostEntries) {
            record = (HostEntry) hostEntries.get(host);
            if (record == null) {
                record = new HostEntry(this, host);
                hostEntries.put(host, record);
            }
        }

        return record;
    }

    /**
     * 获取可用节点
     */
    public final synchronized DispatchItem pickAvailable(List excluded, boolean http) {
        // With no entry for the current network there are no dispatch results there, so this
        // returns null rather than primary.
        HostEntry entry = (HostEntry) hostEntries.get(NetworkInfo.getNetworkKey());
        if (entry == null) {
            return null;
        }

        List collected = entry.collectAll();

        // With http set, the first non-excluded HTTPS item wins even if it is marked blocked,
        // since the blocked check applies only in the general pass below. excluded must not be
        // null.
        if (http) {
            Iterator iterator = collected.iterator();
            while (iterator.hasNext()) {
                DispatchItem next = (DispatchItem) iterator.next();
                if (next.type == DispatchType.HTTPS) {
                    if (excluded.contains(next)) {
                        continue;
                    }
                    return next;
                }
            }
        }

        Iterator iter = collected.iterator();
        while (iter.hasNext()) {
            DispatchItem dli = (DispatchItem) iter.next();
            // Otherwise returns the first item in collectAll order, starting from primary, that is
            // neither excluded nor blocked.
            if (!excluded.contains(dli) && !dli.blocked) {
                return dli;
            }
        }

        return null;
    }

    /**
     * 添加挂起的调度项
     */
    public final void addPending(DispatchItem drti) {
        synchronized (pending) {
            // Duplicates are not checked, so adding the same item twice lists it twice.
            drti.queued = true;
            pending.add(drti);
        }
    }

    /**
     * 设置备份路由信息
     */
    public final void setBackup(String link) {
        if (TextUtils.isEmpty(link)) {
            return;
        }
        // Replaces any earlier backup and draws a fresh id on each call.
        backup = new DispatchItem(link, DispatchType.BACKUP);
        backup.id = idGen.getAndIncrement();
    }

    /**
     * 添加调度项
     */
    public final void addPrimaryAddr(String host, String ip) {
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(ip)) {
            return;
        }

        HostEntry entry = getOrCreateEntry(host);
        if (entry == null) {
            return;
        }

        // Keeps the first main address for this key and ignores later ones.
        entry.ensurePrimary(ip);
    }

    /**
     * 添加识别的调度项,放到对应的列表中去
     *
     * @param defaultHost 网络标识
     * @param ip          路由信息
     * @param type        调度项类型
     */
    public final void addAddr(String defaultHost, String ip, int type) {
        if (TextUtils.isEmpty(defaultHost) || TextUtils.isEmpty(ip)) {
            return;
        }

        HostEntry entry = getOrCreateEntry(defaultHost);
        if (entry == null) {
            return;
        }

        // The entry drops blank addresses, unknown types and case-insensitive duplicates within a
        // type.
        entry.addItem(ip, type);
    }

    /**
     * 是否可以发起调度
     */
    public final boolean canFetch(boolean used) {
        // refresh runs first so that the key reflects the current network.
        NetworkInfo.refresh();

        String useHost = NetworkInfo.getNetworkKey();
        if (TextUtils.isEmpty(useHost)) {
            // With no network key, nothing could be filed, so no dispatch is attempted.
            return false;
        }

        HostEntry entry = (HostEntry) hostEntries.get(useHost);
        if (entry == null) {
            // A network never seen before is always allowed to fetch.
            return true;
        }

        // With used true, this checks the flag set after a successful dispatch; otherwise it
        // checks the blocked flag. markBlocked sets each flag using the same argument.
        if (used) {
            if (entry.usedFlag) {
                return false;
            }
        } else {
            if (entry.blockedFlag) {
                return false;
            }
        }

        return true;
    }

    /**
     * 获取调度返回的ip
     */
    public final String getResolvedIp() {
        return resolvedIp;
    }

    /**
     * 执行调度
     */
    public final void fetchDispatch(int timeout) {
        // Only the first call sets beginTime, so DispatchHandler's costMillis is measured from the
        // first attempt.
        if (beginTime == -1) {
            beginTime = SystemClock.elapsedRealtime();
        }

        // 当前网络已调度成功或没有网络标识时不再请求
        if (!canFetch(true)) {
            return;
        }

        final CountDownLatch latch = new CountDownLatch(1);
        DispatchListener dispatchHandler = new DispatchHandler(this, latch);
        // Sends 1 until a dispatch has succeeded for this download, and 0 after that.
        int firstDispatch = this.dispatched ? 0 : 1;
        String src = primary.url;
        long startTime = this.startTime;

        long beginTime = SystemClock.elapsedRealtime();

        RequestBody boq = new RequestBody();
        ResScheduleInfo scheduleInfo = new ResScheduleInfo();
        scheduleInfo.url = src;
        scheduleInfo.startTime = startTime;
        scheduleInfo.firstDispatch = firstDispatch;
        Object resScheduleInfo = scheduleInfo.build();
        boq.params.put("resScheduleInfo", resScheduleInfo);

        HttpTask reqHandler = HttpTask.create("https://dispatch.example/cloud", false, null, boq.encode(), timeout,
                CommonUtils.getClientInfo(), true, ServiceManager.getInstance().getConfig());
        reqHandler.setScene("res_sche");
        HttpResult response = reqHandler.execute();

        // A non-200 code, a nonzero errorCode, an empty body, a parse error or a reply not marked
        // success all lead to onFailure. Each path calls the handler exactly once.
        if (response.httpCode == 200 && response.errorCode == 0) {
            if (!CommonUtils.isEmpty(response.data)) {
                try {
                    String sBody = new String(response.data);
                    JSONObject jsonBody = new JSONObject(sBody);

                    // The reply's ResDispatch object is parsed together with the original url.
                    DispatchResponse dispatchResponse = new DispatchResponse(jsonBody.optJSONObject("ResDispatch"), src);
                    if (dispatchResponse.success) {
                        dispatchHandler.onSuccess(dispatchResponse.ips, dispatchResponse.ttl,
                                dispatchResponse.resolvedIp, dispatchResponse.responses,
                                dispatchResponse.protocol, dispatchResponse.ipMap
                        );
                    } else {
                        dispatchHandler.onFailure();
                    }
                } catch (Throwable tb) {
                    dispatchHandler.onFailure();
                    tb.printStackTrace();
                }
            } else {
                dispatchHandler.onFailure();
            }

        } else {
            dispatchHandler.onFailure();
        }

        // costTime covers the request and the parsing, measured from the local beginTime, not from
        // the field.
        reqHandler.costTime = SystemClock.elapsedRealtime() - beginTime;
        reqHandler.finish(false);
        ServiceManager.getInstance().onEvent(2);


        try {
            SystemClock.elapsedRealtime();
            // The handler was called synchronously above and counts the latch down on every path,
            // so this wait returns without blocking.
            latch.await(20000L, TimeUnit.MILLISECONDS);
            SystemClock.elapsedRealtime();
        } catch (InterruptedException e) {

        }
    }

    /**
     * 设置备份调度项
     */
    public final void addBackupAddr(String host, String ip) {
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(ip)) {
            return;
        }

        HostEntry entry = getOrCreateEntry(host);
        if (entry == null) {
            return;
        }

        // Keeps the first backup address for this key.
        entry.ensureBackup(ip);
    }

    /**
     * 标记当前网络的调度状态
     * 和canFetch一起用
     */
    public final void markBlocked(boolean used) {
        // Always marks the current network rather than a given one. used true sets usedFlag, which
        // canFetch(true) checks; false sets blockedFlag.
        NetworkInfo.refresh();

        String value = NetworkInfo.getNetworkKey();
        if (TextUtils.isEmpty(value)) {
            return;
        }

        HostEntry entry = getOrCreateEntry(value);
        if (entry == null) {
            return;
        }

        if (used) {
            entry.usedFlag = true;
        } else {
            entry.blockedFlag = true;
        }
    }

    /**
     * 获取协议类型
     */
    public final String getProtocol() {
        return protocol;
    }

    /**
     * 按调度项类型获取ip集合
     */
    public final Map getSubMap(int responseCode) {
        // Looks up the Integer keys 0 for HTTP and 1 for HTTPS. Any other type, or a missing or
        // empty map, gives null.
        if (ipMap != null && ipMap.size() > 0) {
            if (responseCode == DispatchType.HTTP) {
                return (Map) ipMap.get(0);
            } else if (responseCode == DispatchType.HTTPS) {
                return (Map) ipMap.get(1);
            } else
                return null;
        }
        return null;
    }

    /**
     * 复制调度返回的结果集合
     */
    public final List snapshotResponses() {
        if (responses == null) {
            return null;
        }

        List copy = null;
        synchronized (responses) {
            // Builds the copy under the list's lock, so later changes to the list do not affect
            // what the caller holds.
            copy = new ArrayList();

            for (int i = 0; i < responses.size(); i++) {
                ResultEntry resItem = (ResultEntry) responses.get(i);
                ResultEntry respCopy =
                        new ResultEntry(resItem.key, resItem.value);
                copy.add(respCopy);
            }
        }

        return copy;
    }

    /**
     * 获取主机名
     */
    public final String getHost2() {
        return host;
    }

    /**
     * 获取挂起状态的集合大小
     */
    public final int pendingCount() {
        synchronized (pending) {
            return pending.size();
        }
    }

    /**
     * 获取可用集合的数量
     */
    public final int countEntries() {
        HostEntry entry = (HostEntry) hostEntries.get(NetworkInfo.getNetworkKey());
        if (entry != null) {
            // Counts every address collectAll returns, primary included. With no entry for the
            // network, the method returns 1.
            return entry.collectAll().size();
        } else
            return 1;
    }

    /**
     * 是否存在可用的候选人
     */
    public final boolean hasCandidates() {

        HostEntry entry = (HostEntry) hostEntries.get(NetworkInfo.getNetworkKey());
        if (entry == null) {
            return false;
        }

        // Only the HTTP and HTTPS lists count; the CDN, host and backup lists are not considered.
        if (entry.fallbacks != null && entry.fallbacks.size() > 0) {
            return true;
        } else if (entry.mainList != null && entry.mainList.size() > 0) {
            return true;
        } else
            return false;
    }

    /**
     * 序列化
     */
    public final String serialize() {

        StringBuilder buffer = new StringBuilder();

        if (primary != null) {
            // Writes primary with prefix 0 and backup with prefix 1, then one entry line per
            // network key, each ending in a semicolon. Key order follows the ConcurrentHashMap and
            // is not fixed.
            buffer.append("0,").append(primary).append(";");
        }

        if (backup != null) {
            buffer.append("1,").append(backup).append(";");
        }

        Iterator iter = hostEntries.keySet().iterator();
        while (iter.hasNext()) {
            Object key = iter.next();
            HostEntry entry = (HostEntry) hostEntries.get(key);
            if (entry != null) {
                buffer.append(entry).append(";");
            }
        }

        return buffer.toString();
    }

}

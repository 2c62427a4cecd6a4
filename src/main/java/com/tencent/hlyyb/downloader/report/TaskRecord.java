/*
 * Records the details of one request attempt against a dispatch item and renders them as a single
 * comma-separated line for reporting. The constructor copies the item's id and its type minus one.
 * The caller fills the public fields afterwards, and toString writes everything in a fixed column
 * order.
 */
package com.tencent.hlyyb.downloader.report;

import com.tencent.hlyyb.common.util.CommonUtils;
import com.tencent.hlyyb.downloader.schedule.DispatchItem;

/**
 * 错误记录
 *
 */
public final class TaskRecord {

    /**
     * 任务地址
     */
    public String url = "";

    /**
     * 来自缓存
     */
    public boolean fromCache;

    /**
     * 建连时时间
     */
    public long connectTime;

    /**
     * dns耗时
     */
    public long dnsTime;

    /**
     * 错误码
     */
    public int errorCode;

    /**
     * 服务器ip
     */
    public String serverIp = "";

    /**
     * 服务器host
     */
    public String serverName = "";

    /**
     * 发送时间
     */
    public long sendTime = -1;

    public String requestId = "";

    public String traceId = "";

    /**
     * 头
     */
    public String headers = "";

    /**
     * 回包
     */
    public String body = "";

    /**
     * 扩展
     */
    public String extra = "";

    /**
     * http code
     */
    public int statusCode = -1;

    /**
     * 网络制式
     */
    public int netType = -1;

    /**
     * 错误信息
     */
    public String errorMsg = "";

    public String sessionId = "";

    /**
     * 总字节
     */
    public long totalBytes;

    /**
     * 预留额外信息
     */
    public String extraInfo = "";

    /**
     * 任务类型
     */
    private int type;

    /**
     * 调度项id
     */
    private int startIndex;

    /**
     * 调度项类型减一
     */
    private int endIndex;

    /**
     * 构造方法
     */
    public TaskRecord(int type, DispatchItem dispatchItem) {
        this.type = type;
        this.startIndex = dispatchItem.id;
        // An item of type 3 is stored as 2 and written in the third column.
        this.endIndex = dispatchItem.type - 1;
    }

    @Override
    public final String toString() {
        StringBuilder buffer = new StringBuilder();

        // The column order is the output format, so moving or inserting a field shifts every
        // column after it.
        buffer.append(type);
        buffer.append(",").append(startIndex);
        buffer.append(",").append(endIndex);
        buffer.append(",").append(fromCache ? 1 : 0);
        // Free-text fields pass through CommonUtils.escape before being joined with commas.
        // serverName, traceId, sessionId and extraInfo are appended as given.
        buffer.append(",").append(CommonUtils.escape(url));
        buffer.append(",").append(connectTime);
        buffer.append(",").append(dnsTime);
        buffer.append(",").append(errorCode);
        buffer.append(",").append(CommonUtils.escape(serverIp));
        buffer.append(",").append(serverName);
        buffer.append(",").append(sendTime);
        buffer.append(",").append(CommonUtils.escape(requestId));
        buffer.append(",").append(traceId);
        // The brackets are added before escaping, so they become part of the escaped value.
        buffer.append(",").append(CommonUtils.escape("[" + headers + "]"));
        buffer.append(",").append(CommonUtils.escape(body));
        buffer.append(",").append(CommonUtils.escape("[" + extra + "]"));
        buffer.append(",").append(statusCode);
        buffer.append(",").append(netType);
        buffer.append(",").append(CommonUtils.escape(errorMsg));
        buffer.append(",").append(totalBytes);
        buffer.append(",").append(sessionId);
        buffer.append(",").append(extraInfo);

        return buffer.toString();
    }
}

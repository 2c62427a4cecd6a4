/*
 * Holds the result figures of one download plus up to 20 error records. toString gives the summary
 * fields and serialize gives the records, each ending in a semicolon.
 */
package com.tencent.hlyyb.downloader.report;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 下载统计信息
 */
public final class DownloadStat {
    /**
     * 下载请求是否失败
     */
    public boolean failed;

    /**
     * 耗时
     */
    public long costMillis;

    /**
     * 文件大小
     */
    public long sizeBytes;

    /**
     * 重试次数
     */
    public int retries = 0;

    /**
     * 上报的错误数据
     */
    private List items = new ArrayList();

    /**
     * 序列化下载上报数据列表
     */
    public final String serialize() {

        StringBuilder buffer = new StringBuilder();
        Iterator iter = items.iterator();
        while (iter.hasNext()) {
            Object item = iter.next();
            // Each record is written through its toString, so a TaskRecord becomes its
            // comma-separated line.
            buffer.append(item);
            buffer.append(";");
        }
        String serialized = buffer.toString();
        return serialized;
    }

    /**
     * 添加一个上报错误信息，最多20个，超过的丢弃
     */
    public final void addItem(TaskRecord item) {
        // Items beyond the 20th are dropped without notice, and this list is not synchronized.
        if (items.size() < 20) {
            items.add(item);
        }
    }

    @Override
    public final String toString() {
        StringBuilder buffer = new StringBuilder();

        // Writes 1 for success and 0 for failure. For example, a successful 350 ms, 1024-byte
        // download with no retries gives "1,350,1024,0;".
        buffer.append((failed ? 0 : 1) + "");
        buffer.append(",").append(costMillis);
        buffer.append(",").append(sizeBytes);
        buffer.append(",").append(retries);
        buffer.append(";");

        return buffer.toString();
    }

}

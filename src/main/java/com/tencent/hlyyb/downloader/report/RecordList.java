/*
 * Collects up to 20 RecordItem entries and joins their serialize output. Both methods lock the
 * list itself, so adding and serializing may run on different threads.
 */
package com.tencent.hlyyb.downloader.report;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 下载统计数据列表
 */
public final class RecordList {

    /**
     * 下载统计数据列表
     */
    private List records = new ArrayList();

    /**
     * 序列化下载统计信息列表
     */
    public final String serialize() {
        synchronized (records) {
            if (records.size() == 0) {
                // An empty list gives an empty string rather than a lone separator.
                return "";
            }

            StringBuilder buffer = new StringBuilder();
            Iterator iter = records.iterator();
            while (iter.hasNext()) {
                RecordItem item = (RecordItem) iter.next();
                buffer.append(item.serialize());
                // Every item, the last one included, is followed by a semicolon, so two items give
                // "a;b;".
                buffer.append(";");
            }
            String serialized = buffer.toString();
            return serialized;
        }
    }

    /**
     * 添加一个下载统计数据，最多20个，超过的丢弃
     */
    public final void add(RecordItem item) {
        synchronized (records) {
            if (records.size() < 20) {
                records.add(item);
            }
        }
    }

}

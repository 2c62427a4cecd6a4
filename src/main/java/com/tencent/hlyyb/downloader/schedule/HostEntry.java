/*
 * Keeps the addresses known for one network key. These are five lazily built lists grouped by
 * DispatchType, plus a main item and a backup item that are each set only once. ResourceManager
 * creates one entry per key and calls into it. Items take ids from the owner's shared counter, and
 * the synchronized methods lock the entry itself, as findNextInHost in ResourceManager also does.
 * collectAll and toString walk the groups in one fixed order, which is also the order
 * pickAvailable searches.
 */
package com.tencent.hlyyb.downloader.schedule;

import android.text.TextUtils;

import com.tencent.hlyyb.common.util.CommonUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 一个标识下的路由信息
 */
final class HostEntry {

    /**
     * 所属标识
     */
    private String key;

    /**
     * cdn路由
     */
    private List cdnList;

    /**
     * host路由
     */
    private List hostList;

    /**
     * 主路由
     */
    DispatchItem mainItem;

    /**
     * https路由
     */
    List mainList;

    /**
     * http路由
     */
    List fallbacks;

    /**
     * 备用路由
     */
    DispatchItem backupItem;

    /**
     * 路由备份列表
     */
    private List bakList;

    /**
     * 是否已成功调度
     */
    boolean usedFlag;

    /**
     * 任务是否阻塞
     */
    boolean blockedFlag;

    /**
     * 资源管理信息
     */
    private ResourceManager owner;

    /**
     * 构造函数
     */
    public HostEntry(ResourceManager owner, String key) {
        this.owner = owner;
        this.usedFlag = false;
        this.blockedFlag = false;
        this.key = key;
    }

    /**
     * 拼接调度项
     *
     * @param result 拼接的字符串
     * @param lists  路由项
     */
    private static void appendAll(StringBuilder result, List lists) {
        // Checked before the lock, because synchronizing on a null reference throws.
        if (lists == null) {
            return;
        }
        synchronized (lists) {
            if (lists == null || lists.size() <= 0) {
                return;
            }

            Iterator iter = lists.iterator();
            while (iter.hasNext()) {
                DispatchItem item = (DispatchItem) iter.next();
                if (item != null) {
                    // Each item is followed by a comma, which toString trims from the end.
                    result.append(item).append(",");
                }
            }
        }
    }

    /**
     * 根据类型获取对应的列表
     */
    private List listFor(int type) {
        // Any type outside the five list types gives null, which callers treat as having no list.
        List cList = null;
        if (type == DispatchType.CDN) {
            cList = cdnList;
        } else if (type == DispatchType.HOST) {
            cList = hostList;
        } else if (type == DispatchType.HTTP) {
            cList = fallbacks;
        } else if (type == DispatchType.HTTPS) {
            cList = mainList;
        } else if (type == DispatchType.BAK_LIST) {
            cList = bakList;
        }
        return cList;
    }

    /**
     * 依据枚举类型查找调度项
     */
    public final synchronized DispatchItem getFirstOfType(int type) {
        DispatchItem instace = null;

        if (type == DispatchType.MAIN_ITEM) {
            instace = mainItem;
        } else if (type == DispatchType.BACKUP_ITEM) {
            instace = backupItem;
        } else {
            List cList = null;
            if (DispatchItem.isListType(type)) {
                cList = listFor(type);

                if (cList != null) {
                    // A list is created only inside addItem, which then adds an item to it, so a
                    // non-null list is never empty here.
                    instace = (DispatchItem) cList.get(0);
                }
            }
        }

        return instace;
    }

    /**
     * 查找同列表中的下一个调度项
     */
    public final synchronized DispatchItem nextAfter(DispatchItem item) {
        if (item == null) {
            return null;
        }

        List cList = listFor(item.type);

        if (cList != null) {
            for (int i = 0; i < cList.size(); i++) {
                DispatchItem dtti = (DispatchItem) cList.get(i);
                // Matches by identity, so the item must be the very instance held in this list. An
                // item that is not found, or the last item, gives null.
                if (item == dtti) {
                    if (i == cList.size() - 1) {
                        return null;
                    }
                    return (DispatchItem) cList.get(i + 1);
                }
            }
        }

        return null;
    }

    /**
     * 收集所有调度项
     */
    public final synchronized List collectAll() {
        List collection = new ArrayList();

        // The owner's primary always comes first and the owner's backup, when set, last, so the
        // result is never empty. The order is: primary, CDN, host, HTTP, HTTPS, main item, backup
        // list, backup item, owner backup.
        collection.add(owner.primary);

        if (cdnList != null && cdnList.size() > 0) {
            collection.addAll(cdnList);
        }

        if (hostList != null && hostList.size() > 0) {
            collection.addAll(hostList);
        }

        if (fallbacks != null && fallbacks.size() > 0) {
            collection.addAll(fallbacks);
        }

        if (mainList != null && mainList.size() > 0) {
            collection.addAll(mainList);
        }

        if (mainItem != null) {
            collection.add(mainItem);
        }

        if (bakList != null && bakList.size() > 0) {
            collection.addAll(bakList);
        }

        if (backupItem != null) {
            collection.add(backupItem);
        }

        if (owner.backup != null) {
            collection.add(owner.backup);
        }

        return collection;
    }

    /**
     * 设置主路由，仅在尚未设置时生效
     *
     * @param item 路由地址
     */
    public final synchronized void ensurePrimary(String item) {
        if (TextUtils.isEmpty(item)) {
            return;
        }

        // Later calls keep the first address: ensurePrimary("a") followed by ensurePrimary("b")
        // leaves "a".
        if (mainItem == null) {
            mainItem = new DispatchItem(item, DispatchType.MAIN_ITEM);
            // Ids come from the owner's counter, so they are unique across every entry of one
            // ResourceManager.
            mainItem.id = owner.idGen.getAndIncrement();
        }
    }

    /**
     * 添加调度结果
     *
     * @param ip 调度返回的ip
     */
    public final synchronized void addItem(String ip, int type) {
        if (TextUtils.isEmpty(ip)) {
            return;
        }

        List cList = null;
        if (type == DispatchType.CDN) {
            if (cdnList == null) {
                cdnList = new ArrayList();
            }

            cList = cdnList;
        } else if (type == DispatchType.HOST) {
            if (hostList == null) {
                hostList = new ArrayList();
            }

            cList = hostList;
        } else if (type == DispatchType.HTTP) {
            if (fallbacks == null) {
                fallbacks = new ArrayList();
            }

            cList = fallbacks;
        } else if (type == DispatchType.HTTPS) {
            if (mainList == null) {
                mainList = new ArrayList();
            }

            cList = mainList;
        } else if (type == DispatchType.BAK_LIST) {
            if (bakList == null) {

                bakList = new ArrayList();
            }

            cList = bakList;
        } else {
            // An unknown type is ignored rather than stored.
            return;
        }

        Iterator iter = cList.iterator();
        while (iter.hasNext()) {
            DispatchItem dliObj = (DispatchItem) iter.next();
            // Duplicates are found by url, ignoring case, within the same list only. "A.com" after
            // "a.com" is skipped and uses no id, but one address can still sit in two different
            // lists.
            if (ip.equalsIgnoreCase(dliObj.url)) {
                return;
            }
        }

        DispatchItem dli = new DispatchItem(ip, type);
        dli.id = owner.idGen.getAndIncrement();
        cList.add(dli);
    }

    /**
     * 设置备用路由，仅在尚未设置时生效
     *
     * @param ip 备份项
     */
    public final synchronized void ensureBackup(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return;
        }

        if (backupItem == null) {
            backupItem = new DispatchItem(ip, DispatchType.BACKUP_ITEM);
            backupItem.id = owner.idGen.getAndIncrement();
        }
    }

    @Override
    public final String toString() {
        StringBuilder buffer = new StringBuilder();
        // Writes the escaped key, then the items in collectAll's order, leaving out the owner's
        // primary and backup.
        buffer.append(CommonUtils.escape(key));
        buffer.append(",");
        appendAll(buffer, cdnList);
        appendAll(buffer, hostList);
        appendAll(buffer, fallbacks);
        appendAll(buffer, mainList);
        if (mainItem != null) {
            buffer.append(mainItem).append(",");
        }
        appendAll(buffer, bakList);
        if (backupItem != null) {
            buffer.append(backupItem).append(",");
        }
        // Drops the trailing comma that follows the last item written, or the key when nothing
        // else was.
        buffer.deleteCharAt(buffer.length() - 1);
        return buffer.toString();
    }
}

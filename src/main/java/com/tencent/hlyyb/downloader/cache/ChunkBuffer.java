/*
 * Queues copies of downloaded byte ranges in arrival order so that a saver can take them out one
 * at a time. It keeps a running byte total that rises on append and falls on poll, and every
 * change to the list happens under one lock.
 */
package com.tencent.hlyyb.downloader.cache;

import java.util.LinkedList;

/**
 * 数据块缓冲池
 * <p/>
 * 写入的数据块等待保存线程取出
 */
public final class ChunkBuffer {

    private volatile long totalSize = 0;

    private volatile LinkedList chunks = new LinkedList();

    private Object lock = new Object();

    /**
     * 获得总缓存字节数
     */
    public final long getTotalSize() {
        return totalSize;
    }

    /**
     * 写入数据buffer
     */
    public final void append(int id, long offset, byte[] src, long length) {
        synchronized (lock) {
            // Copies only the first length bytes of src, so the caller may reuse its array once
            // the call returns. length is cast to int, so a length of 4096 gives a 4096-byte
            // chunk.
            byte[] chunkBuffer = new byte[(int) length];
            System.arraycopy(src, 0, chunkBuffer, 0, (int) length);
            chunks.addLast(new Chunk(id, offset, chunkBuffer, length));
            totalSize += length;
        }
    }

    /**
     * 取出一块数据block
     */
    public final Chunk pollChunk() {
        synchronized (lock) {
            if (chunks.size() > 0) {
                Chunk chunk = (Chunk) chunks.removeFirst();
                totalSize -= chunk.length;
                return chunk;
            }
            return null;
        }
    }

    /**
     * 清除所有数据block
     */
    public final void clear() {
        synchronized (lock) {
            // pollChunk takes the same lock again, which Java allows for the thread that already
            // holds it, so emptying the list and bringing totalSize back to zero happen as one
            // step.
            while (pollChunk() != null) {
            }
        }
    }
}

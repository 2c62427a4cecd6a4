/*
 * Bounded pools, three entries each, of resources shared by inflate and deflate worker tasks. The
 * pools hold file handles on the deflate and inflate targets, ChunkStreams on the inflate source,
 * raw Inflaters and level-6 raw Deflaters; ChunkStreams on the deflate source are opened on first
 * use. Each take blocks until an entry is free, so at most three tasks hold any one resource at a
 * time, and each release puts the entry back. The close methods close only entries currently in
 * the queues, so every task must release what it took before they run.
 */
package com.tencent.yybsdk.apkpatch.worker;

import com.tencent.yybsdk.apkpatch.PatchConfig;
import com.tencent.yybsdk.apkpatch.io.ChunkStream;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 *    多线程资源池
 *    一共拥有六个队列
 */
public class ResourcePool {
    /**
     * Raw-typed queues; each take casts the element back to its resource type.
     */
    private LinkedBlockingQueue deflaters;
    private LinkedBlockingQueue inflaters;
    private PatchConfig config;
    private LinkedBlockingQueue lazyStreams = null;
    private LinkedBlockingQueue outputFiles;
    /**
     * Capacity equals the three entries put in, so put blocks if more items are released than were
     * taken.
     */
    private LinkedBlockingQueue patchFiles = new LinkedBlockingQueue(3);
    private LinkedBlockingQueue streams;

    /**
     * Opens all eager resources at once; "rw" mode creates the target files if absent, and a
     * failure partway leaves earlier handles open.
     */
    public ResourcePool(PatchConfig config) throws IOException, InterruptedException {
        this.outputFiles = new LinkedBlockingQueue(3);
        this.streams = new LinkedBlockingQueue(3);
        this.inflaters = new LinkedBlockingQueue(3);
        this.deflaters = new LinkedBlockingQueue(3);
        this.config = config;
        for (int i = 0; i < 3; i++) {
            this.patchFiles.put(new RandomAccessFile(config.getDeflateTarget(), "rw"));
            this.outputFiles.put(new RandomAccessFile(config.getInflateTarget(), "rw"));
            this.streams.put(new ChunkStream(config.getInflateSource()));
            this.inflaters.put(new Inflater(true));
            this.deflaters.put(new Deflater(6, true));
        }
    }

    /**
     * Synchronized so only one thread builds the lazy queue; the first call opens three streams on
     * the deflate source, and later calls only take.
     */
    public synchronized ChunkStream takeLazyStream()
            throws IOException, InterruptedException {
        if (this.lazyStreams == null) {
            this.lazyStreams = new LinkedBlockingQueue(3);
            for (int i = 0; i < 3; i++) {
                ChunkStream chunkStream = new ChunkStream(this.config.getDeflateSource());
                this.lazyStreams.put(chunkStream);
            }
        }

        return (ChunkStream) this.lazyStreams.take();
    }

    /**
     * Only valid for a stream from takeLazyStream, because the queue exists only after the first
     * take.
     */
    public void releaseLazyStream(ChunkStream chunkStream)
            throws InterruptedException {
        this.lazyStreams.put(chunkStream);
    }

    public void releasePatchFile(RandomAccessFile randomAccessFile)
            throws InterruptedException {
        this.patchFiles.put(randomAccessFile);
    }

    public void releaseDeflater(Deflater deflater)
            throws InterruptedException {
        this.deflaters.put(deflater);
    }

    public void releaseInflater(Inflater inflater)
            throws InterruptedException {
        this.inflaters.put(inflater);
    }

    public Inflater takeInflater()
            throws InterruptedException {
        return (Inflater) this.inflaters.take();
    }

    public void releaseStream(ChunkStream chunkStream)
            throws InterruptedException {
        this.streams.put(chunkStream);
    }

    public void releaseOutputFile(RandomAccessFile randomAccessFile)
            throws InterruptedException {
        this.outputFiles.put(randomAccessFile);
    }

    public Deflater takeDeflater()
            throws InterruptedException {
        return (Deflater) this.deflaters.take();
    }

    public RandomAccessFile takePatchFile()
            throws InterruptedException {
        return (RandomAccessFile) this.patchFiles.take();
    }

    public RandomAccessFile takeOutputFile()
            throws InterruptedException {
        return (RandomAccessFile) this.outputFiles.take();
    }

    public ChunkStream takeStream()
            throws InterruptedException {
        return (ChunkStream) this.streams.take();
    }

    /**
     * Closes the idle inflate-side entries and then clears each queue, so closed items cannot be
     * taken again; errors are printed, not thrown.
     */
    public void closeInflateResources() {
        try {
            if ((this.streams != null) && (this.streams.size() > 0)) {
                Iterator it = this.streams.iterator();
                while (it.hasNext()) {
                    ((ChunkStream) it.next()).close();
                }
                this.streams.clear();
            }
            if ((this.outputFiles != null) && (this.outputFiles.size() > 0)) {
                Iterator it = this.outputFiles.iterator();
                while (it.hasNext()) {
                    ((RandomAccessFile) it.next()).close();
                }
                this.outputFiles.clear();
            }
            if ((this.inflaters != null) && (this.inflaters.size() > 0)) {
                Iterator it = this.inflaters.iterator();
                while (it.hasNext()) {
                    ((Inflater) it.next()).end();
                }
                this.inflaters.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * lazyStreams stays null if no deflate task ever ran, which the null check covers.
     */
    public void closeDeflateResources() {
        try {
            if ((this.patchFiles != null) && (this.patchFiles.size() > 0)) {
                Iterator it = this.patchFiles.iterator();
                while (it.hasNext()) {
                    ((RandomAccessFile) it.next()).close();
                }
                this.patchFiles.clear();
            }
            if ((this.lazyStreams != null) && (this.lazyStreams.size() > 0)) {
                Iterator it = this.lazyStreams.iterator();
                while (it.hasNext()) {
                    ((ChunkStream) it.next()).close();
                }
                this.lazyStreams.clear();
            }
            if ((this.deflaters != null) && (this.deflaters.size() > 0)) {
                Iterator it = this.deflaters.iterator();
                while (it.hasNext()) {
                    ((Deflater) it.next()).end();
                }
                this.deflaters.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the inflate-side resources first, then the deflate-side ones.
     */
    public void closeAll() {
        closeInflateResources();
        closeDeflateResources();
    }
}

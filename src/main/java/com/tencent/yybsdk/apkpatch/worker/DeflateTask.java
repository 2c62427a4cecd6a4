/*
 * Worker task that reads rawLength bytes from a pooled ChunkStream positioned by streamId and
 * writes them into a pooled patch file at fileOffset. When compressLevel is above 0 the data are
 * raw-deflated; otherwise they are copied unchanged. The deflated byte count is checked against
 * deflatedLength and a mismatch is reported as -48. Thrown errors are reported as -59 when the
 * message contains "No space" and as -51 otherwise. Every borrowed resource goes back to the pool
 * in finally, and onFinish forwards the result to callback.onDeflateFinished.
 */
package com.tencent.yybsdk.apkpatch.worker;

import com.tencent.yybsdk.apkpatch.io.ChunkStream;
import com.tencent.yybsdk.apkpatch.util.ExceptionFormatter;

import java.io.RandomAccessFile;
import java.util.zip.Deflater;
import java.util.zip.DeflaterInputStream;

/**
 * Deflate线程
 */
public class DeflateTask extends WorkerTask {
    /**
     * Zero or negative means a plain copy; 6 uses a pooled deflater; any other positive level
     * builds a fresh one.
     */
    public final byte compressLevel;
    public final int deflatedLength;
    public final int fileOffset;
    public final int rawLength;
    public final int streamId;

    public DeflateTask(int streamId, int fileOffset, int deflatedLength, int rawLength, byte compressLevel) {
        this.streamId = streamId;
        this.fileOffset = fileOffset;
        this.deflatedLength = deflatedLength;
        this.rawLength = rawLength;
        this.compressLevel = compressLevel;
    }

    @Override
    public void onFinish(int result) {
        this.callback.onDeflateFinished(result);
    }

    @Override
    public void run() {
        String message = "";
        ChunkStream chunkStream = null;
        Deflater deflater = null;
        RandomAccessFile patchFile = null;
        try {
            patchFile = this.pool.takePatchFile();
            patchFile.seek(this.fileOffset);
            chunkStream = this.pool.takeLazyStream();
            chunkStream.setStart(this.streamId);
            chunkStream.setLength(this.rawLength);
            // 长度为0时使用最小缓存
            int workBufferSize = Math.min(8 * 1024, this.deflatedLength);
            if (workBufferSize == 0) {
                workBufferSize = 128;
            }
            // DeflaterInputStream rejects a buffer size of 0 or less, so an empty chunk still gets
            // 128 bytes.
            int readBufferSize = Math.min(16 * 1024, this.rawLength);
            if (readBufferSize == 0) {
                readBufferSize = 128;
            }
            byte[] workBuffer = new byte[workBufferSize];
            if (this.compressLevel > 0) {
                // The pool holds only level-6 raw deflaters, so other levels need their own
                // instance; nowrap=true writes raw deflate data without a zlib header or trailer.
                if (this.compressLevel == 6) {
                    deflater = this.pool.takeDeflater();
                } else {
                    deflater = new Deflater(compressLevel, true);
                }
                DeflaterInputStream deflaterInputStream = new DeflaterInputStream(chunkStream, deflater, readBufferSize);
                int deflatedLength = 0;
                while (true) {
                    int i = deflaterInputStream.read(workBuffer);
                    // read returns -1 once the deflater is finished; 0 also ends the loop.
                    if (i <= 0) {
                        break;
                    }
                    patchFile.write(workBuffer, 0, i);
                    deflatedLength += i;
                }

                // A length mismatch is reported but not thrown, so the written bytes stay in the
                // patch file and the finally block still runs.
                if (deflatedLength != this.deflatedLength) {
                    message = "deflateLen error:" + this.compressLevel + "," + this.fileOffset + "," + this.deflatedLength + "," + this.rawLength + "," + deflatedLength;
                    this.callback.onError(-48, message);
                }
            } else {
                while (true) {
                    int i = chunkStream.read(workBuffer);
                    if (i <= 0) {
                        break;
                    }
                    patchFile.write(workBuffer, 0, i);
                }
            }
        } catch (Throwable e) {
            int code = -51;
            // For out-of-space errors the message stays empty and only code -59 is passed on.
            if ((e.getMessage() != null) && (e.getMessage().contains("No space"))) {
                code = -59;
            } else {
                message = "DeflateThreadError:" + e.getClass().getName() + " " + ExceptionFormatter.format(e);
            }

            this.callback.onError(code, message);
        } finally {
            try {
                if (chunkStream != null) {
                    this.pool.releaseLazyStream(chunkStream);
                }
                if (patchFile != null) {
                    this.pool.releasePatchFile(patchFile);
                }
                if (deflater != null) {
                    // A pooled deflater is reset so the next task starts a new stream; a privately
                    // built one is ended to free its native memory.
                    if (this.compressLevel == 6) {
                        deflater.reset();
                        this.pool.releaseDeflater(deflater);
                    } else {
                        deflater.end();
                    }
                }
            } catch (Throwable ignored) {
            }
        }
    }
}

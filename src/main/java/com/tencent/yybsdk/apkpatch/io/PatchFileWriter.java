/*
 * Buffers random-access reads and writes of a file through one in-memory window aligned to a 64
 * KiB boundary. The logical position lives in position, while fileOffset tracks the underlying
 * file pointer so that real seeks happen only when the two differ. seek loads a window through
 * fillBuffer, reads copy out of it, and writes copy into it and mark it dirty. flushBuffer writes
 * the bytes from the window start up to position back to the file.
 */
package com.tencent.yybsdk.apkpatch.io;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

public class PatchFileWriter extends RandomAccessFile {

    /**
     * 4096 << 4 gives the 65536-byte default window and the alignment span used by seek.
     */
    private static final int BUFFER_SIZE = 4096;

    private boolean dirty;
    private boolean written;
    private boolean eof;

    private long fileOffset;
    private long position;

    /**
     * Window bounds as file offsets: bufferEnd marks the end of loaded or written data, and
     * bufferLimit, bufferStart plus the buffer length, is as far as bufferEnd may grow while
     * appending.
     */
    private long bufferStart;
    private long bufferEnd;
    private long bufferLimit;

    private byte[] buffer;
    private String path;

    public PatchFileWriter(String path, String mode) throws FileNotFoundException {
        this(path, mode, 0);
    }

    public PatchFileWriter(String path, String mode, int bufferSize) throws FileNotFoundException {
        super(path, mode);
        this.path = path;
        initBuffer(bufferSize);
    }

    /**
     * Copies as many bytes as fit before bufferEnd and returns that count; in a window that
     * reaches the end of the file it first stretches bufferEnd to bufferLimit, and otherwise it
     * seeks so that the next window is loaded.
     */
    private int copyIntoBuffer(byte[] buf, int offset, int length) throws IOException {
        if (this.position >= this.bufferEnd) {
            if ((this.eof) && (this.bufferEnd < this.bufferLimit)) {
                //append to buffer
                this.bufferEnd = this.bufferLimit;
            } else {
                //NO:buffer满了，seek next buffer
                seek(this.position);
                if (this.position == this.bufferEnd) {
                    this.bufferEnd = this.bufferLimit;
                }
            }
        }
        int len = Math.min(length, (int) (this.bufferEnd - this.position));
        int offsetInBuffer = (int) (this.position - this.bufferStart);
        System.arraycopy(buf, offset, this.buffer, offsetInBuffer, len);
        this.position += len;
        return len;
    }

    private void initBuffer(int bufferSize) {
        this.dirty = false;

        this.position = 0L;
        this.bufferStart = 0L;
        this.bufferEnd = 0L;

        // Any size up to 65536, including the default 0, falls back to 65536 bytes.
        int realBufferSize = bufferSize > 65536 ? bufferSize : BUFFER_SIZE << 4;

        this.buffer = new byte[realBufferSize];
        this.bufferLimit = (BUFFER_SIZE << 4);
        this.eof = false;
        this.fileOffset = 0L;
    }

    private void flushBuffer() throws IOException {
        if (this.dirty) {
            if (this.fileOffset != this.bufferStart) {
                super.seek(this.bufferStart);
            }
            // Writes only up to position, not bufferEnd, so bytes past position in the window are
            // not written here.
            int size = (int) (this.position - this.bufferStart);
            super.write(this.buffer, 0, size);
            this.fileOffset = this.position;
            this.dirty = false;
        }
    }

    private int fillBuffer() throws IOException {
        int size = 0;
        // Keeps reading until the buffer is full or the file ends, since one read may return fewer
        // bytes.
        for (int bufferRemainLen = this.buffer.length; bufferRemainLen > 0;) {
            int readLen = super.read(this.buffer, size, bufferRemainLen);
            if (readLen < 0) {
                break;
            }
            size += readLen;
            bufferRemainLen -= readLen;
        }
        if (size >= 0) {
            // A short read means the window reaches the end of the file; the unused tail is filled
            // with 0xFF.
            this.eof = (size < this.buffer.length);
            if (this.eof) {
                Arrays.fill(this.buffer, size, this.buffer.length, (byte) 255);
            }
        }
        this.fileOffset += size;
        return size;
    }

    public void flush() throws IOException {
        flushBuffer();
    }

    @Override
    public void close() throws IOException {
        flush();
        this.buffer = null;
        super.close();
    }

    @Override
    public long getFilePointer() {
        return this.position;
    }

    @Override
    public long length() throws IOException {
        return Math.max(this.position, super.length());
    }

    @Override
    public int read() throws IOException {
        if (this.position >= this.bufferEnd) {
            if (this.eof) {
                return -1;
            }
            seek(this.position);
            if (this.position == this.bufferEnd) {
                return -1;
            }
        }
        int i = this.buffer[((int) (this.position - this.bufferStart))] & 0xFF;
        this.position += 1L;
        return i;
    }

    @Override
    public int read(byte[] buf) throws IOException {
        return read(buf, 0, buf.length);
    }

    @Override
    public int read(byte[] buf, int offsetByte, int length) throws IOException {
        if (this.position >= this.bufferEnd) {
            if (this.eof) {
                return -1;
            }
            seek(this.position);
            if (this.position == this.bufferEnd) {
                return -1;
            }
        }
        int len = Math.min(length, (int) (this.bufferEnd - this.position));
        int offset = (int) (this.position - this.bufferStart);
        System.arraycopy(this.buffer, offset, buf, offsetByte, len);
        this.position += len;
        // If the window ran out before length bytes and more of the file follows, the rest is read
        // recursively, with each call loading the next window through seek.
        if ((len < length) && (!this.eof)) {
            int more = read(buf, offsetByte + len, length - len);
            if (more > 0) {
                len += more;
            }
        }
        return len;
    }

    @Override
    public void seek(long newpos) throws IOException {
        if ((newpos >= this.bufferEnd) || (newpos < this.bufferStart)) {
            flushBuffer();
            // buffer starts on a 64 KiB boundary
            this.bufferStart = (newpos & 0xFFFFFFFFFFFF0000L);
            // For example, newpos 70000 gives bufferStart 65536 and, with the default buffer,
            // bufferLimit 131072; a 70000-byte file then fills 4464 bytes, so bufferEnd is 70000
            // and eof is set.
            this.bufferLimit = (this.bufferStart + this.buffer.length);
            if (this.fileOffset != this.bufferStart) {
                super.seek(this.bufferStart);
                this.fileOffset = this.bufferStart;
            }
            int writeLength = fillBuffer();
            this.bufferEnd = (this.bufferStart + writeLength);
        } else if (newpos < this.position) {
            // Moving back inside the window flushes first, because flushBuffer writes only up to
            // position and would leave out bytes already written past newpos.
            flushBuffer();
        }
        this.position = newpos;
    }

    @Override
    public void write(int b) throws IOException {
        // Appending at the end of a short file grows the window by one byte without rereading.
        if (this.position >= this.bufferEnd)
            if ((this.eof) && (this.bufferEnd < this.bufferLimit)) {
                //append to buffer
                this.bufferEnd += 1L;
            } else {
                //NO:buffer满了，seek next buffer
                seek(this.position);
                if (this.position == this.bufferEnd) {
                    this.bufferEnd += 1L;
                }
            }
        this.buffer[((int) (this.position - this.bufferStart))] = ((byte) b);
        this.position += 1L;
        this.dirty = true;
        this.written = true;
    }

    @Override
    public void write(byte[] buf) throws IOException {
        write(buf, 0, buf.length);
    }

    @Override
    public void write(byte[] buf, int off, int len) throws IOException {
        // Each pass fills what fits in the current window, and copyIntoBuffer moves to the next
        // window once one is full.
        for (int i = len; i > 0;) {
            int wc = copyIntoBuffer(buf, off, i);
            off += wc;
            i -= wc;
            this.dirty = true;
            this.written = true;
        }
    }
}

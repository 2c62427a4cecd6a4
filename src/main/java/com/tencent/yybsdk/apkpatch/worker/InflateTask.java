/*
 * Worker task that reads compressedLength bytes from a pooled ChunkStream positioned by streamId
 * and writes them into a pooled output file at fileOffset. When compressType is above 0 the data
 * pass through a pooled raw Inflater; otherwise they are copied unchanged. The inflated byte count
 * is checked against rawLength and a mismatch is reported as -49. Thrown errors are reported as
 * -59 for "No space" and -50 otherwise. The task keeps its own listener and pool, set through
 * setListener and setPool, which must both be called before run or onFinish.
 */
package com.tencent.yybsdk.apkpatch.worker;

import com.tencent.yybsdk.apkpatch.io.ChunkStream;
import com.tencent.yybsdk.apkpatch.util.ExceptionFormatter;

import java.io.RandomAccessFile;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class InflateTask extends WorkerTask
{
  private final byte compressType;
  private final int compressedLength;
  private final int fileOffset;
  private TaskCallback listener;
  private ResourcePool pool;
  private final int rawLength;
  private final int streamId;

  public InflateTask(int streamId, int fileOffset, byte compressType, int compressedLength, int rawLength)
  {
    this.streamId = streamId;
    this.fileOffset = fileOffset;
    this.compressType = compressType;
    this.compressedLength = compressedLength;
    this.rawLength = rawLength;
  }

  @Override
  public void onFinish(int result)
  {
    this.listener.onInflateFinished(result);
  }

  @Override
  public void setListener(TaskCallback listener)
  {
    this.listener = listener;
  }

  @Override
  public void setPool(ResourcePool pool)
  {
    this.pool = pool;
  }

  @Override
  public void run()
  {
    RandomAccessFile outputFile = null;
    Inflater inflater = null;
    ChunkStream chunkStream = null;
    String message = "";
    try
    {
      outputFile = this.pool.takeOutputFile();
      outputFile.seek(this.fileOffset);
      chunkStream = this.pool.takeStream();
      chunkStream.setStart(this.streamId);
      chunkStream.setLength(this.compressedLength);
      // 长度为0时使用最小缓存
      int workBufferSize = Math.min(8 * 1024, this.rawLength);
      if (workBufferSize == 0) {
        workBufferSize = 128;
      }
      // InflaterInputStream rejects a size of 0 or less, hence the 128-byte fallback for an empty
      // input chunk.
      int readBufferSize = Math.min(8 * 1024, this.compressedLength);
      if (readBufferSize == 0) {
        readBufferSize = 128;
      }
      byte[] workBuffer = new byte[workBufferSize];
      if (this.compressType > 0) {
        inflater = this.pool.takeInflater();
        InflaterInputStream inflaterInputStream = new InflaterInputStream(chunkStream, inflater, readBufferSize);
        int rawLength = 0;
        while (true) {
          int offset = inflaterInputStream.read(workBuffer);
          if (offset <= 0) break;
          outputFile.write(workBuffer, 0, offset);
          rawLength += offset;
        }

        // The mismatch message holds streamId, expected input and output sizes and the actual
        // output count; the task keeps going into finally rather than throwing.
        if (rawLength != this.rawLength) {
          message = "inflateLen error:" + this.streamId + "," + this.compressedLength + "," + 
            this.rawLength + "," + rawLength;
          this.listener.onError(-49, message);
        }
      } else {
        while (true) {
          int offset = chunkStream.read(workBuffer);
          if (offset <= 0) break;
          outputFile.write(workBuffer, 0, offset);
        }
      }
    } catch (Throwable e) {
      int code = -50;
      // Out-of-space errors carry only code -59 and an empty message; all others get a detailed
      // message.
      if ((e.getMessage() != null) && (e.getMessage().contains("No space")))
        code = -59;
      else {
        message = "InflateError:" + this.streamId + "," + this.compressedLength + "," + this.rawLength + "," + e.getClass().getName() + " " + ExceptionFormatter.format(e);
      }
      e.printStackTrace();
      this.listener.onError(code, message);
    }
    finally
    {
      try {
        if (chunkStream != null) {
          this.pool.releaseStream(chunkStream);
        }
        if (outputFile != null) {
          this.pool.releaseOutputFile(outputFile);
        }
        if (inflater != null) {
          // Reset before returning it so the next task's raw stream starts from a clean state.
          inflater.reset();
          this.pool.releaseInflater(inflater);
        }
      }
      catch (Throwable ignored)
      {
      }
    }
  }
}

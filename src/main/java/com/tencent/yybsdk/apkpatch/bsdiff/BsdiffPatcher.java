/*
 * Applies a bsdiff-style patch stream to an old file and writes the result into the new file,
 * starting at the configured offset. It reads the target size from the header and skips patchStart
 * bytes. Then, for each control block, it adds diff bytes to old-file bytes, appends the extra
 * bytes unchanged and moves the old-file pointer by the seek value. After each block it reports
 * progress and any checkpoints passed. The loop ends at the target size, on cancel(), when
 * onProgress returns false, or when onCheckpoint throws RejectedExecutionException; both files are
 * closed in finally.
 */
package com.tencent.yybsdk.apkpatch.bsdiff;

import com.tencent.yybsdk.apkpatch.PatchParams;
import com.tencent.yybsdk.apkpatch.io.PatchFileWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.RejectedExecutionException;

public class BsdiffPatcher
{
  /**
   * Volatile so a cancel() from another thread is seen by the patch loop, which checks it only
   * before each control block, so a block already started still completes.
   */
  private volatile boolean cancelled = false;

  public void cancel()
  {
    cancelled = true;
  }

  /**
   * A single InputStream.read may return fewer bytes than asked, so this loops until len bytes
   * arrive and throws if the stream ends first.
   */
  private static void readFully(InputStream in, byte[] buf, int len) throws IOException
  {
    for (int off = 0, n; off < len; off += n)
    {
      n = in.read(buf, off, len - off);
      if (n < 0)
      {
        throw new IOException("Unexpected end of patch stream");
      }
    }
  }
   
  /**
   * @param oldPath 旧文件的路径
   * @param newPath 新文件的路径
   * @param patchStream 补丁文件的输入流
   * @param checkpoints 进度回调点（以新文件的输出字节为单位进行回调），长度为进度回调次数
   * @param listener 回调监听者，在对应进度点上对该对象进行回调
   * @param patchParams 需要传递的参数
   * @throws InvalidHeaderException
   * @throws IOException
   */
  public void applyPatch(String oldPath, String newPath,
      InputStream patchStream, int[] checkpoints, ProgressListener listener, PatchParams patchParams)
      throws InvalidHeaderException, IOException
      {
    // Writing begins at newFileStart, and newOffset counts from there, so newSize is compared as
    // an absolute end position in the new file.
    int newEnd = patchParams.newFileStart;
    int oldStart = patchParams.oldFileStart;
    int patchStart = patchParams.patchStart;
    // The header is consumed before the skip below, so the patchStart bytes are skipped from the
    // point just after the header.
    int newSize = new HeaderReader(patchStream).readNewSize();

    final RandomAccessFile oldFile = new RandomAccessFile(oldPath, "r");
    oldFile.seek(oldStart);
    final PatchFileWriter newFile = new PatchFileWriter(newPath, "rw");
    newFile.seek(newEnd);
    // Skipping repeats until patchStart bytes have been consumed, so control blocks stay in
    // step.
    long toSkip = patchStart;
    while (toSkip > 0)
    {
      long skipped = patchStream.skip(toSkip);
      // skip may return 0 without being at end of stream, so one read() tells a real end apart
      // from a stalled skip.
      if (skipped <= 0)
      {
        if (patchStream.read() < 0)
        {
          throw new IOException("Unexpected end of patch stream");
        }
        skipped = 1;
      }
      toSkip -= skipped;
    }
    int newOffset = newEnd;
    int checkpointIndex = 0;
    int reachedCheckpoint = 0;

    // 1048576/16 gives a 64 KiB buffer, so a diff block of 150000 bytes is handled as chunks of
    // 65536, 65536 and 18928.
    final int bufferSize = 1048576/16;
    final byte[] controlBlockBuffer = new byte[bufferSize];
    final byte[] diffBlockBufferForOldSource = new byte[bufferSize];

    try
    {
      int diffBlockLength, extraBlockLength, seekValue;
      while (newOffset < newSize && !cancelled)
      {
        ControlBlock ctrl = new ControlBlock(patchStream);
        diffBlockLength = ctrl.getDiffLength();
        extraBlockLength = ctrl.getExtraLength();
        seekValue = ctrl.getSeekLength();
        for (int i = 0, chunk; i < diffBlockLength; )
        {
          chunk = diffBlockLength - i;
          if (chunk > bufferSize)
          {
            chunk = bufferSize;
          }
          // Both reads fill the whole chunk, so no stale buffer bytes reach the output.
          readFully(patchStream, controlBlockBuffer, chunk);
          oldFile.readFully(diffBlockBufferForOldSource, 0, chunk);
          for (int k = 0; k < chunk; k++)
          {
            // Byte addition wraps modulo 256; for example, an old byte 0xF0 plus a diff byte 0x20
            // gives 0x10.
            controlBlockBuffer[k] += diffBlockBufferForOldSource[k];
          }
          newFile.write(controlBlockBuffer, 0, chunk);
          i += chunk;
        }

        // Extra bytes are copied unchanged and reuse controlBlockBuffer, whose diff contents have
        // already been written.
        for (int k = 0, cbReadFromExtraBlock; k < extraBlockLength; )
        {
          cbReadFromExtraBlock = extraBlockLength - k;
          if (cbReadFromExtraBlock > bufferSize)
          {
            cbReadFromExtraBlock = bufferSize;
          }
          readFully(patchStream, controlBlockBuffer, cbReadFromExtraBlock);
          newFile.write(controlBlockBuffer, 0, cbReadFromExtraBlock);
          k += cbReadFromExtraBlock;
        }

        newOffset += diffBlockLength + extraBlockLength;
        // The offset is taken before the seek below so the listener gets the old-file position
        // after this block; seekValue may be negative.
        int oldOffset = (int)oldFile.getFilePointer() + seekValue;
        oldFile.seek(oldFile.getFilePointer() + seekValue);
        // Grows by a fixed 24 plus the diff and extra lengths, so it tracks patch-stream progress
        // for onProgress.
        patchStart += 24 + diffBlockLength + extraBlockLength;

        if (listener != null)
        {
          // Returning false stops patching without an exception; the finally block still closes
          // both files.
          if (!listener.onProgress(newOffset, newSize, oldOffset, patchStart))
          {
            break;
          }
        }

        if (checkpoints != null && listener != null)
        {
          boolean needreport = false;
          // 记录新文件已到达的最后一个进度点序号
          while (checkpointIndex < checkpoints.length && newOffset >= checkpoints[checkpointIndex])
          {
            reachedCheckpoint = checkpointIndex;
            needreport = true;
            ++checkpointIndex;
            if (checkpointIndex == checkpoints.length)
            {
              break;
            }
          }
          if (needreport) {
            // Buffered output is flushed before the listener is told that the checkpoint was
            // reached.
            newFile.flushBuffer();
            try {
              listener.onCheckpoint(reachedCheckpoint);
            } catch (RejectedExecutionException e) {
              // Rejection from the checkpoint callback ends patching quietly, like a false from
              // onProgress.
              break;
            }
          }
        }
      }
    }finally
    {
      // Errors while closing are swallowed so they cannot replace an exception from the patch
      // loop.
      try{
      oldFile.close();
      newFile.close();
      }catch(Exception e)
      {}
    }
  }
}

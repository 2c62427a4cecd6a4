/*
 * Computes lowercase hexadecimal MD5 digests of whole files, byte ranges of files, or input
 * streams. The file methods check that the path exists and is non-empty, open a FileInputStream,
 * hand it to computeMd5 or computeMd5Range and close it in a finally block, while both stream
 * methods render the 16-byte digest through toHexString. Missing or empty files, read errors and
 * streams yielding no bytes produce an empty string instead of an exception, whereas an invalid
 * range is rejected by checkRange with IllegalArgumentException.
 */
package com.tencent.yybsdk.apkpatch.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
   private static final char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

   /**
    * Accepts only 0 <= startPos < endPos <= file length. For a 100-byte file, start 10 and end 100
    * pass, while end 101 or start 100 with end 100 throw.
    */
   private static final void checkRange(File file, long startPos, long endPos) {
      if(file.length() < endPos || endPos <= startPos || startPos < 0L) {
         StringBuilder message = new StringBuilder();
         message.append("Must be (length > endPos && endPos > startPos && startPos >= 0)!\t|length:");
         message.append(file.length());
         message.append("|startPos:");
         message.append(startPos);
         message.append("|endPos:");
         message.append(endPos);
         message.append("\t|File:");
         message.append(file.getPath());
         throw new IllegalArgumentException(message.toString());
      }
   }

   /**
    * A missing or empty file is logged twice and yields "" without opening a stream.
    */
   public static final String computeFileMd5(String path) {
      String result = "";
      File file = new File(path);
      if(file.exists() && file.length() > 0L) {
         FileInputStream stream = null;

         try {
            stream = new FileInputStream(file);
            result = computeMd5(stream);
         } catch (FileNotFoundException e) {
            e.printStackTrace();
         } finally {
            if(stream != null) {
               try {
                  stream.close();
               } catch (IOException e) {
                  e.printStackTrace();
               }
            }
         }

         return result;
      } else {
         StringBuilder message = new StringBuilder();
         message.append("filePath not exists! ");
         message.append(path);
         ExceptionFormatter.d("patchdev-MD5", message.toString());
         message = new StringBuilder();
         message.append("patchdev-MD5 E/filePath not exists! ");
         message.append(path);
         System.out.println(message.toString());
         return result;
      }
   }

   /**
    * Hashes the half-open range from startPos to endPos. checkRange runs before the stream is
    * opened, so its exception reaches the caller directly.
    */
   public static final String computeFileMd5Range(String path, long startPos, long endPos) {
      String result = "";
      File file = new File(path);
      if(file.exists() && file.length() > 0L) {
         checkRange(file, startPos, endPos);
         FileInputStream stream = null;

         try {
            stream = new FileInputStream(file);
            long length = endPos - startPos;
            result = computeMd5Range(stream, startPos, length);
         } catch (FileNotFoundException e) {
            e.printStackTrace();
         } finally {
            if(stream != null) {
               try {
                  stream.close();
               } catch (IOException e) {
                  e.printStackTrace();
               }
            }
         }

         return result;
      } else {
         StringBuilder message = new StringBuilder();
         message.append("filePath not exists! ");
         message.append(path);
         ExceptionFormatter.d("patchdev-MD5", message.toString());
         message = new StringBuilder();
         message.append("patchdev-MD5 E/filePath not exists! ");
         message.append(path);
         System.out.println(message.toString());
         return result;
      }
   }

   /**
    * Reads in 8 KB chunks until end of stream. A stream that yields no bytes returns "" rather
    * than the digest of empty input. The caller keeps ownership of the stream, which is not closed
    * here.
    */
   public static final String computeMd5(InputStream stream) {
      try {
         MessageDigest digest = MessageDigest.getInstance("MD5");
         byte[] buffer = new byte[8192];
         int total = 0;

         while(true) {
            int read = stream.read(buffer, 0, 8192);
            if(read == -1) {
               break;
            }

            if(read > 0) {
               digest.update(buffer, 0, read);
               total += read;
            }
         }

         if(total == 0) {
            return "";
         } else {
            String hex = toHexString(digest.digest());
            return hex;
         }
      } catch (NoSuchAlgorithmException e) {
         e.printStackTrace();
         return "";
      } catch (IOException e) {
         e.printStackTrace();
         return "";
      }
   }

   /**
    * Skips start bytes, then reads at most length bytes, with each chunk capped at the remaining
    * count: length 10000 is read as 8192 and then 1808. End of stream stops the loop early, and
    * the digest covers only what was read.
    */
   public static final String computeMd5Range(InputStream stream, long start, long length) {
      try {
         MessageDigest digest = MessageDigest.getInstance("MD5");
         byte[] buffer = new byte[8192];
         stream.skip(start);
         int total = 0;

         while(total < length) {
            int read = stream.read(buffer, 0, (int)Math.min(8192L, length - total));
            if(read == -1) {
               break;
            }

            digest.update(buffer, 0, read);
            total += read;
         }

         if(total == 0) {
            return "";
         } else {
            String hex = toHexString(digest.digest());
            return hex;
         }
      } catch (NoSuchAlgorithmException e) {
         e.printStackTrace();
         return "";
      } catch (IOException e) {
         e.printStackTrace();
         return "";
      }
   }

   /**
    * Any input other than exactly 16 bytes gives "". Each byte becomes its high nibble then its
    * low nibble; a byte of -91 (0xA5) widens to 0xFFFFFFA5, and >>> 4 then & 15 gives 0xA, so the
    * result is "a5".
    */
   public static final String toHexString(byte[] bytes) {
      if(bytes != null && bytes.length == 16) {
         char[] chars = new char[32];
         int index = 0;

         for(int pos = 0; index < 16; ++index) {
            byte value = bytes[index];
            int next = pos + 1;
            chars[pos] = HEX_DIGITS[value >>> 4 & 15];
            pos = next + 1;
            chars[next] = HEX_DIGITS[value & 15];
         }

         return new String(chars);
      } else {
         return "";
      }
   }
}

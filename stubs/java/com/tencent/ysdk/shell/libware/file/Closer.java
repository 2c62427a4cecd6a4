/* App-store SDK internal (missing): quiet close. */
package com.tencent.ysdk.shell.libware.file;

import java.io.Closeable;

public class Closer {
    public static void closeStream(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception e) {
            Logger.w("Closer", e.toString());
        }
    }
}

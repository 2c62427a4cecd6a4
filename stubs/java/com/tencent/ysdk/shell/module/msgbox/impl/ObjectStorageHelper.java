/* App-store SDK internal (missing): keeps serialisable objects in files under the app's files dir, one per key. */
package com.tencent.ysdk.shell.module.msgbox.impl;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.encrypt.MD5;
import com.tencent.ysdk.shell.libware.file.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ObjectStorageHelper {
    private static File file(String key) {
        File dir = new File(YSDKSystem.getInstance().getApplicationContext().getFilesDir(), "ysdk_objects");
        dir.mkdirs();
        return new File(dir, MD5.toMD5(key));
    }

    public static Object read(String key) {
        File f = file(key);
        if (!f.isFile()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
            return in.readObject();
        } catch (Exception e) {
            Logger.w("YSDK_STORAGE", e.toString());
            return null;
        }
    }

    public static void save(String key, Object value) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)))) {
            out.writeObject(value);
        } catch (Exception e) {
            Logger.w("YSDK_STORAGE", e.toString());
        }
    }
}

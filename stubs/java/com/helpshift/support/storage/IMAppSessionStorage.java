// Stand-in for the support-desk SDK (com.helpshift, internal): values for this app session, in memory.
package com.helpshift.support.storage;

import java.util.HashMap;

public class IMAppSessionStorage extends HashMap<String, Object> {
    private static final IMAppSessionStorage sInstance = new IMAppSessionStorage();

    public static IMAppSessionStorage getInstance() {
        return sInstance;
    }

    public void set(String key, Object value) {
        put(key, value);
    }
}

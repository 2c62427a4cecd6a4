// Stand-in for the support-desk SDK (com.helpshift), not served by a public registry: the "all features" provider.
package com.helpshift;

public class All {
    private static final All sInstance = new All();

    public static All getInstance() {
        return sInstance;
    }
}

/*
 * Stand-in for the app-store SDK's number helper.
 */
package com.tencent.ysdk.shell.libware.util;

import java.util.Random;

public class Math {
    private static final Random RANDOM = new Random();

    /**
     * A random int from min up to and including max.
     */
    public static int getRandNumByLimit(int min, int max) {
        return min + RANDOM.nextInt(max - min + 1);
    }
}

package com.talrator.statistics;

import android.content.Context;

public class MyStatistics {

    /**
     * Package-private and not final, so code in this package may swap in another implementation.
     */
    static IMyStatistics myStatistics = new MyStatisticsWrapper();

    /**
     * Private class constructor to prevent instantiation
     */
    private MyStatistics() {
    }

    /**
     * Static facade that forwards onCreate and onDestroy to one shared IMyStatistics instance.
     */
    public static void onCreate(Context context) {
        myStatistics.onCreate(context);
    }

    public static void onDestroy(Context context) {
        myStatistics.onDestroy(context);
    }
}

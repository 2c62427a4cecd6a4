/*
 * Implements both statistics callbacks as no-ops, so forwarded calls do nothing.
 */
package com.talrator.statistics;

import android.content.Context;

public class MyStatisticsWrapper implements IMyStatistics {
    @Override
    public void onCreate(Context context) {
    }

    @Override
    public void onDestroy(Context context) {
    }
}

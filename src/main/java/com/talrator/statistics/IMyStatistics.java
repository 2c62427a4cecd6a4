/*
 * Lifecycle callbacks, each taking a Context, that MyStatistics forwards to.
 */
package com.talrator.statistics;

import android.content.Context;

public interface IMyStatistics {

    void onCreate(Context context);

    void onDestroy(Context context);
}
